/*
 * Lets the signed-in user write a chat message for a match and post it. Colors, the match uid and
 * the user uid come from the arguments newInstance builds, while the user shown and the club
 * settings are read from shared preferences in onCreate. onViewCreated binds the views and paints
 * the background; onActivityCreated then attaches the text watcher, colors the header and fills it
 * with the user's name and the current time. The send action posts the text through ApiMessage
 * once, and onRequestComplete reports the outcome, opens the live chat on success and closes the
 * hosting activity.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.ChatLiveActivity;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.base.BaseFragment;
import com.synotro.amateurvoetbalapp.utils.Utils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageFragment extends BaseFragment implements TextWatcher, ApiRequest.Callback {

    private static final int MAX_CHARS = 200;
    private static final String ARG_PRIMARY_COLOR = "param1";
    private static final String ARG_SECONDARY_COLOR = "param2";
    private static final String ARG_MATCH_UID = "param3";
    private static final String ARG_USER_UID = "param4";
    private static final String ARG_USER = "param5";

    private TextView mHeaderTextView;
    private TextView mCounterTextView;
    private ImageView mProfilePicture;
    private EditText mMessageContentEditText;
    private int mCurrentAllowedChars = MAX_CHARS;
    private SharedPreferences mPrefs;

    private String mPrimaryColor;
    private String mSecondaryColor;
    private String mMatchUid;
    private String mUserUid;
    private Match mMatch;
    private User mUser;
    private ClubSettings mClubSettings;
    /**
     * Set on the first send tap and never cleared in this class, so later taps do nothing once a
     * request has started.
     */
    private boolean mMessageSent = false;

    /**
     * user must be non-null because its uid is read here; the match is stored under the key item,
     * which onCreate and the chat intent both use.
     */
    public static PostMessageFragment newInstance(String primaryColor, String secondaryColor,
                                                  String matchUid, User user, Match match) {
        PostMessageFragment fragment = new PostMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRIMARY_COLOR, primaryColor);       // Send club's primary color
        args.putString(ARG_SECONDARY_COLOR, secondaryColor);   // Send club's secondary color
        args.putString(ARG_MATCH_UID, matchUid);               // Send match's uid
        args.putString(ARG_USER_UID, user.getUid());           // Send user's uid
        args.putSerializable("item", match);                   // Send match
        args.putSerializable(ARG_USER, user);             // Send user
        fragment.setArguments(args);
        return fragment;
    }

    public PostMessageFragment() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPrimaryColor = getArguments().getString(ARG_PRIMARY_COLOR);
            mSecondaryColor = getArguments().getString(ARG_SECONDARY_COLOR);
            mMatchUid = getArguments().getString(ARG_MATCH_UID);
            mUserUid = getArguments().getString(ARG_USER_UID);
            // Preferences, the user and club settings are loaded only when arguments exist, so
            // mUser stays null otherwise.
            mPrefs = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
            mUser = new Gson().fromJson(mPrefs.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);
            try {
                JSONObject clubSettingsJSONObject = new JSONObject(mPrefs.getString("com.synotro.amateurvoetballapp.club.settings", ""));
                // On a parse failure the exception is printed and mClubSettings stays null.
                mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mMatch = (Match) getArguments().getSerializable("item");
        }

        // Needed so the send action in the options menu is delivered to onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_message_send:
                if(!mMessageSent) {
                    mMessageSent = true;
                    sendMessage();
                    // Swaps the send icon for a progress bar while the request runs; the activity
                    // closes when it ends.
                    item.setActionView(R.layout.progressbar);
                    item.expandActionView();
                }
                break;
        }
        // Returning false even after handling lets the host activity and other fragments also see
        // the item.
        return false;
    }

    private void bindResources() {
        mHeaderTextView = (TextView) this.getView().findViewById(R.id.fragment_post_message_textview_message_header);
        mCounterTextView = (TextView) this.getView().findViewById(R.id.fragment_post_message_textview_count);
        mMessageContentEditText = (EditText) this.getView().findViewById(R.id.fragment_post_message_edittext_content);
        mProfilePicture = (ImageView) this.getView().findViewById(R.id.fragment_post_message_user_profile_image);
    }

    private void initClubColors() {
        // Must run after bindResources, since mHeaderTextView is null before it; onActivityCreated
        // runs after onViewCreated, which keeps this order.
        mHeaderTextView.setTextColor(Color.parseColor(mSecondaryColor));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView is only available once onCreateView has returned, which is why binding happens
        // here and not in onCreate.
        bindResources();
        initColors();
    }

    /**
     * Initialize the colors.
     */
    private void initColors() {
        // Paints the root of the whole window, not just this fragment's layout, with the primary
        // color.
        this.getView().getRootView().setBackgroundColor(Color.parseColor(mPrimaryColor));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_message, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindListeners();
        initClubColors();

        // The month abbreviation follows the default locale, and the quoted om is a literal placed
        // between the date and the time.
        SimpleDateFormat toDateFormat = new SimpleDateFormat("dd MMM yyyy 'om' HH:mm");
        Date date = Calendar.getInstance().getTime();

        /*
        * Setup header text
        * */
        if (mUser.getFirstName() != null && mUser.getFirstName().length() > 3) {
            if (!StringUtils.isEmpty(mUser.getLastName())) {
                mHeaderTextView.setText(mUser.getFirstName() + " " + mUser.getLastName().substring(0, 1) + " - " + toDateFormat.format(date));
            } else {
                mHeaderTextView.setText(mUser.getFirstName() + " - " + toDateFormat.format(date));
            }
        } else {
            if (mUser.getNickName() != null) {
                mHeaderTextView.setText(mUser.getNickName() + " - " + toDateFormat.format(date));
            }
        }

        if (!StringUtils.isEmpty(mUser.getProfilePictureUrl())) {
            // The default profile icon resource is the fallback drawable when the picture is not
            // shown.
            UrlImageViewHelper.setUrlDrawable(mProfilePicture, mUser.getProfilePictureUrl(), R.drawable.com_facebook_profile_default_icon);
        }

        Utils.SendAnalyticsScreen(getActivity(), this);
    }

    private void sendMessage() {
        ApiMessage apiMessage = new ApiMessage(getString(R.string.base_url));
        apiMessage.addCallback(this);
        // Sends the text as it is at tap time, with the user uid from the arguments rather than
        // from mUser.
        apiMessage.postMessage(getString(R.string.public_api_key), mMatchUid, mUserUid, mMessageContentEditText.getText().toString());
    }

    private void bindListeners() {
        mMessageContentEditText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void onRequestComplete(final Response response) {
        // Success means code 200; no response or any other code is reported as an error, and the
        // activity closes in both cases.
        if(response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            Toast.makeText(getActivity().getApplicationContext(), "Message successfully posted", Toast.LENGTH_SHORT).show();
            if (mMatch != null) {
                // The chat opens before this activity finishes, so the user lands on the match
                // chat; without a match only the finish happens.
                Intent intent = new Intent(getActivity(), ChatLiveActivity.class);
                intent.putExtra("item", mMatch);
                startActivity(intent);
            }
            getActivity().finish();
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "An error occourd, try again later", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }
}
