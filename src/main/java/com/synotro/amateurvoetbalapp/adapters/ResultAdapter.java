/*
 * Shows one row per match result, with the teams text and the score text. The row_result layout is
 * inflated only when no recycled view is given, and its two TextViews are cached in a ViewHolder
 * kept as the view's tag. During inflation the club settings JSON in SharedPreferences is parsed,
 * and its primary colour is stored in that holder.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Result;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultAdapter extends ArrayAdapter<Result> {

	private ArrayList<Result> mItems;
	private Context mContext;
	private LayoutInflater mInflater; 
	private ViewHolder mHolder;
	private SharedPreferences mSettings;
	
	static class ViewHolder {
		TextView teams;
		TextView result;
		String primaryColor;
	}
	
	/**
	 * The items list is shared with ArrayAdapter, so changes made through the adapter appear in
	 * mItems.
	 */
	public ResultAdapter(Context context, ArrayList<Result> items) {

		super(context, 0, items);
		mItems = items;
		mContext = context;
		mSettings = context.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup parent) {

		// We only inflate the view if it is null; if it's already been inflated
		// we can reuse and reset it
		if (pConvertView == null) {

			mHolder = new ViewHolder();

			pConvertView = mInflater.inflate(R.layout.row_result, parent, false);
			mHolder.teams = (TextView)pConvertView.findViewById(R.id.row_result_textview_teams);
			mHolder.result = (TextView)pConvertView.findViewById(R.id.row_result_textview_result);
			
			// This runs once per newly inflated row. An empty or invalid stored string throws
			// JSONException, which is caught, and primaryColor then stays null.
			JSONObject clubSettingsJSONObject;
			try {
				clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
				ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
				mHolder.primaryColor = clubSettings.getPrimaryAppColor();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			pConvertView.setTag(mHolder); // set the current holder so it could
											// be reused
		} else {
			mHolder = (ViewHolder) pConvertView.getTag();
		}

		// Both texts are set on every bind, so a recycled row never shows the previous result.
		Result res = mItems.get(pPosition);
		mHolder.result.setText(res.getResult());
		mHolder.teams.setText(res.getTeams());
		
		return pConvertView;
	}

}
