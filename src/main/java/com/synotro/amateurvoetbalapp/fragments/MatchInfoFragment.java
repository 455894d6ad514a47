/*
 * Shows the details of one match, passed in as a serialized "item" argument, and lets the stored
 * user set attendance, injury and driving switches that are posted to the server; it also opens
 * the live chat, but only on match day. onViewCreated first binds the views and reads the user,
 * the club colours and the user's team from shared preferences. onActivityCreated then fills in
 * the match fields and requests the team's players and supporters. The reply fills the list and
 * then the availability switches. Each switch change posts all three values and reloads the list.
 * These steps share their state through fields: the match, the user, the player list and the club
 * settings.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.activities.LoginActivity;
import com.synotro.amateurvoetbalapp.adapters.PlayersAndSupportersAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.Supporter;
import com.synotro.amateurvoetbalapp.api.model.Team;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiMatch;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.api.parse.TeamParser;
import com.synotro.amateurvoetbalapp.net.dao.TeamDAO;
import com.synotro.amateurvoetbalapp.net.interfaces.ResponseHandler;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;
import com.synotro.amateurvoetbalapp.utils.views.ListViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment responsible for displaying Detailed match information
 */

public class MatchInfoFragment extends Fragment {

    /**
     * Opens the live chat. It gets the club colours in bindResources, and bindListeners greys it
     * out and disables it for a cancelled match.
     */
    private Button mChatLive;

    /**
     * Holds the availability switches; initAvailabilityData moves it to child 1 once the switches
     * are set.
     */
    private ViewFlipper mAvailabilityViewFlipper;
    private TextView mAttendanceHeader;
    /**
     * Each of these three switches posts the current state of all three through attendMatch, not
     * just its own.
     */
    private Switch mAttends;
    private Switch mDrive;
    private Switch mInjured;

    /**
     * The latest players-and-supporters reply. Each reload replaces it, and initPlayerData sorts
     * it by name.
     */
    private ArrayList<Supporter> mPlayers;
    private ListView mPlayersListView;
    /**
     * The user's own team, parsed from preferences. onActivityCreated compares its uid with the
     * match's team uid to decide whether the availability block is shown.
     */
    private Team mMyTeam;
    private ViewFlipper mPlayersViewFlipper;
    private TextView mPlayersHeader;
    private TextView mPlayerText;

    /**
     * The "constants" preferences file, opened in bindResources. The chat click reads the user
     * from it again at click time.
     */
    private SharedPreferences mSettings;
    /**
     * The stored user, read with Gson when the views are bound. Gson gives null when nothing is
     * stored, and then the switches are not preset from the list.
     */
    private User mUser;

    /**
     * The instance shared through newInstance; onDestroy clears it.
     */
    private static MatchInfoFragment mMatchInfoFragment;
    /**
     * The match read from the "item" argument in onCreate. The setup, chat and attendance code all
     * dereference it.
     */
    private Match mMatchItem;

    private TextView mTitle;
    private TextView mMatchType;
    private TextView mMatchDate;
    private TextView mStartTime;
    private TextView mGatherDate;
    private TextView mPitch;
    private TextView mReferee;
    private TextView mAccommodation;
    private TextView mNotes;
    private TextView mNotesFromCoach;
    private TextView mInformationHeader;

    /**
     * Parsed in bindResources and null when the JSON is missing or bad. Every colour call checks
     * it first.
     */
    private ClubSettings mClubSettings;

    // Returns the shared fragment instance with the given arguments
    public static MatchInfoFragment newInstance(Bundle bundle) {
        // One static instance is reused for every match until it is destroyed. Only its arguments
        // are replaced, so onCreate reads the latest "item" only when the fragment is created
        // again.
        if (mMatchInfoFragment == null) {
            mMatchInfoFragment = new MatchInfoFragment();
        }
        mMatchInfoFragment.setArguments(bundle);
        return mMatchInfoFragment;
    }

