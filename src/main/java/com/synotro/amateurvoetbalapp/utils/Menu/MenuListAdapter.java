package com.synotro.amateurvoetbalapp.utils.Menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;

import java.util.ArrayList;

/**
 * ArrayAdapter used to build one section and bind data to view
 * Custom view contains ImageView and Textview
 */
public class MenuListAdapter extends ArrayAdapter<MenuItem> {
    private ArrayList<MenuItem> mMenuItems;
    private ViewHolder mHolder;
    private LayoutInflater mInflater;

    public MenuListAdapter(Context context, ArrayList<MenuItem> objects) {
        super(context, 0, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuItems = objects;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows reuse the holder stored in their tag, avoiding repeated findViewById.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
            mHolder.textView = (TextView) convertView.findViewById(R.id.drawer_list_item_textview);
            mHolder.imageView = (ImageView) convertView.findViewById(R.id.drawer_list_item_imageview);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // get menuitem from list
        MenuItem item = mMenuItems.get(position);

        mHolder.textView.setText(item.getLabel());


        // A drawable wins over a download url, and that over a resource id; with none, a recycled
        // row's previous image is cleared.
        if (item.getDrawable() != null) {
            mHolder.imageView.setImageDrawable(item.getDrawable());
        } else if (item.getImageDownloadUrl() != null) {
            UrlImageViewHelper.setUrlDrawable(mHolder.imageView, item.getImageDownloadUrl());
        } else if (item.getIcon() != 0) {
            mHolder.imageView.setImageResource(item.getIcon());
        } else {
            mHolder.imageView.setImageDrawable(null);
        }


        // set Fragment class
        convertView.setTag(R.fraction.fragment_class, item.getaClass());

        //set tags bases on bundle; a recycled row's web flag and args of another item are cleared first
        convertView.setTag(R.string.web, null);
        convertView.setTag(R.string.args, null);
        if (item.getArgs() != null && item.getArgs().getString("newsId") != null) {
            convertView.setTag(R.string.args, item.getArgs().getString("newsId"));
        } else if (item.getArgs() != null && item.getArgs().getString("team") != null) {
            convertView.setTag(R.string.args, item.getArgs().getString("team"));
        } else if (item.getaClass() == null) {
            convertView.setTag(R.string.args, "teammenu");
        } else if (item.getArgs() != null && item.getArgs().getString("url") != null) {
            // The web flag with the whole bundle sends URL items to a web view.
            convertView.setTag(R.string.web, true);
            convertView.setTag(R.string.args, item.getArgs());
        }

        return convertView;
    }


    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }

}
