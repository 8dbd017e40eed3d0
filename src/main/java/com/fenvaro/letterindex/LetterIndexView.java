/*
 * Splits the view's height into equal slots, one per letter, both to draw the letters and to map a
 * touch back to a letter. Each touch event reports onIndexTouched and then the letter under the
 * finger, which also becomes the highlighted one.
 */
package com.fenvaro.letterindex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A column of index letters beside a list: touching it picks a letter, and the list's current
 * letter is highlighted.
 */
public class LetterIndexView extends View {
    public interface OnLetterCallback {
        void onLetterSelected(char letter);

        void onIndexTouched();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Character> letters = new ArrayList<>();
    private char currentLetter;
    private OnLetterCallback callback;

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetterList(List<Character> letters) {
        this.letters = letters;
        invalidate();
    }

    public void setCurrentLetter(char letter) {
        currentLetter = letter;
        invalidate();
    }

    public void setOnLetterCallback(OnLetterCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        // A height of 260 with 26 letters makes each slot 10 high, and letter i sits on a baseline
        // 7.5 into its slot.
        float step = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(letters.get(i) == currentLetter ? Color.RED : Color.GRAY);
            canvas.drawText(String.valueOf(letters.get(i)), getWidth() / 2f, step * i + step * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            // With no letters the touch is not taken, so it goes to the views below.
            return false;
        }
        if (callback != null) {
            callback.onIndexTouched();
        }
        int index = (int) (event.getY() / getHeight() * letters.size());
        // A finger above or below the view still picks the first or last letter. y 95 at height
        // 260 with 26 letters gives slot 9.
        index = Math.max(0, Math.min(letters.size() - 1, index));
        setCurrentLetter(letters.get(index));
        if (callback != null) {
            callback.onLetterSelected(letters.get(index));
        }
        return true;
    }
}
