/*
 * Lists the widget's six play modes, pairing each with a numeric code from 1 to 6 and the drawable
 * resource the mode button shows for it.
 */
package com.fenvaro.musicwidgetlib.utils;

/**
 * Desc 枚举类 标识播放模式
 */
public enum PlayModeEnum {
    NoReapeatAndNoShuffle(1, music.widget.core.WidgetDrawables.widget_button01_2),
    NoReapeatAndShuffle(2, music.widget.core.WidgetDrawables.widget_button01_6),
    ReapeatAndNoShuffle(3, music.widget.core.WidgetDrawables.widget_button01_3),
    ReapeatOneAndNoShuffle(4, music.widget.core.WidgetDrawables.widget_button01_5),
    ReapeatAllAndShuffle(5, music.widget.core.WidgetDrawables.widget_button01_7),
    PPARTYSHUFFLE(6, music.widget.core.WidgetDrawables.widget_party_shuffle),;

    private int code;
    private int res;

    PlayModeEnum(int code, int res) {
        this.code = code;
        this.res = res;
    }

    /**
     * Codes follow declaration order, so NoReapeatAndNoShuffle is 1 and PPARTYSHUFFLE is 6.
     */
    public int getCode() {
        return code;
    }

    public int getRes() {
        return res;
    }
}
