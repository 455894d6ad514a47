/*
 * Shows each team as a row with a checkbox and keeps track of which teams the user chooses to
 * follow. The constructor seeds a map, keyed by team uid, with every team that appears both in the
 * shown list and in the already-followed list. getView sets each checkbox from that map, and the
 * checkbox listener adds or removes the row's team as it is toggled. Callers read the current
 * selection through getFollowedTeams, which returns the map field itself, so later toggles show up
 * in it.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Team;

import java.util.ArrayList;
import java.util.HashMap;

public class FollowTeamAdapter extends ArrayAdapter<Team> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Team> mTeams;
    private ArrayList<Team> mAlreadyFollowedTeams;
    private String mClubName;
    /**
     * Maps a uid to a Team. Seeded entries hold the objects from the already-followed list, while
     * toggled entries hold objects from mTeams, and only the uid links the two.
     */
    private HashMap<String, Team> mFollowedTeams;
    private FollowTeamAdapter.ViewHolder mViewHolder;

    public FollowTeamAdapter(Context context, ArrayList<Team> teams, ArrayList<Team> alreadyFollowedTeams) {
        super(context, 0, teams);
        this.mTeams = teams;
        this.mAlreadyFollowedTeams = alreadyFollowedTeams;
        this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClubName = context.getString(R.string.app_name);
        this.mContext = context;

        this.mFollowedTeams = new HashMap<String, Team>();
        // Every pair is compared, so 3 teams against 2 followed teams takes 6 uid checks. A
        // followed team whose uid is missing from teams is left out of the map.
        for(Team t : teams) {
            for(Team t2 : alreadyFollowedTeams) {
                if(t.getUid().equals(t2.getUid())) {
                    mFollowedTeams.put(t.getUid(), t2);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mViewHolder = null;

        if(convertView == null) {

            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.row_team_checkbox, null);

            // setup your ViewHolder
            mViewHolder = new ViewHolder();
            mViewHolder.teamName = (TextView) convertView.findViewById(R.id.row_team_textview_team);
            mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.row_team_checkbox_checkbox);

            // store the holder with the view.
            convertView.setTag(mViewHolder);

            mViewHolder.teamName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Team team = (Team) v.getTag(R.string.args);
                    CheckBox cb = (CheckBox)v;

                    if(cb.isChecked()) {
                        mFollowedTeams.put(team.getUid(), team);
                    }

                    if(!cb.isChecked()) {
                        mFollowedTeams.remove(team.getUid());
                    }
                }
            });
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        mViewHolder = new ViewHolder();
        convertView = mLayoutInflater.inflate(R.layout.row_team_checkbox, parent, false);
        mViewHolder.teamName = (TextView) convertView.findViewById(R.id.row_team_textview_team);
        mViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.row_team_checkbox_checkbox);

        final Team item = mTeams.get(position);

        // The label is the app_name string, a space and the team name.
        mViewHolder.teamName.setText(mClubName + " " + item.getName());

        // The checked state is set before this row's listener is attached, so restoring it does
        // not itself put or remove a map entry.
        if(mFollowedTeams.containsKey(item.getUid())) {
            mViewHolder.checkBox.setChecked(true);
        } else {
            mViewHolder.checkBox.setChecked(false);
        }

        mViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The team is read from the checkbox tag, which is set just below. The tag is
                // always in place before the user can toggle the box.
                Team team = (Team) buttonView.getTag(R.string.args);
                if(isChecked) {
                    mFollowedTeams.put(team.getUid(), team);
                } else if(!isChecked) {
                    mFollowedTeams.remove(team.getUid());
                }
            }
        });
        mViewHolder.checkBox.setTag(R.string.args, item);

        return convertView;
    }

    /**
     * The caller gets the same map that the checkbox listeners change, not a snapshot of it.
     */
    public HashMap<String, Team> getFollowedTeams() {
        return mFollowedTeams;
    }

    static class ViewHolder {
        TextView teamName;
        CheckBox checkBox;
    }
}
