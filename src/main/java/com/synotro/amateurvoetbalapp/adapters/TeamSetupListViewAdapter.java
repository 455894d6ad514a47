/*
 * Turns a list of Team objects into list rows, one per team, each labelled with the app name
 * followed by the team name. getView reuses recycled rows through a ViewHolder kept in the row's
 * default tag. It also stores the team uid under a second tag key, so code handling a row can find
 * which team it shows.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Team;

import java.util.ArrayList;

/**
 * Fills the team list view of the team setup.
 */
public class TeamSetupListViewAdapter extends ArrayAdapter<Team> {

	private Context mContext;
	private ArrayList<Team> mTeams;
	private LayoutInflater mInflater;
	/**
	 * Holder for the row currently being bound. Each getView call overwrites it, so it carries no
	 * state from one call to the next.
	 */
	private ViewHolder mHolder;
	
	private String mClubName;
	
	public TeamSetupListViewAdapter(Context context, ArrayList<Team> items) {
		super(context, 0,items);
		
		mTeams = items;
		mContext = context;
		
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mClubName = context.getString(R.string.app_name);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		
		if(row == null) {
			mHolder = new ViewHolder();
			row = mInflater.inflate(R.layout.row_setup_teams, parent, false);
			mHolder.teamName      = (TextView)row.findViewById(R.id.row_setup_teams_label);
			row.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)row.getTag();
		}
		
		// Example: with app name "Club" and team name "A1" the label reads "Club A1".
		mHolder.teamName.setText(mClubName +" "+mTeams.get(position).getName());
		
		//attach the team id to the view
		row.setTag(R.string.team_setup_listview_team_id, mTeams.get(position).getUid());
		
		return row;
	}
	
	static class ViewHolder {
		TextView teamName;
	}

}
