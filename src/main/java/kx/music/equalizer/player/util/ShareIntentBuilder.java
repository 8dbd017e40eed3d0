/*
 * Builder collects an ACTION_SEND intent's type and text and the chooser title; build wraps them,
 * and show opens the chooser from the given context. The setters return nothing, so they cannot be
 * chained.
 */
package kx.music.equalizer.player.util;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a text with another app through the system chooser.
 */
public class ShareIntentBuilder {
    private final Context context;
    private final Intent intent;
    private final String title;

    private ShareIntentBuilder(Context context, Intent intent, String title) {
        this.context = context;
        this.intent = intent;
        this.title = title;
    }

    public void show() {
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static class Builder {
        private final Context context;
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public void setType(String type) {
            intent.setType(type);
        }

        public void setText(String text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ShareIntentBuilder build() {
            // The built object holds the builder's own Intent instance, not a copy, so setters
            // called on the builder afterwards change what show sends.
            return new ShareIntentBuilder(context, intent, title);
        }
    }
}
