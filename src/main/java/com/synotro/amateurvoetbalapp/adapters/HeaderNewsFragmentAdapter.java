/*
 * Supplies one pager page per News item for a header carousel. instantiateItem inflates a page,
 * fills its title, tag-stripped description and remote image, adds it to the container and returns
 * the view itself as the page key. isViewFromObject matches on that identity, and destroyItem
 * removes the same view. A listener set through setOnItemClickListener receives the article of a
 * tapped page.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.News;

import java.util.ArrayList;

public class HeaderNewsFragmentAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<News> mNewsItems;
    private LayoutInflater mInflater;
    private OnItemClickedListener mOnItemClickListener;
    /**
     * Read once from R.string.base_url, and used as the prefix of every image address.
     */
    private String mBaseUrl;

    public HeaderNewsFragmentAdapter(Context context, ArrayList<News> newsItems) {
        this.mNewsItems = newsItems;
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mBaseUrl = context.getString(R.string.base_url);
    }

    @Override
    public int getCount() {
        return mNewsItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This identity check holds because instantiateItem returns the page view itself as its
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mInflater.inflate(R.layout.pager_header_news, null);
        TextView title = (TextView) itemView.findViewById(R.id.pager_header_news_title);
        TextView description = (TextView) itemView.findViewById(R.id.pager_header_news_description);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_header_news_image);

        title.setText(mNewsItems.get(position).getTitle());
        // The lazy regex removes each tag, and Html.fromHtml then decodes entities, so "<p>A &amp;
        // B</p>" becomes "A &amp; B" and then "A & B".
        description.setText(Html.fromHtml(mNewsItems.get(position).getDescription().replaceAll("\\<.*?>","")));

        // The image path is appended directly to the base URL once "/app_dev.php" is cut out, so a
        // base ending in "/app_dev.php" with the path "/img/a.jpg" gives the base without that
        // segment followed by "/img/a.jpg".
        String uri = mBaseUrl.replace("/app_dev.php", "") + mNewsItems.get(position).getImageUrl();
        UrlImageViewHelper.setUrlDrawable(imageView, uri);

        container.addView(itemView, 0);

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Until a listener is set, taps on a page do nothing. The article is looked up at
                // tap time by the captured position.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(mNewsItems.get(position));
                }
            }
        });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setOnItemClickListener(OnItemClickedListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickedListener {
        void onClick(News article);
    }
}
