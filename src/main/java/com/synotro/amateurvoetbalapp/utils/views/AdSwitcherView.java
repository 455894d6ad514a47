/*
 * Fills a layout with an advertisement once a view type or a banner is supplied. Each setter
 * stores its value and runs determineAdNetwork. When no banner was given, that method first reads
 * a JSON banner list from shared preferences. It then adds either a full-size ImageView loaded
 * from the banner's image path or a LigAdView. In the image case the whole layout also becomes
 * clickable, so a tap opens the banner link.
 */
package com.synotro.amateurvoetbalapp.utils.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.selvalor.android.adframework.LigAdView;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Banner;
import com.synotro.amateurvoetbalapp.api.parse.BannerParser;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows either a stored image banner or a Selvalor ad; it needs a view type or banner before
 * anything is added.
 */
public class AdSwitcherView extends RelativeLayout implements android.view.View.OnClickListener {

	/**
	 * Screen keys used as the view type; determineAdNetwork passes the chosen one to
	 * BannerParser.getItem together with the stored banner data.
	 */
	public static final String HOME = "home";
	public static final String NEWS = "news";
	public static final String CLUB_PROGRAM = "club_programme";
	public static final String CLUB_INFO = "club_info";
	public static final String LIVE_CHAT = "live_chat";
	public static final String TEAM_SELECTION = "team_selection";
	public static final String MATCH_DETAILS = "match_details";
	public static final String NEWS_DETAIL = "news_detail";
	public static final String LIVE_CHAT_SELECTION = "live_chat_selection";
    private Banner mBanner;
	private String mViewType;

    public AdSwitcherView(Context context) {
        super(context);
        init(null, 0);
    }

    public AdSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AdSwitcherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        isInEditMode();
    }

	private void determineAdNetwork() {
		// This only fails when both values are null; a banner set directly is enough, and then the
		// stored list is not parsed.
		if (mViewType == null && mBanner == null)
			throw new NullPointerException("Could not determine ViewType, ViewType is " +
					"null, did you forget to call setViewType(viewType) ?");

		SharedPreferences sharedPreferences = getContext().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
		// With no stored banners the empty string makes new JSONArray throw, which falls back to
		// Selvalor ads.
		String banners = sharedPreferences.getString("com.synotro.amateurvoetballapp.banners", "");
		if (banners != null) {
			try {
				if (mBanner == null)
					mBanner = new BannerParser().getItem(new JSONArray(banners).optJSONObject(0), mViewType);
				if (mBanner != null) { // We got the info to display the banner
					// Image content counts as missing when it is empty or equal to the text
					// "null", and then the Selvalor ad is added instead.
					if (!StringUtils.isEmpty(mBanner.getImageContent()) && !mBanner.getImageContent().equals("null")) {
						// We got an image
						ImageView imageView = new ImageView(getContext());
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);

						// The full URL is the base_url string resource followed directly by the
						// image path, with no separator added between them.
						UrlImageViewHelper.setUrlDrawable(imageView, getContext().getString(R.string.base_url) + mBanner.getImageContent());
						addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));

						// Now that we got an imageurl add an onclick listener
						this.setOnClickListener(this);
					} else initSelvalorAds();
				} else initSelvalorAds(); // no stored banner for this view type
			} catch (JSONException e) {
				initSelvalorAds();
				e.printStackTrace();
			}
		}
	}

	public void setViewType(String viewType) {
		mViewType = viewType;
		determineAdNetwork();
	}

	public void setBanner(Banner banner) {
		mBanner = banner;
		determineAdNetwork();
	}

	private void initSelvalorAds() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		LigAdView ligAd = new LigAdView(getContext(), null);
		// The context is cast to Activity, so this view must be created with an Activity context
		// or the cast throws ClassCastException.
		ligAd.fillLigAdView(((Activity) getContext()), 54699);
		ligAd.setVerticalScrollBarEnabled(false);
		addView(ligAd, params);
	}

	@Override
	public void onClick(View view) {
		// mBanner is non-null here because the listener is only registered in the image branch; a
		// null or empty link makes the tap do nothing.
		if (mBanner.getLink() != null && !mBanner.getLink().equals("")) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mBanner.getLink())));
		}
	}
}
