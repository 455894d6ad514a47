package com.synotro.amateurvoetbalapp.utils.Menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.adapters.SeparatedListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation of the menu
 * Add a menuitem by calling createMenuItem and use build() to create the maps for the adapter
 *
 * @method createMenuItem(String label, Object icon, String section, Class<?> aClass, Bundle args)
 * @method build()
 * @method notifyDataSetChanged(); from adapter
 * @method getAdapter() get adapter for the listview.
 * @method setRowTouchColor(String color) store the row touch color (#000000)
 * @method updateCount(String label, int count) update menu counter
 * @method setHeaderColor(int backgroundColor, int textColor) section header colors for menu
 */
public class BDMMenu implements MenuBuilderInterface {
    public static final String MENU_COUNT = "menu_count";
    public static final String MENU_ACTION = "menu_action";
    public static final String MENU_DATE_DAY = "menu_date_day";
    /**
     * Items in insertion order; build() groups them by section, keeping first-seen section order.
     */
    private ArrayList<MenuItem> mMenuItems = new ArrayList<>();

    private MergeAdapter mMergeAdapter = new MergeAdapter();
    private Context mContext;
    private String mRowTouchColor;
    private int mHeaderColor = -1;
    private int mHeaderTextColor = -1;


    public BDMMenu(Context context) {
        mContext = context;
    }

    @Override
    public void createMenuItem(String label, int icon, String section, Class<?> aClass, Bundle args) {
        MenuItem item = new MenuItem();
        item.setLabel(label);
        item.setIcon(icon);
        item.setSection(section);
        item.setaClass(aClass);
        item.setArgs(args);

        mMenuItems.add(item);
    }

    @Override
    public void createMenuItem(String label, String icon, String section, Class<?> aClass, Bundle args) {

        MenuItem item = new MenuItem();
        item.setLabel(label);
        // -1 marks that no resource icon is set; the image comes from the download URL.
        item.setIcon(-1);
        item.setImageDownloadUrl(icon);
        item.setSection(section);
        item.setaClass(aClass);
        item.setArgs(args);

        mMenuItems.add(item);
    }

    @Override
    public void createMenuItem(String label, Drawable icon, String section, Class<?> aClass, Bundle args) {
        MenuItem item = new MenuItem();
        item.setLabel(label);
        item.setIcon(-1);
        item.setImageDownloadUrl(null);
        item.setDrawable(icon);
        item.setSection(section);
        item.setaClass(aClass);
        item.setArgs(args);

        mMenuItems.add(item);
    }


    @Override
    public void createMenuItem(String label, int icon, String section) {
        // Args are set to null, so updateCount skips these items and the adapter tags them
        // "teammenu".

        MenuItem item = new MenuItem();
        item.setLabel(label);
        item.setIcon(-1);
        item.setImageDownloadUrl(null);
        item.setIcon(icon);
        item.setSection(section);
        item.setaClass(null);
        item.setArgs(null);

        mMenuItems.add(item);

    }

    @Override
    public void createMenuItem(String label, View icon, String section, Class<?> aClass, Bundle args) {
        MenuItem item = new MenuItem();
        item.setLabel(label);
        item.setIcon(-1);
        item.setImageDownloadUrl(null);
        item.setDrawable(null);
        item.setView(icon);
        item.setSection(section);
        item.setaClass(aClass);
        item.setArgs(args);

        mMenuItems.add(item);
    }


    @Override
    public void notifyDataSetChanged() {
        mMergeAdapter.notifyDataSetChanged();
    }


    @Override
    public void build() {

        // LinkedHashMap keeps sections in the order their first item was added.
        Map<String, ArrayList<MenuItem>> menuItems = new LinkedHashMap<>();

        ArrayList<MenuItem> sectionMenu;

        /*
        Setup and organize all menu items to the assigned sections
         */
        for (MenuItem item : mMenuItems) {

            // Section is used as a map key as is; null is allowed by LinkedHashMap, but
            // generateAdapter calls equals on it, so a null section fails there.
            if (menuItems.containsKey(item.getSection())) {
                menuItems.get(item.getSection()).add(item);

            } else {
                sectionMenu = new ArrayList<>();
                sectionMenu.add(item);
                menuItems.put(item.getSection(), sectionMenu); //Adding new section with menuItem
            }
        }

        // Adapters are appended to the merge adapter on every call, so calling build() twice
        // without clear() shows the items twice.
        generateAdapter(menuItems);

    }

    @Override
    public void clear() {
        mMenuItems.clear();
        // The old adapters stay with the old merge adapter; build() fills a new one, which a list
        // showing the menu takes from getAdapter() again.
        mMergeAdapter.notifyDataSetInvalidated();
        mMergeAdapter = new MergeAdapter();
    }

    @Override
    public ListAdapter getAdapter() {
        return mMergeAdapter;
    }

    @Override
    public void updateCount(String label, int count) {
        // Loop trough all menuitems
        for (MenuItem item : mMenuItems) {
            // Only items whose args already contain MENU_COUNT are updated; every item with a
            // matching label gets the new count.
            if (item.getLabel().equals(label) && item.getArgs() != null && item.getArgs().containsKey(MENU_COUNT)) {
                item.getArgs().putInt(MENU_COUNT, count);
            }
        }
        mMergeAdapter.notifyDataSetChanged();
    }

    @Override
    public void setRowTouchColor(String color) {
        this.mRowTouchColor = color;
    }

    @Override
    public void setHeaderColor(int backgroundColor, int textColor) {
        this.mHeaderColor = backgroundColor;
        this.mHeaderTextColor = textColor;
    }

    private void generateAdapter(Map<String, ArrayList<MenuItem>> menuItems) {
        // Sections
        Collection<ArrayList<MenuItem>> values = menuItems.values();
        Iterator<ArrayList<MenuItem>> iter = values.iterator();

        ArrayList<MenuItem> section;
        MenuListAdapter adapter;
        SeparatedListAdapter sectionAdapter = new SeparatedListAdapter(mContext, R.layout.menu_header);

        // -1 means no header colors were set, keeping the adapter's defaults.
        if (mHeaderColor != -1) {
            sectionAdapter.setColors(mHeaderColor, mHeaderTextColor);
        }

        while (iter.hasNext()) {
            section = iter.next();
            adapter = new MenuListAdapter(mContext, section);
            // Items with an empty section go straight into the merge adapter without a header,
            // ahead of all headed sections, which follow together in one separated adapter.
            if (!section.get(0).getSection().equals("")) {
                sectionAdapter.addSection(section.get(0).getSection(), adapter);
            } else {
                mMergeAdapter.addAdapter(adapter);
            }
        }

        mMergeAdapter.addAdapter(sectionAdapter);
        mMergeAdapter.notifyDataSetChanged();
    }


}
