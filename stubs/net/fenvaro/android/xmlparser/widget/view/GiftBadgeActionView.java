package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the promotion library's gift badge; it shows nothing.
 */
public class GiftBadgeActionView extends View {
    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
