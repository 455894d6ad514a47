/*
 * Binds a list of FacebookNews items to rows of R.layout.row_news. getView inflates a row only
 * when the list offers no recycled view, caches the row's two TextViews in a ViewHolder kept as
 * the view's plain tag, and then fills the title and the description from the item at that
 * position. The item itself is also stored on the row under the R.string.args tag key, so code
 * that handles a row click can read the item back from the view.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.FacebookNews;

import java.util.ArrayList;

public class FacebookNewsAdapter extends ArrayAdapter<FacebookNews> {

    /**
     * The same list is handed to the ArrayAdapter superclass, so the count it reports and the item
     * read here come from one source.
     */
    private ArrayList<FacebookNews> mItems;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the holder of whichever row was bound last, and each getView call replaces it.
     */
    private FacebookNewsAdapter.ViewHolder mHolder;

    public FacebookNewsAdapter(Context context, ArrayList<FacebookNews> items) {
        super(context, 0, items);
        this.mItems = items;
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no row to reuse, so the view lookups run once per
        // inflated row rather than once per bind.
        if(convertView == null) {
            mHolder = new FacebookNewsAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.row_news, parent, false);
            mHolder.title       = (TextView) convertView.findViewById(R.id.row_news_textview_title);
            mHolder.description = (TextView) convertView.findViewById(R.id.row_player_textview_description);

            convertView.setTag(mHolder);
        } else {
            mHolder = (FacebookNewsAdapter.ViewHolder) convertView.getTag();
        }

        final FacebookNews item = mItems.get(position);
        // Unlike the description, the title keeps its tags, so Html.fromHtml renders markup such
        // as bold text in it.
        mHolder.title.setText(Html.fromHtml(item.getTitle()));
        // The regex drops every tag before Html.fromHtml runs, so only entities such as &amp; are
        // still decoded.
        mHolder.description.setText(Html.fromHtml(item.getContent().replaceAll("\\<.*?>","")));

        // R.string.args serves only as a unique tag key, which keeps the item apart from the
        // ViewHolder held in the plain tag.
        convertView.setTag(R.string.args, item);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView description;
    }
}
