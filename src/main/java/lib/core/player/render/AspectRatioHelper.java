package lib.core.player.render;

import android.view.View;

/**
 * Works out a render view's size: the largest box of the video's shape that fits the space given,
 * or the whole space when the ratio is not FIT or the video's size is not known yet.
 */
public class AspectRatioHelper {
    public static final int FIT = 0;

    private int videoWidth;
    private int videoHeight;
    private int displayWidth;
    private int displayHeight;
    private int aspectRatio = FIT;
    private int rotation;
    private int measuredWidth;
    private int measuredHeight;

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * The shape the video is shown in where its pixels are not square; it wins over the video's
     * size.
     */
    public void setDisplaySize(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /** A video turned a quarter is measured with its sides swapped. */
    public void setVideoRotation(int degree) {
        rotation = degree;
    }

    public void doMeasure(int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        int shapeWidth = displayWidth > 0 ? displayWidth : videoWidth;
        int shapeHeight = displayWidth > 0 ? displayHeight : videoHeight;
        if (rotation % 180 != 0) {
            int side = shapeWidth;
            shapeWidth = shapeHeight;
            shapeHeight = side;
        }
        if (aspectRatio == FIT && shapeWidth > 0 && shapeHeight > 0) {
            if ((long) shapeWidth * height > (long) width * shapeHeight) {
                height = (int) ((long) width * shapeHeight / shapeWidth);
            } else {
                width = (int) ((long) height * shapeWidth / shapeHeight);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }
}