    // Constructor
    public MatchInfoFragment() {
        // A retained instance survives activity recreation without onCreate running again, so
        // mMatchItem is kept. The views are still inflated and bound anew through onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mMatchItem stays null. The try block in onActivityCreated then
            // catches the failure, and no match data is shown.
            mMatchItem = (Match) getArguments().getSerializable("item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_match_info, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindResources must run first, because the listeners and the cancelled-match styling use
        // mChatLive and mClubSettings, which it assigns.
        bindResources();
        bindListeners();
    }

    private void bindListeners(){

        mChatLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Parses the match start date as date, 'T', time and a numeric zone offset, the
                // same pattern initMatchData uses.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
                // Used only to compare calendar days. The match start and the current time are
                // both formatted in the device's default zone and compared as strings, so any two
                // times on the same local day count as equal.
                SimpleDateFormat outputFormat =  new SimpleDateFormat("dd-MM-yyyy");

                Gson gson = new Gson();
                // Reads the user again at click time rather than using mUser, so a user stored
                // after the screen was bound is seen.
                User u = gson.fromJson(mSettings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);

                // A null user means no login is stored. The dialog offers to go to the login
                // screen, and choosing no just closes it.
                if(u == null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);

                    builder.setPositiveButton(getString(R.string.global_yes_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The seven values kept across the reset are copied into locals first,
                            // because clear() wipes them. Every other key, including the stored
                            // user and the user's team, stays removed.
                            SharedPreferences preferences = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
                            String deviceId = preferences.getString("com.synotro.amateurvoetbalapp.device", "");
                            String registrationId = preferences.getString("com.synotro.amateurvoetbalapp.device.regid", "");
                            String sessionToken = preferences.getString("com.synotro.amateurvoetbalapp.session", "");
                            boolean didRegisterDevice = preferences.getBoolean("com.synotro.amateurvoetbalapp.device.registered", false);
                            String club = preferences.getString("com.synotro.amateurvoetballapp.club.settings", "");
                            String uniqueIdentifier = preferences.getString("com.synotro.amateurvoetbalapp.unique_identifier", "");
                            String pushToken = preferences.getString("com.synotro.amateurvoetbalapp.push_token", "");
                            // Clearing must come before the writes that follow; each value is then
                            // written back with its own commit.
                            preferences.edit().clear().commit();
                            preferences.edit().putString("com.synotro.amateurvoetballapp.club.settings", club).commit();
                            preferences.edit().putString("com.synotro.amateurvoetbalapp.device", deviceId).commit();
                            preferences.edit().putString("com.synotro.amateurvoetbalapp.device.regid", registrationId).commit();
                            preferences.edit().putString("com.synotro.amateurvoetbalapp.session", sessionToken).commit();
                            preferences.edit().putBoolean("com.synotro.amateurvoetbalapp.device.registered", didRegisterDevice).commit();
                            preferences.edit().putString("com.synotro.amateurvoetbalapp.unique_identifier", uniqueIdentifier).commit();
                            preferences.edit().putString("com.synotro.amateurvoetbalapp.push_token", pushToken).commit();
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            // CLEAR_TOP drops the activities above an existing login screen. The
                            // host activity then finishes with RESULT_CANCELED.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();


                        }
                    }).setNegativeButton(getString(R.string.global_no_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setMessage(getString(R.string.continued_without_login_error_message))
                            .setTitle(getString(R.string.continued_without_login_error_title))
                            .show();

                } else {
                    try {
                        // A start date that does not parse throws ParseException, which the catch
                        // below only prints, so the click shows nothing.
                        Date date = sdf.parse(mMatchItem.getStartDate());
                        if (outputFormat.format(date).equals(outputFormat.format(new Date()))) {
                            // The live chat is only available on the day of the match
                            Intent intent = new Intent(getActivity(), ChatLiveActivity.class);
                            // The chat screen gets the whole match plus showButtons set to true.
                            intent.putExtra("item", mMatchItem);
                            intent.putExtra("showButtons", true);
                            startActivity(intent);
                        } else {
                            // Gives the day number and the full month name in the default locale;
                            // this text is inserted into the dialog message.
                            SimpleDateFormat eventDateFormat = new SimpleDateFormat("d MMMM");
                            String eventNiceDate = eventDateFormat.format(date);

                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK);
                            builder.setTitle(getResources().getString(R.string.fragment_chat_live_action_bar_title))
                                    .setMessage(getResources().getString(R.string.fragment_match_info_live_match_chat_dialog_message, eventNiceDate))
                                    .setNegativeButton(getResources().getString(R.string.global_okay_title), null)
                                    .show();

                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A cancelled match disables the chat button and greys it out; its text colour comes from
        // mClubSettings when bindResources could load them.
        if(mMatchItem!= null && mMatchItem.isCanceled()){
            mChatLive.setBackgroundColor(Color.GRAY);
            mChatLive.setEnabled(false);
            if (mClubSettings != null)
                mChatLive.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mChatLive.setText(getString(R.string.fragment_match_info_match_is_cancelled));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any exception here, including a null match or an unparsable start date, skips the
            // rest of the block. In that case players are not loaded and the availability block
            // stays visible.
            initMatchData();
            getPlayerData();

            // The availability block is kept only for a match of the user's own team. mMyTeam
            // stays unset when the club settings fail to parse, because its parse comes after
            // theirs in the same try block.
            if(mMyTeam == null || !mMyTeam.getUid().equals(mMatchItem.getTeamUid())){
                mAvailabilityViewFlipper.setVisibility(View.GONE);
                mAttendanceHeader.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Send a screen analytic
        Utils.SendAnalyticsScreen(getActivity(), this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next match gets a new instance, so the static field no longer holds the views of
        // the closed screen.
        if (mMatchInfoFragment == this)
            mMatchInfoFragment = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    // GUI Binding

    // Bind the GUI to this fragment
    private void bindResources() {

        // getView() is not null here because this is called from onViewCreated.
        mTitle = (TextView) getView().findViewById(R.id.fragment_match_info_match_title);
        mChatLive = (Button) getView().findViewById(R.id.fragment_match_info_button_chat_live);

        mMatchType = (TextView) getView().findViewById(R.id.fragment_match_info_textview_match_type);
        mMatchDate = (TextView) getView().findViewById(R.id.fragment_match_info_textview_date);
        mStartTime = (TextView) getView().findViewById(R.id.fragment_match_info_textview_start_time);
        mGatherDate = (TextView) getView().findViewById(R.id.fragment_match_info_textview_gathering_time);
        mPitch = (TextView) getView().findViewById(R.id.fragment_match_info_textview_pitch);
        mReferee = (TextView) getView().findViewById(R.id.fragment_match_info_textview_referee);
        mAccommodation = (TextView) getView().findViewById(R.id.fragment_match_info_textview_accomodation);
        mNotes = (TextView) getView().findViewById(R.id.fragment_match_info_textview_notes);
        mNotesFromCoach = (TextView)getView().findViewById(R.id.fragment_match_info_textview_notes_coach);

        mPlayerText = (TextView)getView().findViewById(R.id.fragment_match_info_textview_header_players);
        mAttends = (Switch)getView().findViewById(R.id.fragment_match_info_switch_present);
        mDrive = (Switch)getView().findViewById(R.id.fragment_match_info_switch_drive);
        mInjured = (Switch)getView().findViewById(R.id.fragment_match_info_switch_injured);
        mPlayersListView = (ListView)getView().findViewById(R.id.fragment_match_info_list_players);
        mAvailabilityViewFlipper = (ViewFlipper) getView().findViewById(R.id.fragment_match_info_viewflipper_availability);
        mPlayersViewFlipper = (ViewFlipper) getView().findViewById(R.id.fragment_match_info_viewflipper_players);

        // The same preferences file that the chat dialog's login reset clears and rewrites.
        mSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE );
        Gson gson = new Gson();
        mUser = gson.fromJson(mSettings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);

        mClubSettings = null;
        try {
            // If the club settings are missing, the empty string fails to parse and mClubSettings
            // stays null, so the colour calls below are skipped and the default colours stay.
            JSONObject json = new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(json);
            // Reached only if the club settings parsed. Otherwise mMyTeam keeps its previous
            // value, which is null the first time.
            mMyTeam = new TeamParser().getItem(new JSONObject(mSettings.getString("com.synotro.amateurvoetballapp.my.team", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mInformationHeader = (TextView)getView().findViewById(R.id.fragment_match_info_textview_header_info);
        if (mClubSettings != null)
            mInformationHeader.setBackgroundColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
        mPlayersHeader = (TextView)getView().findViewById(R.id.fragment_match_info_textview_header_players);
        if (mClubSettings != null)
            mPlayersHeader.setBackgroundColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
        mAttendanceHeader = (TextView)getView().findViewById(R.id.fragment_match_info_textview_header_attendance);
        if (mClubSettings != null)
            mAttendanceHeader.setBackgroundColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));

        AdSwitcherView adSwitcherView = ((AdSwitcherView)getView().findViewById(R.id.adview));
        // Tells the ad view which screen it is on.
        adSwitcherView.setViewType("match_details");

        if (mClubSettings != null) {
            // Secondary colour as background and primary as text. For a cancelled match
            // bindListeners later replaces the background with grey and the text with the
            // secondary colour.
            mChatLive.setBackgroundColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mChatLive.setTextColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));
        }

    }


    // Methods for initiating data

    private void initMatchData() throws ParseException, NullPointerException {

        String title = null;

        // Location 0 puts the own team first and 1 puts the opponent first; for example, location
        // 1 gives "Opponent - <app name> <team name>". Any other value leaves title null, so the
        // title view shows no text.
        if(mMatchItem.getLocation() == 0){
            title = getString(R.string.app_name) + " " + mMatchItem.getTeamName() + " - " + mMatchItem.getOpponentTeamName();
        } else if (mMatchItem.getLocation() == 1){
            title = mMatchItem.getOpponentTeamName() + " - " + getString(R.string.app_name) + " " + mMatchItem.getTeamName();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
        SimpleDateFormat outputFormat =  new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat startTimeFormat =  new SimpleDateFormat("HH:mm");

        mTitle.setText(title);

        // Check type of match to choose correct string
        if(mMatchItem.getType().equals(getString(R.string.match_type_competition))){
            mMatchType.setText(getString(R.string.match_type_competition_name));
        } else if(mMatchItem.getType().equals(getString(R.string.match_type_cup))){
            mMatchType.setText(getString(R.string.match_type_cup_name));
        } else if(mMatchItem.getType().equals(getString(R.string.match_type_friendly))){
            mMatchType.setText(getString(R.string.match_type_friendly_name));
        } else {
            mMatchType.setText(getString(R.string.match_type_other_name));
        }


        // A failure here propagates to onActivityCreated, so the players are not requested.
        Date startDate = sdf.parse(mMatchItem.getStartDate());
        mMatchDate.setText(outputFormat.format(startDate));

        // A match without (or with an unparsable) assemble date leaves the gathering time empty
        // and still loads the players.
        try {
            Date gatherDate = sdf.parse(mMatchItem.getAssembleDate());
            mGatherDate.setText(startTimeFormat.format(gatherDate));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        // The start time is shown as a 24-hour HH:mm in the device's default time zone.
        mStartTime.setText(startTimeFormat.format(startDate));
        mPitch.setText(mMatchItem.getPitch());
        mReferee.setText(mMatchItem.getRefereeName());
        mAccommodation.setText(mMatchItem.getAccommodation());
        mNotes.setText(mMatchItem.getComments());
        mNotesFromCoach.setText(mMatchItem.getTeamLeadComments());
    }

    private void initAvailabilityData(){

        // The listeners are removed before setChecked, because the presets would otherwise call
        // attendMatch. That would post to the server and reload, which would preset the switches
        // again, endlessly.
        mAttends.setOnCheckedChangeListener(null);
        mInjured.setOnCheckedChangeListener(null);
        mDrive.setOnCheckedChangeListener(null);

        if(mUser != null){

            // If the user's uid appears more than once, the last entry wins. If it is absent, the
            // switches keep their current state.
            for(Supporter p : mPlayers){

                if(p.getUid().equals(mUser.getUid())){
                    mAttends.setChecked(p.getAttendance().isAttends());
                    mInjured.setChecked(p.getAttendance().isInjured());
                    mDrive.setChecked(p.getAttendance().isDrives());
                }

            }

        }

        mAttends.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                attendMatch();
            }
        });

        mInjured.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                attendMatch();
            }
        });

        mDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                attendMatch();
            }
        });

