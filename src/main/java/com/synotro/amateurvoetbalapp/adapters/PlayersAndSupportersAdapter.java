/*
 * Renders one row per supporter with a name, a downloaded profile picture and, for entries that
 * carry attendance data, three status icons. Each icon is tinted in the club's primary colour when
 * its flag is set and grey otherwise. When a row is first inflated, the club colour is parsed from
 * JSON stored in SharedPreferences and kept in that row's ViewHolder, along with a greyed
 * placeholder drawable. Later binds reuse both, so a row keeps the colour that was stored when it
 * was created.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Supporter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayersAndSupportersAdapter extends ArrayAdapter<Supporter> {
	
	private ArrayList<Supporter> mItems;
	private Context mContext;
	private LayoutInflater mInflater; 
	private ViewHolder mHolder;
	private SharedPreferences mSettings;
	
	static class ViewHolder {
		ImageView profileImage;
		TextView name;
		String primaryColor;
		ImageView iconVoetbal;
		ImageView iconDrive;
		ImageView iconBandage;
		Drawable iconPlaceHolder;
	}
	
	public PlayersAndSupportersAdapter(Context context, ArrayList<Supporter> items) {

		super(context, 0, items);
		mItems = items;
		mContext = context;
		// Holds the club settings JSON read in getView under its own key.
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

			pConvertView = mInflater.inflate(R.layout.row_players, parent, false);
			mHolder.profileImage = (ImageView) pConvertView.findViewById(R.id.row_players_profile_image);
			mHolder.name = (TextView)pConvertView.findViewById(R.id.row_players_name);
			mHolder.iconVoetbal = (ImageView) pConvertView.findViewById(R.id.row_players_profile_icon_voetbal);
			mHolder.iconDrive = (ImageView) pConvertView.findViewById(R.id.row_players_icon_drive);
			mHolder.iconBandage = (ImageView) pConvertView.findViewById(R.id.row_players_profile_icon_bandage);
			// An empty or malformed stored string makes the JSONObject constructor throw
			// JSONException, which is caught, leaving primaryColor null for this row.
			JSONObject clubSettingsJSONObject;
			try {
				clubSettingsJSONObject = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
				ClubSettings clubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
				mHolder.primaryColor = clubSettings.getPrimaryAppColor();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//Load placeholder
			mHolder.iconPlaceHolder = mContext.getResources().getDrawable(R.drawable.icon_player);
			mHolder.iconPlaceHolder.setColorFilter(Color.GRAY, Mode.SRC_ATOP);
			
			pConvertView.setTag(mHolder); // set the current holder so it could
											// be reused
		} else {
			mHolder = (ViewHolder) pConvertView.getTag();
		}

		// pPosition must be below mItems.size(), as supplied by the list view.
		Supporter sup = mItems.get(pPosition);
		mHolder.name.setText(sup.getName());
		//Download image
		UrlImageViewHelper.setUrlDrawable(mHolder.profileImage, sup.getProfilePictureUrl(), mHolder.iconPlaceHolder);
		
		//Check attending status which should only be available for players
		if (sup.getAttendance() != null) {

			// A recycled row may have had its icons hidden
			mHolder.iconBandage.setVisibility(View.VISIBLE);
			// Visibility is reset because a recycled row may have belonged to an entry with no
			// attendance data.
			mHolder.iconVoetbal.setVisibility(View.VISIBLE);
			mHolder.iconDrive.setVisibility(View.VISIBLE);
			// Without stored club settings primaryColor stays null; a transparent tint then leaves
			// the icon in its own colour.
			int primaryColor = mHolder.primaryColor != null ? Color.parseColor(mHolder.primaryColor) : Color.TRANSPARENT;
		
			//Attending
			if (sup.getAttendance().isAttends()){
				// For example, attends true with a stored primary colour tints the football icon
				// in that colour, while attends false always tints it grey.
				mHolder.iconVoetbal.setColorFilter(primaryColor, Mode.SRC_ATOP);
			} else{
				mHolder.iconVoetbal.setColorFilter(Color.GRAY, Mode.SRC_ATOP);
			}
			
			//Driving
			if (sup.getAttendance().isDrives()){
				mHolder.iconDrive.setColorFilter(primaryColor, Mode.SRC_ATOP);
			} else{
				mHolder.iconDrive.setColorFilter(Color.GRAY, Mode.SRC_ATOP);
			}
			
			//Injured
			if (sup.getAttendance().isInjured()){
				mHolder.iconBandage.setColorFilter(primaryColor, Mode.SRC_ATOP);
			} else{
				mHolder.iconBandage.setColorFilter(Color.GRAY, Mode.SRC_ATOP);
			}
			
		} else {
			// Entries with no attendance data hide all three status icons.
			mHolder.iconBandage.setVisibility(View.GONE);
			mHolder.iconVoetbal.setVisibility(View.GONE);
			mHolder.iconDrive.setVisibility(View.GONE);
		}
		
		return pConvertView;
	}

}
