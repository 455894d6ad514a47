package com.synotro.amateurvoetbalapp.utils.Menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

/**
 * One row of the drawer menu, built by BDMMenu and shown by MenuListAdapter.
 */
public class MenuItem {
    private String label;
    /**
     * Drawable resource id; -1 when the image is given as a drawable, url or view.
     */
    private int icon;
    /**
     * Header the item is grouped under; "" means no header.
     */
    private String section;
    /**
     * Screen opened by the item; null for items without one.
     */
    private Class<?> aClass;
    private Bundle args;
    private String imageDownloadUrl;
    private Drawable drawable;
    private View view;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public Class<?> getaClass() {
        return aClass;
    }

    public void setaClass(Class<?> aClass) {
        this.aClass = aClass;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    public String getImageDownloadUrl() {
        return imageDownloadUrl;
    }

    public void setImageDownloadUrl(String imageDownloadUrl) {
        this.imageDownloadUrl = imageDownloadUrl;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
