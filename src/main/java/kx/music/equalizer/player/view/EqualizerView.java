package kx.music.equalizer.player.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import kx.music.equalizer.player.pro.R;

/**
 * Custom view to show a bouncing equalizer to indicate a view is
 * currently playing.
 */
public class EqualizerView extends LinearLayout {

    /** Color of the music bars. */
    int barColor;

    /** Duration of the bounce animations in ms. */
    int duration;

    /** First bar in the equalizer. */
    View bar1;

    /** Second bar in the equalizer. */
    View bar2;

    /** Third bar in the equalizer. */
    View bar3;

    /** Bounce animator set for playing. */
    AnimatorSet bounceSet;

    /** Settle animator set for pausing. */
    AnimatorSet settleSet;

    /**
     * Constructor used to instantiate a view from Java code. No attributes are read,
     * so the bar color and the animation duration use the same defaults as readAttributes.
     * @param context context from which View is instantiated.
     */
    public EqualizerView(Context context) {
        // The view keeps the application context, not the caller's, so getContext() and the
        // inflation in initBars use the application context.
        super(context.getApplicationContext());

        barColor = 0xFF000000;
        duration = 3000;

        // Load bars into layout.
        initBars();
    }

    /**
     * LayoutInflater constructor used to instantiate the view from an XML layout file.
     * @param context context from which View is instantiated.
     * @param attrs AttributeSet from View instantiation.
     */
    public EqualizerView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);

        // Apply properties read in from AttributeSet.
        readAttributes(context.getApplicationContext(), attrs);

        // Load bars into layout.
        initBars();
    }

    /**
     * LayoutInflater constructor used to instantiate the view from an XML layout file.
     * @param context context from which View is instantiated.
     * @param attrs AttributeSet from View instantiation.
     * @param defStyle default style attribute.
     */
    public EqualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context.getApplicationContext(), attrs, defStyle);

        // Apply properties read in from AttributeSet.
        readAttributes(context.getApplicationContext(), attrs);

        // Load bars into layout.
        initBars();
    }

    /**
     * Initializes and sets view properties based on the XML layout. This includes 3 bars used
     * for the animations and setting the scaling for the animations.
     */
    private void initBars() {
        // Inflate bars into view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_equalizer, this, true);

        bar1 = (View) findViewById(R.id.music_bar1);
        bar2 = (View) findViewById(R.id.music_bar2);
        bar3 = (View) findViewById(R.id.music_bar3);

        // barColor must be set before this point. The one-argument constructor never reads
        // attributes, so it sets barColor to the default itself.
        bar1.setBackgroundColor(barColor);
        bar2.setBackgroundColor(barColor);
        bar3.setBackgroundColor(barColor);

        setupPivotListeners();
    }

    /**
     * Reads properties from the XML layout.
     * @param context context from which View is instantiated.
     * @param attrs AttributeSet from View instantiation.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Read layout parameter from XML file.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, kx.music.equalizer.player.R.styleable.EqualizerView, 0, 0);

        try {
            // Read the bar color from the layout.
            barColor = a.getInt(1, 0xFF000000);

            // Read the custom duration from the layout.
            duration = a.getInt(0, 3000);
        } finally {
            // Recycle in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }
    }

    /**
     * Sets pivotY property to the bottom of the bars to make animations bounce from there.
     * Global layout listeners are used so that the property is set once the bars have a height.
     */
    private void setupPivotListeners(){
        // Setup pivot listener for bar 1.
        bar1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    // A height of 0 leaves the default pivot at the view's center, so the bar
                    // would scale from its middle instead of its bottom. The listener is removed
                    // once the pivot is set, so later layouts never change it.
                    if(bar1.getHeight() > 0) {
                        bar1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bar1.setPivotY(bar1.getHeight());
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Setup pivot listener for bar 2.
        bar2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    if(bar2.getHeight() > 0) {
                        bar2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bar2.setPivotY(bar2.getHeight());
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Setup pivot listener for bar 3.
        bar3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    if (bar3.getHeight() > 0) {
                        bar3.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        bar3.setPivotY(bar3.getHeight());
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the bouncing animations for the column. INFINITE looping is used to ensure the
     * animations play until the pause or stop methods are called. If the animations are paused,
     * the animations are resumed.
     */
    public void startBounce() {
        // The bounce set is built once and reused. Later calls only resume or restart it until
        // stopAll clears it.
        if (bounceSet == null) {
            // Scale the first music bar in the Y direction.
            ObjectAnimator scaleBar1 = ObjectAnimator.ofFloat(bar1, "scaleY", .2f, .8f, .1f, .1f, .3f, .1f, .2f, .8f, .7f, .2f, .4f, .9f, .7f, .6f, .1f, .3f, .1f, .4f, .1f, .8f, .7f, .9f, .5f, .6f, .3f, .1f);
            // Each animator repeats forever, so the set never ends by itself; only settleBars or
            // stopAll stop it.
            scaleBar1.setRepeatCount(ObjectAnimator.INFINITE);

            // Scale the second music bar in the Y direction.
            ObjectAnimator scaleBar2 = ObjectAnimator.ofFloat(bar2, "scaleY", .2f, .5f, 1f, .5f, .3f, .1f, .2f, .3f, .5f, .1f, .6f, .5f, .3f, .7f, .8f, .9f, .3f, .1f, .5f, .3f, .6f, 1f, .6f, .7f, .4f, .1f);
            scaleBar2.setRepeatCount(ObjectAnimator.INFINITE);

            // Scale the third music bar in the Y direction.
            ObjectAnimator scaleBar3 = ObjectAnimator.ofFloat(bar3, "scaleY", .6f, .5f, 1f, .6f, .5f, 1f, .6f, .5f, 1f, .5f, .6f, .7f, .2f, .3f, .1f, .5f, .4f, .6f, .7f, .1f, .4f, .3f, .1f, .4f, .3f, .7f);
            scaleBar3.setRepeatCount(ObjectAnimator.INFINITE);

            // Play all three animations together to scale bar1, bar2, and bar3 together.
            bounceSet = new AnimatorSet();
            bounceSet.playTogether(scaleBar2, scaleBar3, scaleBar1);
            // The set's duration applies to every bar. Each bar has 26 keyframes (25 steps), so
            // the 3000 ms default gives 120 ms per step.
            bounceSet.setDuration(duration);
            // A linear interpolator spaces the keyframes evenly in time.
            bounceSet.setInterpolator(new LinearInterpolator());
            bounceSet.start();
        }
        else {
            // Resume animations if the current animation set is paused.
            if (Build.VERSION.SDK_INT < 19) {
                if (!bounceSet.isStarted()) {
                    bounceSet.start();
                }
            } else {
                // From API 19 on, settleBars pauses the set, and resume continues from where it
                // stopped.
                if (bounceSet.isPaused()) {
                    bounceSet.resume();
                }
            }
        }
    }

    /**
     * The online lists' name for startBounce: the row's song plays.
     */
    public void start() {
        startBounce();
    }

    /**
     * The online lists' name for stopAll.
     */
    public void stop() {
        stopAll();
    }

    /**
     * Settles the bars and then ends and clears both the bounce and the settle animation sets.
     */
    public void stopAll() {
        // Settle equalizer
        settleBars();

        // Stop bounce animator.
        if (bounceSet != null) {
            bounceSet.end();
            // Clearing the field makes the next startBounce build a fresh set.
            bounceSet = null;
        }

        // Stop settle animator.
        if (settleSet != null) {
            settleSet.end();
            // Clearing the field makes the next settleBars build a new settle set.
            settleSet = null;
        }
    }

    /**
     * Pauses the equalizer "bounce" animations and moves the bars to fixed resting heights.
     */
    public void settleBars() {
        // Only a set that is actually running is paused or ended. A paused or never-started set is
        // left alone.
        if (bounceSet != null && bounceSet.isRunning() && bounceSet.isStarted()){
            // Pause equalizer if animations are running.
            if (Build.VERSION.SDK_INT < 19) {
                bounceSet.end();
            }
            else {
                bounceSet.pause();
            }
        }

        // Setup settle animation sets if they are null.
        if (settleSet == null) {
            // Scale the first music bar in the Y direction.
            ObjectAnimator scaleBar1 = ObjectAnimator.ofFloat(bar1, "scaleY", .4f);

            // Scale the second music bar in the Y direction.
            ObjectAnimator scaleBar2 = ObjectAnimator.ofFloat(bar2, "scaleY", .7f);

            // Scale the third music bar in the Y direction.
            ObjectAnimator scaleBar3 = ObjectAnimator.ofFloat(bar3, "scaleY", .3f);

            settleSet = new AnimatorSet();
            settleSet.playTogether(scaleBar3, scaleBar2, scaleBar1);
            // A fixed 200 ms, independent of the bounce duration.
            settleSet.setDuration(200);
            settleSet.start();
        }
        else{
            // Start settle animations.
            if (!settleSet.isStarted()) {
                settleSet.start();
            }
        }
    }
}
