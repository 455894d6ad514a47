package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows several adapters one after another, each under a header row with its title. Headers are
 * not clickable and carry no tags; the section rows are the sections' own views, unchanged.
 */
public class SeparatedListAdapter extends BaseAdapter implements ObservableAdapter {

    private static final int TYPE_SECTION_HEADER = 0;

    /**
     * Sections by header title, in the order they were added.
     */
    private final Map<String, Adapter> mSections = new LinkedHashMap<String, Adapter>();
    private final LayoutInflater mInflater;
    /**
     * Layout of a header row; its root is the TextView that shows the title.
     */
    private final int mHeaderLayout;
    /**
     * Header colours; null keeps the layout's own.
     */
    private Integer mHeaderColor;
    private Integer mHeaderTextColor;

    /**
     * Passes changes in a section on to the list.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public SeparatedListAdapter(Context context, int headerLayout) {
        mInflater = LayoutInflater.from(context);
        mHeaderLayout = headerLayout;
    }

    public void addSection(String header, Adapter adapter) {
        mSections.put(header, adapter);
        adapter.registerDataSetObserver(mObserver);
    }

    public void setColors(int headerColor) {
        mHeaderColor = headerColor;
    }

    public void setColors(int headerColor, int headerTextColor) {
        mHeaderColor = headerColor;
        mHeaderTextColor = headerTextColor;
    }

    public Map<String, Adapter> getAdapters() {
        return mSections;
    }

    @Override
    public void removeObserver() {
        for (Adapter adapter : mSections.values()) {
            adapter.unregisterDataSetObserver(mObserver);
        }
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : mSections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * The header title for a header row, the section's item otherwise.
     */
    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section : mSections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                return section.getKey();
            }
            if (position < size) {
                return section.getValue().getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One type for the headers, then a range of types per section, so rows are only recycled
     * within their own section.
     */
    @Override
    public int getViewTypeCount() {
        int total = 1;
        for (Adapter adapter : mSections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = TYPE_SECTION_HEADER + 1;
        for (Adapter adapter : mSections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                int type = adapter.getItemViewType(position - 1);
                // IGNORE_ITEM_VIEW_TYPE (negative) is passed on as is
                return type < 0 ? type : typeOffset + type;
            }
            position -= size;
            typeOffset += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        for (Adapter adapter : mSections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return false;
            }
            if (position < size) {
                return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position - 1);
            }
            position -= size;
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<String, Adapter> section : mSections.entrySet()) {
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                return getHeaderView(section.getKey(), convertView, parent);
            }
            if (position < size) {
                return section.getValue().getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    private View getHeaderView(String title, View convertView, ViewGroup parent) {
        TextView header = (TextView) convertView;
        if (header == null) {
            header = (TextView) mInflater.inflate(mHeaderLayout, parent, false);
        }
        header.setText(title);
        if (mHeaderColor != null) {
            header.setBackgroundColor(mHeaderColor);
        }
        if (mHeaderTextColor != null) {
            header.setTextColor(mHeaderTextColor);
        }
        return header;
    }
}
