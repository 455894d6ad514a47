package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.News;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists news items with one of two row layouts, chosen by the layout id passed in as rowLayout.
 */
public class NewsListAdapter extends ArrayAdapter<News> {

	private ArrayList<News> mItems;
	private Context mContext;
	private LayoutInflater mInflater; 
	private ViewHolder mHolder;
	private int mRowLayout;
	private String mPrimaryColor;

	static class ViewHolder {
		TextView time;
		TextView title;
		TextView description;
	}

	/**
	 * rowLayout is a layout resource id; only row_news_team_overview gets the time column and primary
	 * colour.
	 */
	public NewsListAdapter(Context context, ArrayList<News> items, int rowLayout) {

		super(context, 0, items);
		mItems = items;
		mContext = context;
		this.mRowLayout = rowLayout;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//Add primary color from clubsettings if necessary
		if (mRowLayout == R.layout.row_news_team_overview){
			
			SharedPreferences settings = mContext.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
			JSONObject clubSettingsJSONObject;
			try {
				// An empty or missing settings string makes JSONObject throw, leaving
				// mPrimaryColor null until setPrimaryColor is called.
				clubSettingsJSONObject = new JSONObject(settings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
				ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
				mPrimaryColor = clubSettings.getPrimaryAppColor();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	}

	public void setPrimaryColor(String primaryColor) {
		mPrimaryColor = primaryColor;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup parent) {

		// We only inflate the view if it is null; if it's already been inflated
		// we can reuse and reset it
		if (pConvertView == null) {

			mHolder = new ViewHolder();

			pConvertView = mInflater.inflate(mRowLayout, parent, false);

			mHolder.title = (TextView) pConvertView
					.findViewById(R.id.row_news_textview_title);
			
			//Set the views different depending on caller
			if (mRowLayout == R.layout.row_news_team_overview){
				
				mHolder.time = (TextView) pConvertView
						.findViewById(R.id.row_game_time);
				// Without club settings mPrimaryColor is null and the layout's colour stays.
				if (mPrimaryColor != null) {
					mHolder.time.setBackgroundColor(Color.parseColor(mPrimaryColor));
				}
				
			} else{
			
				mHolder.description = (TextView) pConvertView
						.findViewById(R.id.row_player_textview_description);
				
			}

			pConvertView.setTag(mHolder); // set the current holder so it could
											// be reused
		} else {
			mHolder = (ViewHolder) pConvertView.getTag();
		}

		News news = mItems.get(pPosition);
		mHolder.title.setText(news.getTitle());
		
		//Check if time field is visible (another layout)
		if (mHolder.time != null){
			//Parse time
			Date newsDate = null;			
			try {
				// The source format comes from a string resource, so it must match what the API
				// sends for publish dates.
				newsDate = new SimpleDateFormat(mContext.getResources().getString(R.string.global_date_stamp)).parse(news.getPublishDate());
				mHolder.time.setText(new SimpleDateFormat("d MMM yyyy HH:mm").format(newsDate));
			} catch (ParseException e) {
				mHolder.time.setText("");
				e.printStackTrace();
			}
		}
		
		if (mHolder.description != null){
			//Remove the html to show valid text
			mHolder.description.setText(Html.fromHtml(news.getDescription().replaceAll("\\<.*?>","")));
		}
		
		pConvertView.setTag(R.string.args, news);

		return pConvertView;
	}

}
