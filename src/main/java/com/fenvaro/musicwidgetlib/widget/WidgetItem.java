package com.fenvaro.musicwidgetlib.widget;

/**
 * One widget of the picker: its picture and its size.
 */
public class WidgetItem {
    private int widgetId;
    private String name;

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public void setName(String name) {
        this.name = name;
    }

    int getWidgetId() {
        return widgetId;
    }

    String getName() {
        return name;
    }
}
