/*
 * A settings row with a title, a tip and a checkbox bound to the headset_next_previous value in
 * PlaybackPrefs, which defaults to true. onCreateView inflates the custom row layout. onBindView
 * fills the texts read in the constructor, syncs the box from the stored value and wires three
 * clicks: the row flips the box and stores the result, the box stores its own state, and the tip
 * opens a dialog.
 */
package kx.music.equalizer.player.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kx.music.equalizer.player.dialog.CustomDialog;
import kx.music.equalizer.player.util.PlaybackPrefs;
import kx.music.equalizer.player.pro.R;

//back_next设置:有提示信息的复选框控件
public class MyCheckBoxPreference extends Preference {

    private Context context;
    String title = null;
 String tip = null;


    @SuppressLint("Recycle")
    public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Index 0 of PreferenceWithTip gives the tip and index 1 the title; either is null when
        // its attribute isn't set.
        TypedArray a = context.obtainStyledAttributes(attrs, kx.music.equalizer.player.R.styleable.PreferenceWithTip);
        tip = a.getString(0);
        title = a.getString(1);
        a.recycle();

    }
    public MyCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void showDialog() {
        Dialog dialog;
        View dialogView = LayoutInflater.from(context).inflate(R.layout.mydialog_layout, null);
        WindowManager manager = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        // The dialog is sized from the display at 70% of its width and a third of its height, so a
        // 1080 by 1920 display gives 756 by 640.
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().getHeight();
        dialog = new CustomDialog(context,
                width * 7 / 10, height / 3, dialogView, R.style.DialogTheme);

        dialog.setCancelable(true);
        dialog.show();

        // The button is found in the same inflated view handed to CustomDialog, and tapping it
        // dismisses the dialog.
        TextView gotBtn = (TextView) dialogView.findViewById(R.id.mydialog_got_tv);
        gotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.prefs_root_rl);
        TextView title_text = (TextView) view.findViewById(R.id.prefs_title);
        TextView tip_text = (TextView) view.findViewById(R.id.prefs_tip);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.prefs_cb);

        title_text.setText(title);
        tip_text.setText(tip);


        root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A row tap flips the box itself and writes the new state, so row taps and box
				// taps store the same value.
				if (checkBox.isChecked()) {
					checkBox.setChecked(false);
					PlaybackPrefs.put(context, "headset_next_previous", Boolean.valueOf(false));
				} else {
					checkBox.setChecked(true);
					PlaybackPrefs.put(context, "headset_next_previous", Boolean.valueOf(true));
				}
			}
        });
        
        checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// By the time this listener runs, the CheckBox has already toggled itself, so its
				// current state is the value to store.
				if (checkBox.isChecked()) {
					PlaybackPrefs.put(context, "headset_next_previous", Boolean.valueOf(true));
				} else {
					PlaybackPrefs.put(context, "headset_next_previous", Boolean.valueOf(false));
				}
			}
        });


        tip_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog();
            }
        });

        // This runs after the listeners are set, but setChecked from code fires no click listener,
        // so nothing is written back here.
        if ((Boolean) PlaybackPrefs.get(context, "headset_next_previous", Boolean.valueOf(true))) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // The super result is discarded, so the custom layout must contain every id that
        // onBindView looks up.
        super.onCreateView(parent);
        View layout = LayoutInflater.from(getContext())
                .inflate(R.layout.preferencewithtip, parent, false);
        return layout;
    }

}
