/*
 * A fragment that records one match event in three steps held by a ViewFlipper: pick an event
 * type, pick one of the two teams, then type a player name and send. Each list click stores part
 * of the event (mServerType and mType from the event list, mTeamName from the team list) and flips
 * forward. The home button flips back one page, or closes the activity on the first page. The send
 * action shows only on the third page and posts the collected values through ApiMessage.
 * onRequestComplete then closes the activity or shows the send action again, and onActivityCreated
 * reads mMatchItem, so the fragment needs the match argument that newInstance stores.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.adapters.StatListAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatFragment extends Fragment
        implements ApiRequest.Callback {

    private Button mSendButton;
    private ListView mStatList, mTeamList;
    private EditText mPlayerNameEditText;

    private TextView mTeamTextView;

    /**
     * String resource id of the chosen event, 0 until an event row is clicked; the team click maps
     * it to the player prompt text.
     */
    private int mType = 0;
    /**
     * Event code sent to the server, taken from the clicked row position plus one.
     */
    private int mServerType = 0;

    private ViewFlipper mViewFlipper;
    private TextView mPlayerTextView;
    private Match mMatchItem;
    private String mUserUid;
    /**
     * Told after every finished request, whether or not it worked.
     */
    private UpdateData mUpdateListener;
    /**
     * Raw team name from the match; on send, the own team gets the club name put in front of it.
     */
    private String mTeamName;

    private ClubSettings mClubSettings;
    private Button mBackButton;
    /**
     * Read by onCreateOptionsMenu; true only while the player page is shown and no request is
     * waiting.
     */
    private boolean mShowMenu = false;

    /**
     * The keys "item" and "userUid" must match the ones onCreate reads back.
     */
    public static StatFragment newInstance(Match matchItem, String userUid) {
        StatFragment fragment = new StatFragment();
        Bundle args = new Bundle();
        args.putSerializable("item", matchItem);
        args.putString("userUid", userUid);

        fragment.setArguments(args);
        return fragment;
    }
    public StatFragment() {
        // Required empty public constructor
    }
    /**
     * outToLeft and inFromRight slide forward, outRight and inLeft slide back; all four are loaded
     * in bindResources.
     */
    private Animation outToLeft;
    private Animation inFromRight;
    private Animation outRight;
    private Animation inLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment gets neither onCreateOptionsMenu nor the home and send clicks
        // in onOptionsItemSelected.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mMatchItem = (Match) getArguments().getSerializable("item");
            mUserUid = getArguments().getString("userUid");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_stat_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindResources finds its views through getView(), so it runs here, once the layout has
        // been inflated.
        bindResources();

        // The first page's title is "Sluiten"; moving forward sets "Terug", and going back to the
        // first page sets "Sluiten" again.
        getActivity().setTitle("Sluiten");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Most icons are tinted gray; the yellow and red card icons keep their own colors.
        Drawable goalDrawable = getResources().getDrawable(R.drawable.color_goal);
        goalDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);


        Drawable cornerDrawable = getResources().getDrawable(R.drawable.color_icon_corner);
        cornerDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        Drawable yellowCardDrawable = getResources().getDrawable(R.drawable.color_icon_yellowcard);
        Drawable redCardDrawable = getResources().getDrawable(R.drawable.color_icon_redcard);
        Drawable substituteDrawable = getResources().getDrawable(R.drawable.color_icon_substitue);
        substituteDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        Drawable injuryDrawable = getResources().getDrawable(R.drawable.color_icon_injury);
        injuryDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        Drawable freeKickDrawable = getResources().getDrawable(R.drawable.color_icon_freekick);
        freeKickDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        Drawable penaltyDrawable =  getResources().getDrawable(R.drawable.color_icon_penalty);
        penaltyDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

        // The drawables pair with the R.array.state_array entries by position, and that position
        // plus one becomes the server code, so reordering either array changes what is sent.
        Drawable[] drawables = new Drawable[] {goalDrawable, yellowCardDrawable, redCardDrawable, substituteDrawable, injuryDrawable, cornerDrawable, freeKickDrawable, penaltyDrawable};

        StatListAdapter adapter = new StatListAdapter(getActivity(), getResources().getStringArray(R.array.state_array), drawables);
        mStatList.setAdapter(adapter);

        // Row 0 is the own team, shown with the app name in front; row 1 is the opponent. The team
        // click handler depends on these positions.
        String[] teams = new String[] {getString(R.string.app_name) + " " + mMatchItem.getTeamName(), mMatchItem.getOpponentTeamName()};

        ArrayAdapter teamAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, teams);
        mTeamList.setAdapter(teamAdapter);


        bindListeners();

        Utils.SendAnalyticsScreen(getActivity(), this);

    }

    private void bindResources() {
        mStatList = (ListView) getView().findViewById(R.id.fragment_stat_dialog_list_stat);
        mViewFlipper = (ViewFlipper) getView().findViewById(R.id.fragment_stat_dialaog_viewflipper);
        mTeamList = (ListView) getView().findViewById(R.id.fragment_stat_list_team);

        outToLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.out_left);
        inFromRight = AnimationUtils.loadAnimation(getActivity(), R.anim.in_right);

        mPlayerNameEditText = (EditText) getView().findViewById(R.id.fragment_stat_dialog_edit);

        mViewFlipper.setOutAnimation(outToLeft);
        mViewFlipper.setInAnimation(inFromRight);

        // The back animations are only put on the flipper in showPrevious.
        outRight = AnimationUtils.loadAnimation(getActivity(), R.anim.v_out_right);
        inLeft = AnimationUtils.loadAnimation(getActivity(), R.anim.v_in_left);

        mTeamTextView = (TextView) getView().findViewById(R.id.stat_selector_text_team);
        mPlayerTextView = (TextView) getView().findViewById(R.id.fragment_stat_textview_player);

    }

    private void bindListeners() {

        mStatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, clicking the third row (i = 2) sends "3" as the stat type.
                mServerType = i+1;
                showNext();
                getActivity().setTitle("Terug");

                // Each row view must carry a String tag under the R.string.args key. If the tag
                // matches no title, mType and the team title keep their earlier values.
                String tag = (String) view.getTag(R.string.args);
                if (tag.equals(getString(R.string.global_goal_title))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_goal_title);
                    mType = R.string.global_goal_title;
                } else if (tag.equals(getString(R.string.global_penalty))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_penalty_title);
                    mType = R.string.global_penalty;
                } else if (tag.equals(getString(R.string.global_yellow_card))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_yellow_card_title);
                    mType = R.string.global_yellow_card;
                } else if (tag.equals(getString(R.string.global_red_card))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_red_card_title);
                    mType = R.string.global_red_card;
                } else if (tag.equals(getString(R.string.global_substitute))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_substitute_title);
                    mType = R.string.global_substitute;
                } else if (tag.equals(getString(R.string.global_injury))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_injury_title);
                    mType = R.string.global_injury;
                } else if (tag.equals(getString(R.string.global_corner))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_corner_title);
                    mType = R.string.global_corner;
                } else if (tag.equals(getString(R.string.global_free_kick))) {
                    mTeamTextView.setText(R.string.fragment_stat_team_dialog_free_kick_title);
                    mType = R.string.global_free_kick;
                }
            }
        });

        mTeamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // The own team is stored without any prefix here; the club name is added only when
                // sending.
                if (i == 0) {
                    mTeamName = mMatchItem.getTeamName();
                } else if (i == 1) {
                    mTeamName = mMatchItem.getOpponentTeamName();
                }

                showNext();
                getActivity().setTitle("Terug");

                // If mType matched none of the events, for instance when it is still 0, text stays
                // null and the prompt is shown empty.
                String text = null;
                if (mType == R.string.global_goal_title) {
                    text = getString(R.string.fragment_stat_player_dialog_goal);
                } else if (mType == R.string.global_penalty) {
                    text = getString(R.string.fragment_stat_player_dialog_penalty);
                } else if (mType == R.string.global_yellow_card) {
                    text = getString(R.string.fragment_stat_player_dialog_yellow_card);
                } else if (mType == R.string.global_red_card) {
                    text = getString(R.string.fragment_stat_player_dialog_red_card);
                } else if (mType == R.string.global_substitute) {
                    text = getString(R.string.fragment_stat_player_dialog_substitute);
                } else if (mType == R.string.global_injury) {
                    text = getString(R.string.fragment_stat_player_dialog_injury);
                } else if (mType == R.string.global_corner) {
                    text = getString(R.string.fragment_stat_player_dialog_corner);
                } else if (mType == R.string.global_free_kick) {
                    text = getString(R.string.fragment_stat_player_dialog_free_kick);
                }

                mPlayerTextView.setText(text);

                // Focusing the field and opening the keyboard lets the user type the name at once.
                mPlayerNameEditText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mPlayerNameEditText, InputMethodManager.SHOW_IMPLICIT);

                // invalidateOptionsMenu makes the menu rebuild, and onCreateOptionsMenu then reads
                // mShowMenu to show the send item.
                mShowMenu = true;
                getActivity().invalidateOptionsMenu();


            }
        });
    }

    /**
     * Clearing and setting the forward animations again is needed because showPrevious leaves the
     * back animations on the flipper.
     */
    private void showNext() {
        mViewFlipper.setInAnimation(null);
        mViewFlipper.setOutAnimation(null);
        mViewFlipper.setOutAnimation(outToLeft);
        mViewFlipper.setInAnimation(inFromRight);
        mViewFlipper.showNext();
    }
    private void showPrevious() {
        mViewFlipper.setInAnimation(null);
        mViewFlipper.setOutAnimation(null);
        mViewFlipper.setInAnimation(inLeft);
        mViewFlipper.setOutAnimation(outRight);
        mViewFlipper.showPrevious();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stat, menu);
        MenuItem menuItem = menu.findItem(R.id.action_stat_send);
        // Visibility follows mShowMenu each time the menu is rebuilt after invalidateOptionsMenu.
        menuItem.setVisible(mShowMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            // Page 0 closes the activity. Page 1 returns to the event list and sets the title
            // back. Page 2 hides the keyboard and the send item, then returns to the team list,
            // whose title stays "Terug".
            switch (mViewFlipper.getDisplayedChild()) {
                case 0:
                    getActivity().finish();
                    break;
                case 1:
                    getActivity().setTitle("Sluiten");
                    showPrevious();
                    break;
                case 2:
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.hideSoftInputFromWindow(mPlayerNameEditText.getWindowToken(), 0);

                    mShowMenu = false;
                    getActivity().invalidateOptionsMenu();

                    showPrevious();
                    break;
                default:
                    getActivity().finish();
                    break;
            }
            return true;
        } else if (id == R.id.action_stat_send) {

            // Hiding the send item stops a second send while this request is waiting;
            // onRequestComplete shows it again if no response comes back.
            mShowMenu = false;
            getActivity().invalidateOptionsMenu();

            getActivity().setProgressBarIndeterminateVisibility(true);

            ApiMessage apiMessage = new ApiMessage(getString(R.string.base_url));
            apiMessage.addCallback(StatFragment.this);
            // Only the own team is prefixed. With a club name of "A" and a team name of "B",
            // mTeamName becomes "A B". After that it no longer equals the raw team name, so
            // sending again after a failure does not add the prefix twice.
            if (mMatchItem.getTeamName().equals(mTeamName)) {
                try {
                    // These preference file and key names must match exactly where the club
                    // settings are written.
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
                    // When no settings are stored, parsing the empty default throws JSONException;
                    // it is caught, and the team name is sent without the club prefix.
                    JSONObject settingsJSONObject = new JSONObject(sharedPreferences.getString("com.synotro.amateurvoetballapp.club.settings", ""));
                    mClubSettings = ClubSettings.fromJSON(settingsJSONObject);

                    mTeamName = mClubSettings.getName() + " " + mTeamName;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The player name is sent as typed and may be empty; the stat type goes as its decimal
            // string.
            apiMessage.postMessageWithStat(getString(R.string.public_api_key), mMatchItem.getUid(), mUserUid,
                    mTeamName, mPlayerNameEditText.getText().toString(), String.valueOf(mServerType));

        }

        // The send branch also reaches this point and returns false; only the home branch returns
        // true.
        return false;
    }

    /**
     * The listener is kept in a field and called after each request, so it should be set before
     * the send action can be used.
     */
    public void setUpdateListener(UpdateData updateListener) {
        mUpdateListener = updateListener;
    }

    /**
     * Callback that onRequestComplete runs once a stat request has finished, whether it worked or
     * not.
     */
    public interface UpdateData {
        void update();
    }

    @Override
    public void onRequestComplete(Response response) {
        // The user may have closed the screen while the stat was sent.
        if (getActivity() == null)
            return;
        // The progress indicator is turned off whether or not the request worked. The activity is
        // closed only when a response arrived; otherwise the send action shows again for a retry.
        getActivity().setProgressBarIndeterminateVisibility(false);

        if (response != null) {
            getActivity().finish();
        } else {
            mShowMenu = true;
            getActivity().invalidateOptionsMenu();
        }

        // The listener runs on success and on failure alike, after finish() has been asked for
        // when a response arrived.
        if (mUpdateListener != null) {
            mUpdateListener.update();
        }

    }
}
