/*
 * Hands out the view ids that the widget library's layouts use, each taken from the app's
 * generated R class. The list mixes the ids of the activity's controls, the playback buttons, the
 * now-playing text and the row views in one flat class. Every constant carries the exact name of
 * its R id, so renaming a view id in a layout means renaming its constant here as well.
 */
package resources.music.widget;

import kx.music.equalizer.player.pro.R;

/**
 * The widget library's resource ids (id), from the app's one resource set.
 */
public class Ids {
    public static final int gridView = R.id.gridView;
    public static final int ll_widget = R.id.ll_widget;
    public static final int tool_bar = R.id.tool_bar;
    public static final int iv_gift_cover = R.id.iv_gift_cover;
    /**
     * rg_widget and the five rb_widget ids follow. Five is also the count of widget_preview_
     * drawables and widget_desc_ strings in this package.
     */
    public static final int rg_widget = R.id.rg_widget;
    public static final int tv_detail = R.id.tv_detail;
    public static final int iv_right = R.id.iv_right;
    public static final int iv_left = R.id.iv_left;
    public static final int image_show = R.id.image_show;
    public static final int view_pager = R.id.view_pager;
    public static final int rb_widget1 = R.id.rb_widget1;
    public static final int rb_widget2 = R.id.rb_widget2;
    public static final int rb_widget3 = R.id.rb_widget3;
    public static final int rb_widget4 = R.id.rb_widget4;
    public static final int rb_widget5 = R.id.rb_widget5;
    public static final int ml_menu_gift = R.id.ml_menu_gift;
    /**
     * The button ids use camel case, unlike the snake-case ids around them, because each constant
     * copies its R name as it stands.
     */
    public static final int btnPrevious = R.id.btnPrevious;
    public static final int btnPlay = R.id.btnPlay;
    public static final int btnNext = R.id.btnNext;
    public static final int btnFavorite = R.id.btnFavorite;
    public static final int btnMode = R.id.btnMode;
    public static final int listView = R.id.listView;
    public static final int ll_info = R.id.ll_info;
    public static final int widget_iv_album_pic = R.id.widget_iv_album_pic;
    public static final int ll_text = R.id.ll_text;
    public static final int widget_tv_small_music_title = R.id.widget_tv_small_music_title;
    public static final int widget_tv_small_music_artist = R.id.widget_tv_small_music_artist;
    public static final int widget_musicProgress_small = R.id.widget_musicProgress_small;
    public static final int iv_widget_item = R.id.iv_widget_item;
    public static final int tv_widget_item = R.id.tv_widget_item;
    public static final int tv_row_title = R.id.tv_row_title;
    public static final int tv_row_artist = R.id.tv_row_artist;
}
