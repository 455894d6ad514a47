/*
 * Shows a single serialized News item from its arguments: title, description rendered from HTML,
 * and an image loaded from the network only when the item has an image path.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.News;
import com.synotro.amateurvoetbalapp.utils.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows one news item ("item" in the arguments): image, title and HTML description.
 */
public class NewsDetailFragment extends Fragment {

    /**
     * Implemented by the hosting activity (NewsDetailActivity).
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private News mItem;

    /**
     * The bundle must hold the News under "item", the key onCreate reads.
     */
    public static NewsDetailFragment newInstance(Bundle args) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onViewCreated reads mItem directly, so the arguments must contain a News under
            // "item".
            mItem = (News) getArguments().getSerializable("item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.fragment_news_detail_title)).setText(mItem.getTitle());
        ((TextView) view.findViewById(R.id.fragment_news_detail_description)).setText(Html.fromHtml(mItem.getDescription()));

        ImageView imageView = (ImageView) view.findViewById(R.id.fragment_news_detail_image);
        // Facebook items and news without a picture have no image url
        if (StringUtils.isEmpty(mItem.getImageUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            // Image paths are relative and are appended to the base URL with its /app_dev.php part
            // removed, so a base ending in /app_dev.php/ becomes one ending in /.
            // UrlImageViewHelper loads the picture into the view asynchronously.
            UrlImageViewHelper.setUrlDrawable(imageView, getString(R.string.base_url).replace("/app_dev.php", "") + mItem.getImageUrl());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Send AnalyticsScreen
        Utils.SendAnalyticsScreen(getActivity(), this);
    }

}
