/*
 * Builds each row of a live match message list. A row layout is inflated only when no recycled
 * view is offered, and its child views are cached in a ViewHolder stored as the view's plain tag.
 * Each bind fills the header with the user and a reformatted post time, and shows either the media
 * image or the message text. For known event types it swaps the text for a localized event title
 * and an event icon. Colours from setColors reach only rows inflated after the call, so it has to
 * run before the list first draws rows.
 */
package com.synotro.amateurvoetbalapp.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class MessagesAdapter extends ArrayAdapter<Message> {
	
	/**
	 * Each constant is matched with a case-sensitive equals against Message.getType(); any other
	 * value, such as a plain chat message, takes the final else branch and keeps its text and
	 * profile picture.
	 */
	private static final String YELLOW_CARD = "YellowCard";
	private static final String RED_CARD = "RedCard";
	private static final String PENALTY = "Penalty";
	private static final String CORNER = "Corner";
	private static final String GOAL = "Goal";
	private static final String SUBSTITUTE = "Substitution";
	private static final String INJURY = "Injury";
	private static final String FREE_KICK = "FreeKick";

	private ArrayList<Message> mItems;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Reassigned at the start of every getView call, so it only describes the row being bound in
	 * the current call.
	 */
	private ViewHolder mHolder;
	private SharedPreferences mSettings;
	private Match mMatch;
	/**
	 * Both formats are built without a locale or time zone, so they use the device defaults; the
	 * 'om' literal is copied into the output text as is.
	 */
	private SimpleDateFormat mFromDateFormat, mToDateFormat;
	private int mPrimaryColor, mSecondaryColor;
	private String mClubName;
	private String mTeamName;

	/**
	 * Caches the findViewById lookups so a recycled row can be rebound without searching its view
	 * tree again.
	 */
	static class ViewHolder {
		TextView messageHeaderText;
		TextView message;
		ImageView userProfileImage;
		ImageView mediaImage;
		View leftLayout;
	}

	/**
	 * Resource id 0 is passed because getView inflates its own layout; the same items list is
	 * handed to ArrayAdapter, so adds and removes through the adapter are seen by mItems too.
	 */
	public MessagesAdapter(Context context, ArrayList<Message> items, Match match) {

		super(context, 0, items);
		mItems = items;
		mContext = context;
		mMatch = match;
		mSettings = context
				.getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mClubName = context.getString(R.string.app_name);
		mFromDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
		mToDateFormat = new SimpleDateFormat("dd MMM yyyy 'om' HH:mm");
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException on an unrecognised string. Until this is
	 * called both colours are 0, which is fully transparent.
	 */
	public void setColors(String primaryColor, String secondaryColor) {
		
		mPrimaryColor = Color.parseColor(primaryColor);
		mSecondaryColor = Color.parseColor(secondaryColor);
		
	}
	
	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup parent) {

		// We only inflate the view if it is null; if it's already been inflated
		// we can reuse and reset it
		if (pConvertView == null) {

			mHolder = new ViewHolder();

			pConvertView = mInflater
					.inflate(R.layout.row_chat_live_message, parent, false);
			mHolder.message = (TextView) pConvertView
					.findViewById(R.id.row_chat_live_textview_message);
			mHolder.messageHeaderText = (TextView) pConvertView
					.findViewById(R.id.row_chat_live_textview_message_header);
			mHolder.userProfileImage = (ImageView) pConvertView
					.findViewById(R.id.row_chat_live_imageview_user_profile_image);
			mHolder.mediaImage = (ImageView) pConvertView
					.findViewById(R.id.row_chat_live_imageview_media);

			mHolder.leftLayout = pConvertView
					.findViewById(R.id.row_chat_live_message_rl_left);
			// Colours are applied only here at inflation, so a recycled row keeps the colours it
			// was created with.
			mHolder.leftLayout.setBackgroundColor(mPrimaryColor);
			mHolder.messageHeaderText.setTextColor(mSecondaryColor);
			mHolder.messageHeaderText.setBackgroundColor(mPrimaryColor);
			mHolder.message.setBackgroundColor(Color.WHITE);

			pConvertView.setTag(mHolder); // set the current holder so it could
											// be reused
		} else {
			mHolder = (ViewHolder) pConvertView.getTag();
		}

		// pPosition must be below mItems.size(), as supplied by the list view.
		Message msg = mItems.get(pPosition);

		// manually create the timestamp in the correct format
		Date postDate = null;
		try {
			// On a parse failure the header shows the user alone.
			postDate = mFromDateFormat.parse(msg.getPostDate());
			// The header becomes "<user> - <time>", with the time re-rendered in the day, month,
			// year 'om' hour:minute pattern.
			mHolder.messageHeaderText.setText(msg.getUser() + " - " + mToDateFormat.format(postDate));
		} catch (ParseException e) {
			mHolder.messageHeaderText.setText(msg.getUser());
			e.printStackTrace();
		}
		
		// Set first as the default body; an event title further down may overwrite it.
		mHolder.message.setText(msg.getMessage());

		// Show the media image instead of the text if we have a media link
		if (msg.getMediaUrl() != null && !msg.getMediaUrl().equals("null")) {

			UrlImageViewHelper.setUrlDrawable(mHolder.mediaImage,
					msg.getMediaUrl(), R.drawable.ic_launcher);
			// Both visibilities are set in each branch because a recycled row may still carry the
			// opposite state from an earlier message.
			mHolder.mediaImage.setVisibility(View.VISIBLE);
			mHolder.message.setVisibility(View.GONE);

		} else if (msg.getMediaUrl() == null || msg.getMediaUrl().equals("null")) {
			mHolder.message.setVisibility(View.VISIBLE);
			mHolder.mediaImage.setVisibility(View.GONE);
		}
		
		//Check for type and alter display
		String type = msg.getType();
		// Stays null for unrecognised types, so the message text set above is kept.
		String messageTitle = null;
		// Every event branch sets a bundled icon and picks one of two strings: team name only when
		// the player name is null or "", otherwise player name and team name. For example, a Goal
		// with a player name uses messages_goal_player with both values.
		if (type.equals(YELLOW_CARD)) {
			mHolder.userProfileImage.setImageResource(R.drawable.icon_yellowcard);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_yellow_card, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_yellow_card_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else if (type.equals(RED_CARD)) {
			mHolder.userProfileImage.setImageResource(R.drawable.icon_redcard);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_red_card, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_red_card_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else if (type.equals(PENALTY)) {
			mHolder.userProfileImage.setImageResource(R.drawable.icon_penalty);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_penalty, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_penalty_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else if (type.equals(CORNER)) {
			mHolder.userProfileImage.setImageResource(R.drawable.icon_corner);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_corner, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_corner_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else if (type.equals(FREE_KICK)) {
			mHolder.userProfileImage.setImageResource(R.drawable.icon_freekick);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_free_kick, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_free_kick_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else if (type.equals(GOAL)) {
			mHolder.userProfileImage.setImageResource(R.drawable.goal);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_goal, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_goal_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else if (type.equals(SUBSTITUTE)) {
			mHolder.userProfileImage.setImageResource(R.drawable.icon_substitue);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_substitute, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_substitute_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else if (type.equals(INJURY)) {
			mHolder.userProfileImage.setImageResource(R.drawable.icon_injury);
			if (StringUtils.isEmpty(msg.getPlayerName())) {
				messageTitle = mContext.getResources().getString(R.string.messages_injury, msg.getTeamName());
			} else {
				messageTitle = mContext.getResources().getString(R.string.messages_injury_player, msg.getPlayerName(), msg.getTeamName());
			}
		} else {
			// Only non-event messages load the sender's picture from its URL, with icon_player
			// shown as the placeholder until it arrives.
			UrlImageViewHelper.setUrlDrawable(mHolder.userProfileImage,
					msg.getUserProfilePicture(), R.drawable.icon_player);
		}
		
		if (!StringUtils.isEmpty(messageTitle)) {
			
			// Check if the player number is used
			String playerName = msg.getPlayerName();
			if (!StringUtils.isEmpty(playerName)) {

				// When the player name starts with a digit, the title gets the global_number_title
				// text and a space in front. For example, a player name of "7" gives "<number
				// title> <goal title>".
				Character firstChar = playerName.charAt(0);
				if (Character.isDigit(firstChar)) {

					messageTitle = mContext.getResources().getString(R.string.global_number_title) + " " + messageTitle;

				}

			}
			
			mHolder.message.setText(messageTitle);
		}

		// Stored under the R.string.args key, so it sits alongside the plain tag that holds the
		// ViewHolder, and the bound Message can be read back from the row view.
		pConvertView.setTag(R.string.args, msg);

		return pConvertView;
	}
}
