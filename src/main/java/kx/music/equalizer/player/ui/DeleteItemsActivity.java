/*
 * Shows a full-width confirmation screen for deleting media, driven entirely by the launching
 * intent's extras: a prompt text, a batch of track ids, a video flag and a single item id. Delete
 * either removes one video by id or deletes the tracks on a background thread, then closes the
 * screen. Cancel closes without deleting.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.pro.R;

public class DeleteItemsActivity extends Activity {

	private Button mDeleteButton;
	private TextView mPromptText;
	private long[] mItemList;
	private long mItemId;
	private boolean mIsVideo = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.confirm_delete);

		// Stretches the window to full width while keeping its height to the content, so the
		// confirm layout does not fill the screen.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		mPromptText = (TextView) findViewById(R.id.prompt);
		mDeleteButton = (Button) findViewById(R.id.delete);
		mDeleteButton.setOnClickListener(mDeleteClickListener);
		Button btn = ((Button) findViewById(R.id.cancel));;
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		// Extras are read without a null check, so the launching intent must carry a bundle.
		Bundle b = intent.getExtras();
		String desc = b.getString("description");
		
		// 批量删除项
		mItemList = b.getLongArray("items");
		mIsVideo = b.getBoolean("isVideo");
		mItemId = b.getLong("itemsId");
		
		mPromptText.setText(desc);
	}

	/**
	 * The video flag picks the path: mItemId is used only for a video, mItemList only otherwise.
	 */
	private OnClickListener mDeleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(mIsVideo) {
				// Delete the single video by its id
				MediaUtils.deleteVideo(DeleteItemsActivity.this, mItemId);
			} else {
				// Delete songs from the device with a separate thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						MediaUtils.deleteTracks(DeleteItemsActivity.this, mItemList);
					}
				}).start();
			}
			finish();
		}
	};
}