        // Shown on every call, even when mUser is null and nothing was preset.
        mAvailabilityViewFlipper.setDisplayedChild(1);

    }

    private void getPlayerData() {

        // Request API for players and supporters
        TeamDAO dao = new TeamDAO(getActivity());
        // Sends the public API key, the team uid and the match uid. The reply can arrive after the
        // view is gone, which initPlayerData checks through getView().
        dao.getSupportersAndFollowersForTeam(getString(R.string.public_api_key), mMatchItem.getTeamUid(), mMatchItem.getUid(), new ResponseHandler<ArrayList<Supporter>>(){

            @Override
            public void responseReceived(ArrayList<Supporter> item) {
                super.responseReceived(item);
                mPlayers = item;
                initPlayerData();
            }
        });


    }

    private void initPlayerData(){

        // An empty reply, or a reply with no view, takes the else branch, which hides the player
        // header and the list.
        if(getView() != null && mPlayers.size() > 0){

            PlayersAndSupportersAdapter playersAdapter = new PlayersAndSupportersAdapter
                    (getActivity(), mPlayers);

            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones;
            // for example, "Zoe" comes before "anna".
            Collections.sort(mPlayers, new Comparator<Supporter>() {
                @Override
                public int compare(Supporter supporter, Supporter supporter2) {
                    return supporter.getName().compareTo(supporter2.getName());
                }
            });

            mPlayersListView.setAdapter(playersAdapter);

            ListViewUtils.setListViewHeightBasedOnChildren(mPlayersListView);
            // Shows child 1 only after the adapter is set.
            mPlayersViewFlipper.setDisplayedChild(1);
        } else {
            mPlayerText.setVisibility(View.GONE);
            mPlayersListView.setVisibility(View.GONE);
            // Make sure the flipper is on content
            mPlayersViewFlipper.setDisplayedChild(1);
        }
        // Init the check boxes and mAvailabilityViewFlipper
        initAvailabilityData();
    }

    private void attendMatch(){

        // Each post uses a new ApiMatch with its own callback.
        ApiMatch apiMatch = new ApiMatch(getString(R.string.base_url));
        apiMatch.addCallback(new ApiRequest.Callback() {
            @Override
            public void onRequestComplete(Response response) {
                // Reloading the list after each post runs initPlayerData and then
                // initAvailabilityData again, so the switches always end up showing what the
                // server sent back. A screen left meanwhile reloads nothing; a new one loads the
                // players in onActivityCreated.
                if (isAdded())
                    getPlayerData();
            }
        });
        // All three switch states are sent together, whichever one changed, for the stored user
        // and this match.
        apiMatch.attendToMatch(getString(R.string.public_api_key), mUser.getUid(), mMatchItem.getUid(), mDrive.isChecked(), mInjured.isChecked(), mAttends.isChecked());

    }


}
