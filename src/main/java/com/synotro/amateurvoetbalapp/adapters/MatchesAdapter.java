/*
 * Renders Match rows using the row layout given to the constructor. The row_program_overview
 * layout also shows a match type and marks a cancelled match with red text, while other layouts
 * colour the time background. getView reuses rows through a ViewHolder, puts the club's team on
 * the home or away side by location, and formats the start date with either a built-in pattern or
 * the one from setDateFormat. It then replaces the time with "Afgelast" for cancelled matches and
 * maps the raw type code to a display name. setDateFormat and setPrimaryColor take effect for rows
 * bound after they are called.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MatchesAdapter extends ArrayAdapter<Match> {

    private ArrayList<Match> mMatches;
    private int mRowLayout;
    private Context mContext;
    private String mClubName;
    private LayoutInflater mInflater;
    private ViewHolder mHolder;
    private SimpleDateFormat mFromFormat;
    /**
     * Stays null until setDateFormat is called. Once set, it replaces the built-in output pattern
     * for every later bind.
     */
    private SimpleDateFormat mToFormat;
    private String mPrimaryColor;

    public MatchesAdapter(Context context, ArrayList<Match> items, int rowLayout) {
        super(context, 0, items);
        this.mMatches = items;
        this.mContext = context;
        this.mRowLayout = rowLayout;
        this.mClubName = context.getString(R.string.app_name);

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDateFormat(String timeFormat) {
        // SimpleDateFormat throws IllegalArgumentException when the pattern contains an unknown
        // letter, so a bad pattern fails here and not while rows are being bound.
        mToFormat = new SimpleDateFormat(timeFormat);
    }

    public void setPrimaryColor(String primaryColor) {
        this.mPrimaryColor = primaryColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null) {
            mHolder = new ViewHolder();
            convertView = mInflater.inflate(mRowLayout, parent, false);

            mHolder.matchTime = (TextView) convertView.findViewById(R.id.row_game_time);
            // Captured before any recolouring, so overview rows that are not cancelled can get the
            // layout's original text colours back.
            mHolder.timeColors = mHolder.matchTime.getTextColors();
            mHolder.teamHome  = (TextView) convertView.findViewById(R.id.row_game_home_team);
            mHolder.teamAway   = (TextView) convertView.findViewById(R.id.row_game_out_team);

            // Other layouts have no type field, so mMatchType stays null for them. Every use of it
            // checks the same layout.
            if(mRowLayout == R.layout.row_program_overview) {
                mHolder.mMatchType = (TextView) convertView.findViewById(R.id.row_game_type);
            }

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Match item = mMatches.get(position);

        if(mPrimaryColor != null && mRowLayout != R.layout.row_program_overview) {
            // Repainted on every bind, which also covers a recycled row left red by a cancelled
            // match.
            mHolder.matchTime.setBackgroundColor(Color.parseColor(mPrimaryColor));
        }

        // Set home team and out team
        if(item.getLocation() == 0) {
            // Location 0 puts the club's team at home and location 1 puts it away. Any other value
            // leaves a recycled row showing its old teams.
            mHolder.teamAway.setText(item.getOpponentTeamName());
            mHolder.teamHome.setText(mClubName + " " + item.getTeamName());
        } else if (item.getLocation() == 1) {
            mHolder.teamHome.setText(item.getOpponentTeamName());
            mHolder.teamAway.setText(mClubName + " " + item.getTeamName());
        }

        // A parse failure leaves the time empty, not the old text of a recycled row.
        try {
            // The parse pattern comes from R.string.global_date_stamp. Building new formatters on
            // each call keeps every bind independent of any shared formatter state.
            SimpleDateFormat from = new SimpleDateFormat(mContext.getResources().getString(R.string.global_date_stamp));
            // The fallback pads the day to two digits, so day 5 shows as "05".
            SimpleDateFormat to = new SimpleDateFormat("dd MMM yyyy HH:mm");

            if(mToFormat == null) {
                mHolder.matchTime.setText(to.format(from.parse(item.getStartDate())));
            } else {
                mHolder.matchTime.setText(mToFormat.format(from.parse(item.getStartDate())));
            }
        } catch (ParseException e) {
            mHolder.matchTime.setText("");
            e.printStackTrace();
        }

        // Checked after the date is written so "Afgelast" wins for cancelled matches. A match that
        // is not cancelled gets the layout's colours back, as a recycled row may still be red.
        if(item.isCanceled() && mRowLayout != R.layout.row_program_overview) {
            mHolder.matchTime.setText("Afgelast");
            mHolder.matchTime.setBackgroundColor(Color.RED);
        } else if(item.isCanceled() && mRowLayout == R.layout.row_program_overview) {
            mHolder.matchTime.setTextColor(Color.RED);
            mHolder.matchTime.setText("Afgelast");
        } else if(mRowLayout == R.layout.row_program_overview) {
            mHolder.matchTime.setTextColor(mHolder.timeColors);
        } else if(mPrimaryColor == null) {
            // With no primary colour, this clears the red background that a cancelled match may
            // have left on a recycled row.
            mHolder.matchTime.setBackgroundColor(Color.TRANSPARENT);
        }

        if(mRowLayout == R.layout.row_program_overview) {
            // Each raw type code is compared with a code string from resources and replaced by its
            // display name. Any code that matches none of the three, including a new one, shows
            // the "other" name.
            if(item.getType().equals(mContext.getString(R.string.match_type_competition))) {
                mHolder.mMatchType.setText(mContext.getString(R.string.match_type_competition_name));
            } else if (item.getType().equals(mContext.getString(R.string.match_type_cup))) {
                mHolder.mMatchType.setText(mContext.getString(R.string.match_type_cup_name));
            } else if (item.getType().equals(mContext.getString(R.string.match_type_friendly))) {
                mHolder.mMatchType.setText(mContext.getString(R.string.match_type_friendly_name));
            } else {
                mHolder.mMatchType.setText(mContext.getString(R.string.match_type_other_name));
            }
        }

        // The match is stored under the R.string.args key, separate from the ViewHolder held in
        // the plain tag.
        convertView.setTag(R.string.args, item);

        return convertView;
    }

    static class ViewHolder {
        TextView teamHome;
        TextView teamAway;
        TextView matchTime;
        TextView mMatchType;
        ColorStateList timeColors;
    }
}
