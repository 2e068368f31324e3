/*
 * Holds a category's name, summary, icon as either a URL or a resource id, and an arbitrary data
 * payload, all filled through setters.
 */
package com.dorvaTro.slideshow.res.gif.item;

public class GifCategory {
    private String name;
    private String summary;
    /**
     * Untyped; readers must cast it to whatever was stored through setData.
     */
    private Object data;
    private String iconUrl;
    private int iconResId;

    public Object getData() {
        return data;
    }

    public String getSummary() {
        return summary;
    }

    public String getName() {
        return name;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }
}
