/*
 * Shows a league table with one row per Standing: position, team name, matches played, points and
 * goal difference. Row views are inflated only when the list offers none to recycle, and their
 * five TextViews are cached in a ViewHolder tag. Each bind then writes every column from the
 * standing at that position.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Standing;

import java.util.ArrayList;

public class StandingsListAdapter extends ArrayAdapter<Standing> {

	private ArrayList<Standing> mItems;
	private Context mContext;
	private LayoutInflater mInflater; 
	private ViewHolder mHolder;

	static class ViewHolder {

		TextView position;
		TextView team;
		TextView played;
		TextView points;
		TextView goals;

	}

	public StandingsListAdapter(Context context, ArrayList<Standing> items) {

		super(context, 0, items);
		mItems = items;
		mContext = context;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public View getView(int pPosition, View pConvertView, ViewGroup parent) {

		// We only inflate the view if it is null; if it's already been inflated
		// we can reuse and reset it
		if (pConvertView == null) {

			mHolder = new ViewHolder();

			pConvertView = mInflater.inflate(R.layout.row_standing, parent,
					false);

			mHolder.position = (TextView) pConvertView
					.findViewById(R.id.row_standing_textview_place);
			mHolder.team = (TextView) pConvertView
					.findViewById(R.id.row_standing_textview_team_name);
			mHolder.played = (TextView) pConvertView
					.findViewById(R.id.row_standing_textview_played);
			mHolder.points = (TextView) pConvertView
					.findViewById(R.id.row_standing_textview_points);
			mHolder.goals = (TextView) pConvertView
					.findViewById(R.id.row_standing_textview_goals);

			pConvertView.setTag(mHolder); // set the current holder so it could
											// be reused
		} else {
			mHolder = (ViewHolder) pConvertView.getTag();
		}

		Standing standing = mItems.get(pPosition);
		// Concatenating with "" turns each number into text; passing an int straight to setText
		// would make it be taken as a string resource id.
		mHolder.position.setText("" + standing.getStanding());
		mHolder.team.setText(standing.getTeam());
		mHolder.played.setText(standing.getPlayed() + "");
		mHolder.points.setText(standing.getPoints() + "");
		// The goals column shows the goal difference, not goals scored.
		mHolder.goals.setText(standing.getGoalDifference() + "");

		return pConvertView;
	}

}
