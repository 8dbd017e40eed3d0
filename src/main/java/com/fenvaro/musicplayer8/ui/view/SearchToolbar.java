/*
 * A FrameLayout that inflates a toolbar with a title row and a search row, and passes back and
 * menu clicks, search text edits and the keyboard's search action to a single OnToolbarListener.
 * Styled attributes read while the view is built set the title, subtitle, their colours and sizes,
 * and which of the back and three menu icons appear. exitSearch returns to the title row, hides
 * the keyboard, clears the input and reports an empty search; while searching is true,
 * dispatchKeyEvent sends the back key there as well. setupToolbarGift shows or hides the gift
 * switch depending on GiftHelper, and its animation is stopped on detach.
 */
package com.fenvaro.musicplayer8.ui.view;

import util.KeyboardUtil;
import com.fenvaro.music.base.net.utils.DisplayUtils;

import promotion.UpdateChecker;

import ads.GiftHelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvaro.musicplayer8.R;

import app.resources2.StyleableIds;

import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class SearchToolbar extends FrameLayout {

    private LinearLayout titleLayout;
    private LinearLayout searchLayout;
    private ImageView backButton;
    private ImageView menuButton1;
    private ImageView menuButton2;
    private ImageView menuButton3;
    private ImageView closeButton;
    private TextView titleView;
    private TextView subtitleView;
    private EditText searchInput;
    private GiftBadgeActionView giftBadgeView;
    private GiftSwitchView giftSwitchView;

    private boolean searching;
    private OnToolbarListener toolbarListener;

    public SearchToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Being focusable, also in touch mode, lets the toolbar itself hold focus, so key events
        // such as back can be dispatched to it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        init(context, attrs);
        // Listeners are attached after init because they need the child views that init looks up.
        setupListeners();
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this view as root adds the layout's children directly to this
        // FrameLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_search_toolbar, this);

        titleLayout = findViewById(R.id.toolbar_title_layout);
        searchLayout = findViewById(R.id.toolbar_search_layout);
        backButton = findViewById(R.id.toolbar_back);
        menuButton1 = findViewById(R.id.toolbar_menu1);
        menuButton2 = findViewById(R.id.toolbar_menu2);
        menuButton3 = findViewById(R.id.toolbar_menu3);
        closeButton = findViewById(R.id.toolbar_search_close);
        titleView = findViewById(R.id.toolbar_title);
        subtitleView = findViewById(R.id.toolbar_sub_title);
        searchInput = findViewById(R.id.toolbar_search_input);
        giftBadgeView = findViewById(R.id.gift_badge_view);
        giftSwitchView = findViewById(R.id.gift_switch_view);

        // Without attributes, the views keep what the layout sets, and no icon or subtitle is
        // shown or hidden here.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.searchToolbar);
            // Values are read by position in StyleableIds.searchToolbar; colours are resource ids
            // that default to white, and an icon id of 0 means no icon.
            String title = ta.getString(7);
            int titleColor = ta.getResourceId(8, R.color.material_color_white);
            String subtitle = ta.getString(4);
            int subtitleColor = ta.getResourceId(5, R.color.material_color_white);
            float titleSize = ta.getDimension(9, DisplayUtils.spToPx(context, 20));
            float subtitleSize = ta.getDimension(6, DisplayUtils.spToPx(context, 14));
            int backIcon = ta.getResourceId(0, 0);
            int menuIcon1 = ta.getResourceId(1, 0);
            int menuIcon2 = ta.getResourceId(2, 0);
            int menuIcon3 = ta.getResourceId(3, 0);
            ta.recycle();

            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            titleView.setTextColor(context.getResources().getColor(titleColor));
            // getDimension returns pixels, but setTextSize(float) expects sp, so the size is
            // converted back; the 20 sp default ends up as 20 sp again.
            titleView.setTextSize(DisplayUtils.pxToSp(context, titleSize));
            // The search input takes the title colour, so typed text matches the title.
            searchInput.setTextColor(context.getResources().getColor(titleColor));

            if (!TextUtils.isEmpty(subtitle)) {
                subtitleView.setText(subtitle);
                subtitleView.setVisibility(VISIBLE);
            } else {
                subtitleView.setVisibility(GONE);
            }

            subtitleView.setTextColor(context.getResources().getColor(subtitleColor));
            subtitleView.setTextSize(DisplayUtils.pxToSp(context, subtitleSize));
            // Each icon is shown with its image when given, or set to GONE so it takes no space in
            // the row; the three menu buttons below follow the same rule.
            if (backIcon != 0) {
                backButton.setImageResource(backIcon);
                backButton.setVisibility(VISIBLE);
            } else {
                backButton.setVisibility(GONE);
            }

            if (menuIcon1 != 0) {
                menuButton1.setImageResource(menuIcon1);
                menuButton1.setVisibility(VISIBLE);
            } else {
                menuButton1.setVisibility(GONE);
            }

            if (menuIcon2 != 0) {
                menuButton2.setImageResource(menuIcon2);
                menuButton2.setVisibility(VISIBLE);
            } else {
                menuButton2.setVisibility(GONE);
            }

            if (menuIcon3 != 0) {
                menuButton3.setImageResource(menuIcon3);
                menuButton3.setVisibility(VISIBLE);
            } else {
                menuButton3.setVisibility(GONE);
            }
        }
    }

    private void setupListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onBackClick();
                }
            }
        });
        menuButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onMenu1Click(v);
                }
            }
        });
        menuButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onMenu2Click(v);
                }
            }
        });
        menuButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onMenu3Click(v);
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSearch();
            }
        });
        // Every edit, including the setText("") in exitSearch, is reported with force set to
        // false.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (toolbarListener != null) {
                    toolbarListener.onSearchTextChanged(false, s.toString());
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is sent with force set to true; returning
                // false leaves the action unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (toolbarListener != null) {
                        toolbarListener.onSearchTextChanged(true, v.getText().toString());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Clearing the text also triggers the text watcher, so the listener can receive an empty
     * search twice, once from the watcher and once from the explicit call below.
     */
    public void exitSearch() {
        searching = false;
        KeyboardUtil.hideKeyboard(searchInput);
        titleLayout.setVisibility(VISIBLE);
        searchLayout.setVisibility(GONE);
        searchInput.setText("");
        if (toolbarListener != null) {
            toolbarListener.onSearchTextChanged(false, "");
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key is consumed, and only while searching; otherwise
        // back passes to normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isSearching()) {
                exitSearch();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * return if the toolbar is searching now.
     */
    public boolean isSearching() {
        return searching;
    }

    /**
     * x and y must be in window coordinates, like those from getLocationInWindow, and are
     * truncated to int; Rect.contains excludes the right and bottom edges, so a point at left plus
     * width counts as outside.
     */
    public boolean isTouchOutside(float x, float y) {
        int[] location = {0, 0};
        getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        int right = left + getWidth();
        int bottom = top + getHeight();
        Rect r = new Rect(left, top, right, bottom);
        boolean isOutside = !r.contains((int) x, (int) y);
        return isOutside;
    }

    public void stopGiftAnimation() {
        // The animation is stopped only when the switch is VISIBLE, so a switch hidden by
        // setupToolbarGift is left alone.
        if (giftSwitchView.getVisibility() == VISIBLE) {
            giftSwitchView.stopAnimation();
        }
    }

    public String getSearch() {
        return searchInput.getText().toString();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopGiftAnimation();
    }

    /**
     * These setters also make their button visible, even if the attributes had set it to GONE.
     */
    public void setBackBtn(int resId) {
        backButton.setImageResource(resId);
        backButton.setVisibility(VISIBLE);
    }

    public void setGiftBadgeViewVisibility(int visibility) {
        giftBadgeView.setVisibility(visibility);
    }

    public void setMenuBtn1(int resId) {
        menuButton1.setImageResource(resId);
        menuButton1.setVisibility(VISIBLE);
    }

    public void setMenuBtn1Visibility(int visibility) {
        menuButton1.setVisibility(visibility);
    }

    public void setMenuBtn2(int resId) {
        menuButton2.setImageResource(resId);
        menuButton2.setVisibility(VISIBLE);
    }

    public void setMenuBtn2Visibility(int visibility) {
        menuButton2.setVisibility(visibility);
    }

    public void setMenuBtn3(int resId) {
        menuButton3.setImageResource(resId);
        menuButton3.setVisibility(VISIBLE);
    }

    public void setMenuBtn3Visibility(int visibility) {
        menuButton3.setVisibility(visibility);
    }

    public void setOnToolbarListener(OnToolbarListener listener) {
        this.toolbarListener = listener;
    }

    /**
     * The subtitle becomes visible even when the given text is empty.
     */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setupToolbarGift(Activity activity) {
        // The gift switch is shown and set up only when GiftHelper reports gifts enabled for the
        // activity; otherwise it is hidden.
        if (GiftHelper.isGiftEnabled(activity)) {
            giftSwitchView.setVisibility(VISIBLE);
            UpdateChecker.setupGiftSwitch(activity, giftSwitchView);
        } else {
            giftSwitchView.setVisibility(GONE);
        }
    }

    /**
     * Only onBackClick must be implemented; the menu and search callbacks do nothing unless
     * overridden.
     */
    public abstract static class OnToolbarListener {

        public abstract void onBackClick();

        public void onMenu1Click(View v) {
        }

        public void onMenu2Click(View v) {
        }

        public void onMenu3Click(View v) {
        }

        /**
         * force is true for the keyboard search action and false for ordinary edits and for the
         * reset in exitSearch.
         */
        public void onSearchTextChanged(boolean force, String content) {
        }

    }
}
