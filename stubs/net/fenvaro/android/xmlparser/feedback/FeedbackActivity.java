package net.fenvaro.android.xmlparser.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import kx.music.equalizer.player.pro.R;

/**
 * Stand-in for the promotion library's feedback screen: the user writes a message, which is sent
 * by mail to the feedback address. The screen takes the caller's night mode.
 */
public class FeedbackActivity extends AppCompatActivity {
    public static void start(Activity activity, int nightMode) {
        activity.startActivity(new Intent(activity, FeedbackActivity.class).putExtra("night_mode", nightMode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().setLocalNightMode(getIntent().getIntExtra("night_mode", getDelegate().getLocalNightMode()));
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText message = new EditText(this);
        message.setHint(R.string.feedback_hint);
        Button send = new Button(this);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(v -> {
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_address)));
            mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
            mail.putExtra(Intent.EXTRA_TEXT, message.getText().toString());
            startActivity(mail);
            finish();
        });
        layout.addView(message);
        layout.addView(send);
        setContentView(layout);
    }
}
