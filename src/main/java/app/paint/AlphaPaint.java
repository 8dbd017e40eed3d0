package app.paint;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.math.MathUtils;

public class AlphaPaint extends Paint {
    public AlphaPaint() {
    }

    public AlphaPaint(PorterDuff.Mode mode) {
        super();
        setXfermode(new PorterDuffXfermode(mode));
    }

    public AlphaPaint(int flags) {
        super(flags);
    }

    public AlphaPaint(int flags, PorterDuff.Mode mode) {
        super(flags);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public void setAlpha(int a) {
        // Below API 30 alpha goes into bits 24-31 of the color while the RGB bytes are kept: if
        // MathUtils.clamp yields 0x80 and the color is 0xFF336699, the result is 0x80336699.
        if (Build.VERSION.SDK_INT < 30) {
            setColor((MathUtils.clamp(a, 0, 255) << 24) | (getColor() & 0xffffff));
        } else {
            super.setAlpha(MathUtils.clamp(a, 0, 255));
        }
    }

    // Text locale changes are ignored
    @Override
    public void setTextLocales(LocaleList locales) {

    }
}
