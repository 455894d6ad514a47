/*
 * Contract for a sectioned menu builder. Callers add items with createMenuItem, call build() to
 * group them by section into adapters, then hand getAdapter() to a list.
 */
package com.synotro.amateurvoetbalapp.utils.Menu;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;

public interface MenuBuilderInterface {

    public void createMenuItem(String label, int icon, String section, Class<?> aClass, Bundle args);

    public void createMenuItem(String label, String icon, String section, Class<?> aClass, Bundle args);

    public void createMenuItem(String label, Drawable icon, String section, Class<?> aClass, Bundle args);

    /**
     * In BDMMenu this form leaves the class and args null, so the row is tagged "teammenu" and
     * updateCount skips it.
     */
    public void createMenuItem(String label, int icon, String section);

    public void createMenuItem(String label, View icon, String section, Class<?> aClass, Bundle args);

    public void notifyDataSetChanged();

    public void build();

    /**
     * In BDMMenu, clear() swaps in a new adapter, so a list must take getAdapter() again after the
     * next build().
     */
    public void clear();

    public Adapter getAdapter();

    public void updateCount(String label, int count);

    public void setRowTouchColor(String color);

    public void setHeaderColor(int backgroundColor, int textColor);
}
