/*
 * Renders Match rows using the row layout given to the constructor. The row_program_overview
 * layout also shows a match type and signals a cancelled match with red text, while other layouts
 * use the time background for colour. getView reuses rows through a ViewHolder, places the club's
 * team on the home or away side according to the match location, and formats the start date. It
 * then replaces the time with "Afgelast" for cancelled matches. A colour passed to setPrimaryColor
 * applies to the time background of rows bound after the call.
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

public class LatestLiveChatsAdapter extends ArrayAdapter<Match> {

    private ArrayList<Match> mMatches;
    private int mRowLayout;
    private Context mContext;
    private String mClubName;
    private LayoutInflater mInflater;
    private ViewHolder mHolder;
    private SimpleDateFormat mFromFormat;
    private SimpleDateFormat mToFormat;
    /**
     * Must be a string that Color.parseColor accepts, such as "#RRGGBB". A string it cannot parse
     * throws when a row is bound.
     */
    private String mPrimaryColor;

    public LatestLiveChatsAdapter(Context context, ArrayList<Match> items, int rowLayout) {
        super(context, 0, items);
        this.mMatches = items;
        this.mContext = context;
        this.mRowLayout = rowLayout;
        this.mClubName = context.getString(R.string.app_name);

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDateFormat(String timeFormat) {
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
            // Taken from the freshly inflated view before any change, so it keeps the layout's own
            // text colours for restoring overview rows later.
            mHolder.timeColors = mHolder.matchTime.getTextColors();
            mHolder.teamHome  = (TextView) convertView.findViewById(R.id.row_game_home_team);
            mHolder.teamOut   = (TextView) convertView.findViewById(R.id.row_game_out_team);

            // Only the overview layout has a type field, so on other layouts mMatchType stays
            // null. Every later use of it sits behind the same layout check.
            if(mRowLayout == R.layout.row_program_overview) {
                mHolder.mMatchType = (TextView) convertView.findViewById(R.id.row_game_type);
            }

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Match item = mMatches.get(position);

        if(mPrimaryColor != null && mRowLayout != R.layout.row_program_overview) {
            mHolder.matchTime.setBackgroundColor(Color.parseColor(mPrimaryColor));
        }

        // Set home team and out team
        if(item.getLocation() == 0) {
            // Location 0 puts the club's team on the home side, and location 1 puts it on the away
            // side. Any other value leaves both texts as the previous bind set them.
            mHolder.teamOut.setText(item.getOpponentTeamName());
            mHolder.teamHome.setText(mClubName + " " + item.getTeamName());
        } else if (item.getLocation() == 1) {
            mHolder.teamHome.setText(item.getOpponentTeamName());
            mHolder.teamOut.setText(mClubName + " " + item.getTeamName());
        }

        try {
            // A start date that fails to parse leaves the time empty, not the previous row's text.
            SimpleDateFormat from = new SimpleDateFormat(mContext.getResources().getString(R.string.global_date_stamp));
            // The output shows the day without a leading zero, the month abbreviated in the
            // default locale, a four-digit year and 24-hour time.
            SimpleDateFormat to = new SimpleDateFormat("d MMM yyyy HH:mm");

            mHolder.matchTime.setText(to.format(from.parse(item.getStartDate())));
        } catch (ParseException e) {
            mHolder.matchTime.setText("");
            e.printStackTrace();
        }

        // This runs after the date, so "Afgelast" replaces the time on cancelled matches. A match
        // that is not cancelled gets the layout's colours back, as a recycled row may still be red.
        if(item.isCanceled() && mRowLayout != R.layout.row_program_overview) {
            mHolder.matchTime.setText("Afgelast");
            mHolder.matchTime.setBackgroundColor(Color.RED);
        } else if(item.isCanceled() && mRowLayout == R.layout.row_program_overview) {
            mHolder.matchTime.setTextColor(Color.RED);
            mHolder.matchTime.setText("Afgelast");
        } else if(mRowLayout == R.layout.row_program_overview) {
            mHolder.matchTime.setTextColor(mHolder.timeColors);
        } else if(mPrimaryColor == null) {
            // This clears the red left on a recycled row by a cancelled match. When a primary
            // colour is set, the background was already repainted with it earlier in getView.
            mHolder.matchTime.setBackgroundColor(Color.TRANSPARENT);
        }

        if(mRowLayout == R.layout.row_program_overview) {
            // The type is shown exactly as the match reports it, with no mapping to a display
            // name.
            mHolder.mMatchType.setText(item.getType());
        }

        // The match is stored under the R.string.args key so that a click handler can read it from
        // the row.
        convertView.setTag(R.string.args, item);

        return convertView;
    }

    static class ViewHolder {
        TextView teamHome;
        TextView teamOut;
        TextView matchTime;
        TextView mMatchType;
        ColorStateList timeColors;
    }
}
