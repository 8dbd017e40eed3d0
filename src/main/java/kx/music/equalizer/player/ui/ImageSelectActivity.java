/*
 * Lists the images in external media storage in a grid and, when one is tapped, records it as the
 * cover for the id passed in the "selectId" extra, sends a cover-update broadcast and closes.
 * onCreate builds the grid and starts a cursor loader whose rows fill the images list in
 * onLoadFinished. The click listener reads that same list by position. On Android Q and later the
 * broadcast waits for ActivityResultUtils to save the image; on earlier versions the file path is
 * stored and broadcast at once.
 */
package kx.music.equalizer.player.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import app.musicplayer.support.SharedPrefs;
import kx.music.equalizer.player.MediaUtils;
import kx.music.equalizer.player.adapter.ImageGridAdapter;
import kx.music.equalizer.player.model.ImageItem;
import kx.music.equalizer.player.pro.R;
import kx.music.equalizer.player.util.ActivityResultUtils;

/**
 * 读取本地图片的activity
 */
public class ImageSelectActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Shared by the adapter and the click listener, so grid positions index straight into it; it
     * is emptied and refilled on every load.
     */
    private List<ImageItem> images = new ArrayList<>();

    private GridView gridView;
    private ImageGridAdapter adapter;

    /**
     * Stays 0 when the extra is missing; used as a key suffix, so id 42 gives the preference keys
     * "cover_42" and "cover_thumbnail_42".
     */
    private long selectedId = 0;

    private void readSelectedId() {
        Intent intent = getIntent();
        // Runs after initView in onCreate, which is still early enough because selectedId is only
        // read when an item is tapped.
        selectedId = intent.getLongExtra("selectId", selectedId);
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.gv_image_show);
        gridView.setOnItemClickListener(new ImageItemClickListener());
        adapter = new ImageGridAdapter(this, images);
        gridView.setAdapter(adapter);
        // Loader id 1 with no arguments; initLoader reuses an existing loader with this id and
        // hands its cursor to onLoadFinished.
        getLoaderManager().initLoader(1, null,this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Clearing first keeps a reload of the cursor from appending a second copy of every image.
        if (images != null && images.size() > 0){
            images.clear();
        }

        // On a fresh cursor moveToNext lands on the first row; an empty cursor skips the loop and
        // leaves the grid empty.
        if (data.moveToNext()){
            final int img_path = data.getColumnIndex(MediaStore.Images.Media.DATA);
            final int date_added = data.getColumnIndex
                    (MediaStore.Images.Media.DATE_ADDED);
            final int mCoverColumnIndex = data.getColumnIndex(MediaStore.Images.Media.DATA);
            // Only the id column uses getColumnIndexOrThrow, so a missing _ID column throws here,
            // while the other lookups return -1.
            final int imageIDColumnIndex = data.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            do {
                ImageItem item = new ImageItem();
                item.setId(data.getLong(imageIDColumnIndex));
                final String mCoverPath = data.getString(img_path);
                final long dateAdded = data.getLong(date_added);
                final String folderName = data.getString(mCoverColumnIndex);
                // The stored path is the DATA column value, which the pre-Q branch saves and
                // broadcasts as the cover.
                item.setPath(folderName);
                images.add(item);
            }while (data.moveToNext());
        }

        adapter.setImages(images);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        initView();
        readSelectedId();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // DATA is requested twice and DATE_ADDED is read but not kept. A null selection and sort
        // order return every row in the provider's default order.
        String []selectColumn = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};
        CursorLoader loader = new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectColumn,
                null, null, null);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onClick(View v) {

    }

    class ImageItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view, final int position, long id) {

            // On Q and later the image is addressed by a content URI built from its _ID, for
            // example id 17 appended to the external images URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                String uriStr = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        images.get(position).getId()).toString();
                // Saving is asynchronous; the thumbnail key, broadcast and finish happen only in
                // onSaved, and onFailed leaves the activity open.
                ActivityResultUtils.saveImageFromUri(ImageSelectActivity.this, uriStr, new ActivityResultUtils.ImageSaveCallback() {
                    @Override
                    public void onSaved(String imagePath) {
                        SharedPrefs.put(getApplication(), "cover_thumbnail_" +
                                String.valueOf(selectedId), imagePath);

                        //更新当前播放器各个界面的图片
                        Intent intent = new Intent("kx" +
                                ".music.equalizer.player.pro.update.cover");
                        intent.putExtra("changeSelectedId", Long.valueOf(selectedId));
                        intent.putExtra("coverPath", images.get(position).getPath());
                        sendBroadcast(intent);

                        finish();
                    }

                    @Override
                    public void onFailed() {

                    }
                });

                // This runs right after the save is started, without waiting for onSaved, and
                // stores the content URI string under "cover_<id>".
                String imageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        images.get(position).getId()).toString();
                SharedPrefs.put(getApplication(), "cover_" + String.valueOf(selectedId),
                        imageUri);

            } else {
                // Below Q the raw file path is stored under "cover_<id>" and passed to
                // MediaUtils.setCover before the broadcast.
                SharedPrefs.put(getApplication(), "cover_" + String.valueOf
                        (selectedId), images.get(position).getPath());
                MediaUtils.setCover(ImageSelectActivity.this, images.get(position).getPath(),
                        selectedId);


                //更新当前播放器各个界面的图片
                Intent intent = new Intent("kx" +
                        ".music.equalizer.player.pro.update.cover");
                // Other screens refresh the cover from the id and path carried in this broadcast.
                intent.putExtra("changeSelectedId", Long.valueOf(selectedId));
                intent.putExtra("coverPath", images.get(position).getPath());
                sendBroadcast(intent);

                finish();
            }

        }
    }
}
