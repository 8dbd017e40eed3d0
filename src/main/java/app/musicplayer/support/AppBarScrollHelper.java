/*
 * Turns the toolbar's collapse-on-scroll behaviour on or off depending on whether a list's content
 * can fill the space under the app bar. attachScrollListener hooks the app bar's offset callback,
 * measures the visible rows of the RecyclerView while it is idle and passes the outcome to
 * setScrollFlags. setScrollFlags then rewrites the scroll flags of the app bar's first child.
 */
package app.musicplayer.support;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarScrollHelper {
    // Lets the toolbar scroll only when the list is taller than the space below the app bar.
    public static void attachScrollListener(RecyclerView recyclerView, AppBarLayout appBarLayout) {
        if (recyclerView == null || appBarLayout == null) return;

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Acts only while the list is idle (state 0); during a drag or fling the flags are
                // left alone.
                if (recyclerView.getScrollState() == 0) {
                    // The cast assumes a LinearLayoutManager; with no children there is nothing to
                    // measure, so the flags stay as they are.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager == null || layoutManager.getChildCount() == 0) return;

                    int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
                    // A first visible row past position 0 means the list is already scrolled, so
                    // its content is longer than the space and scrolling is enabled without
                    // measuring.
                    if (firstVisibleItemPos > 0) {
                        setScrollFlags(appBarLayout, true);
                    } else {
                        // Available height is the app bar parent's height minus the app bar's own.
                        // Example: parent 1000 and app bar 200 give 800; three 300-pixel rows
                        // reach 900 and enable scrolling, while two rows (600) disable it.
                        int screenHeight = ((ViewGroup) appBarLayout.getParent()).getHeight();
                        int appBarHeight = appBarLayout.getHeight();
                        int totalItemHeight = 0;

                        for (int i = 0; i < layoutManager.getChildCount(); i++) {
                            View lastView = layoutManager.getChildAt(i);
                            if (lastView == null) {
                                continue;
                            }
                            totalItemHeight += lastView.getHeight();
                            // Stops adding once the sum exceeds the space, since further rows
                            // cannot change the result.
                            if (totalItemHeight > screenHeight - appBarHeight) {
                                break;
                            }
                        }

                        setScrollFlags(appBarLayout, totalItemHeight > (screenHeight - appBarHeight));
                    }
                }
            }
        });
    }

    public static void setScrollFlags(AppBarLayout appBarLayout, boolean enableToolbarScroll) {
        if (appBarLayout == null) return;

        // Only the app bar's first child has its scroll flags switched.
        View toolbarLayout = appBarLayout.getChildAt(0);
        if (toolbarLayout != null) {
            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
            int scrollFlags = enableToolbarScroll ? (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP) : 0;
            // Layout params are reassigned only when the flags differ, so repeated offset
            // callbacks do not request a new layout each time.
            if (scrollFlags != params.getScrollFlags()) {
                params.setScrollFlags(scrollFlags);
                toolbarLayout.setLayoutParams(params);
            }
        }
    }
}
