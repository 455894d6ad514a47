/*
 * Shows the live chat for one match, passed in through newInstance. Existing messages are fetched
 * from the API and shown scrolled to the newest. Messages pushed through GcmIntentService are
 * appended while the fragment exists. Optional buttons open a message screen, a photo chooser
 * (gallery or in-app camera) and a stats screen. A photo from either source is posted as a media
 * message. Tapping a message with media offers to save its cached image as a JPEG on external
 * storage, which is then scanned into the media store. The fragment registers for pushes in
 * onCreate, binds views in onViewCreated, loads data and sets up listeners in onActivityCreated,
 * and unregisters in onDestroy.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.io.ByteStreams;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.wba.android.camera.app.WBACameraActivity;
import com.wba.android.camera.app.WBACameraHost;
import com.synotro.amateurvoetbalapp.GcmIntentService;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.activities.MessageActivity;
import com.synotro.amateurvoetbalapp.activities.StatActivity;
import com.synotro.amateurvoetbalapp.adapters.MessagesAdapter;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.api.model.Match;
import com.synotro.amateurvoetbalapp.api.model.Message;
import com.synotro.amateurvoetbalapp.api.model.Response;
import com.synotro.amateurvoetbalapp.api.model.User;
import com.synotro.amateurvoetbalapp.api.net.ApiMessage;
import com.synotro.amateurvoetbalapp.api.net.ApiRequest;
import com.synotro.amateurvoetbalapp.api.parse.MessageParser;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatLiveFragment extends Fragment implements ApiRequest.Callback, GcmIntentService.OnMessageReceived, WBACameraHost.ImageTakenCallBack, android.widget.AdapterView.OnItemClickListener {


    /**
     * Bundle keys under which newInstance stores the match and the button flag for onCreate to
     * read back.
     */
    private static final String ARG_MATCH = "param1";
    private static final String ARG_SHOW_BUTTONS = "showButtons";

    /**
     * Read from the arguments in onCreate; getData, initData and every button use it without a
     * null check, so the fragment needs a match supplied through newInstance.
     */
    private Match mMatch;
    private ClubSettings mClubSettings;
    /**
     * Filled from preferences in initClubColors; the stat button and photo posting read its uid,
     * so they need a stored user.
     */
    private User mCurrentUser;

    private TextView mHomeTeamTextView;
    private TextView mAwayTeamTextView;
    private TextView mSeparator;
    private View mTopLayout;
    private View mBottomLayout;

    private Button mMessageButton;
    private Button mPhotoButton;
    private Button mStatButton;
    /**
     * False hides the whole bottom layout in onViewCreated.
     */
    private boolean mShowButtons;

    private MessagesAdapter mMessagesAdapter;

    private ListView mListView;

    /**
     * Kept in a field so the scanner client callbacks can reach the connection they run on.
     */
    private MediaScannerConnection msConn;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChatLiveFragment.
     */
    public static ChatLiveFragment newInstance(Match match, boolean showButtons) {
        // Keeping the values in the arguments bundle lets them survive when the framework
        // recreates the fragment.
        ChatLiveFragment fragment = new ChatLiveFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MATCH, match);
        args.putBoolean(ARG_SHOW_BUTTONS, showButtons);
        fragment.setArguments(args);
        return fragment;
    }

    public ChatLiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMatch = (Match) getArguments().getSerializable(ARG_MATCH);
            mShowButtons = getArguments().getBoolean(ARG_SHOW_BUTTONS);

        }
        // Paired with removeOnMessageReceivedListener in onDestroy, so pushed messages reach
        // onMessage while this fragment exists.
        GcmIntentService.setOnMessageReceivedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_live, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(R.id.fragment_chat_live_listview);
        mHomeTeamTextView = (TextView) view.findViewById(R.id.fragment_chat_live_home_team);
        mAwayTeamTextView = (TextView) view.findViewById(R.id.fragment_chat_live_away_team);
        mSeparator = (TextView) view.findViewById(R.id.fragment_chat_live_textview_separator);
        mMessageButton = (Button) view.findViewById(R.id.fragment_chat_live_button_message);
        mPhotoButton = (Button) view.findViewById(R.id.fragment_chat_live_button_photo);
        mStatButton = (Button) view.findViewById(R.id.fragment_chat_live_button_stat);
        mTopLayout = view.findViewById(R.id.fragment_chat_live_rl_top);
        mBottomLayout = view.findViewById(R.id.fragment_chat_live_rl_bottom);
        if (!mShowButtons)
            mBottomLayout.setVisibility(View.GONE);
    }

    /**
     * Location 1 puts the club team on the away side and the opponent on the home side, and 0 does
     * the reverse. For location 0 and team name "A1", the home side shows the app name followed by
     * " A1". Any other value leaves both labels as the layout set them.
     */
    private void initData() {
        if (mMatch.getLocation() == 1) {
            if (mMatch.getTeamName() != null) {
                mAwayTeamTextView.setText(getString(R.string.app_name) + " " + mMatch.getTeamName());
            }
            if (mMatch.getOpponentTeamName() != null) {
                mHomeTeamTextView.setText(mMatch.getOpponentTeamName());
            }
        } else if (mMatch.getLocation() == 0) {
            if (mMatch.getTeamName() != null) {
                mHomeTeamTextView.setText(getString(R.string.app_name) + " " + mMatch.getTeamName());
            }
            if (mMatch.getOpponentTeamName() != null) {
                mAwayTeamTextView.setText(mMatch.getOpponentTeamName());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getData starts an async request; its callback uses mClubSettings, which initClubColors
        // sets only afterwards, so it relies on the response arriving later (and on a null check
        // when no club settings are stored).
        getData();
        // These steps need the views bound in onViewCreated, which runs before onActivityCreated.
        initData();
        initClubColors();
        initListeners();

        ((AdSwitcherView) getView().findViewById(R.id.adview)).setViewType("live_chat_selection");
        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_chat_live_action_bar_title));
        Utils.SendAnalyticsScreen(getActivity(), this);
    }

    private void initClubColors() {
        try {
            SharedPreferences appSettings = getActivity().getSharedPreferences("com.synotro.amateurvoetbalapp.constants", Context.MODE_PRIVATE);
            // An empty stored user string makes Gson return null. The user is read first, so the
            // stat and photo actions have it even when the club settings are missing.
            mCurrentUser = new Gson().fromJson(appSettings.getString("com.synotro.amateurvoetbalapp.user", ""), User.class);
            // Missing settings throw JSONException here and skip every colour call; the chat then
            // keeps its default colours.
            JSONObject clubSettingsJSONObject = new JSONObject(appSettings.getString("com.synotro.amateurvoetballapp.club.settings", ""));
            mClubSettings = ClubSettings.fromJSON(clubSettingsJSONObject);
            mHomeTeamTextView.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mAwayTeamTextView.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mSeparator.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mMessageButton.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mPhotoButton.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mStatButton.setTextColor(Color.parseColor(mClubSettings.getSecondaryAppColor()));
            mTopLayout.setBackgroundColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));
            mBottomLayout.setBackgroundColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));
            ActionbarConfig.AvaActionBar(getActivity(), mClubSettings.getPrimaryAppColor(), mClubSettings.getSecondaryAppColor(), "Live meepraten", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    ////////////////////////////
    // API GET
    ////////////////////////////


    public void getData() {

        ApiMessage message = new ApiMessage(getString(R.string.base_url));
        message.addCallback(this);
        message.getMessages(getString(R.string.public_api_key), mMatch.getUid());
        // Cleared again in initListView, also for an empty chat.
        getActivity().setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onRequestComplete(Response response) {
        // The user may have left the chat before the messages arrived.
        if (getView() == null)
            return;
        try {
            initListView(new MessageParser().getItems(new JSONArray(response.getData())));
        } catch (JSONException e) {
            e.printStackTrace();
            // No messages to show; the spinner getData switched on stops.
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    ////////////////////////////
    // Listeners
    ////////////////////////////

    private void initListeners() {
        mMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("matchUid", mMatch.getUid());
                // Request code 3 has no branch in onActivityResult, so this screen's result is not
                // used here.
                startActivityForResult(intent, 3);
            }
        });
        mPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickPhoto = new Intent();
                pickPhoto.setType("image/*");
                pickPhoto.setAction(Intent.ACTION_PICK);
                // The camera result does not come back through onActivityResult; the camera host
                // calls onImageSaved instead, so the callback is registered on each tap before the
                // chooser opens.
                WBACameraHost.getInstance(getActivity()).setOnImageTakenCallBack(ChatLiveFragment.this);
                WBACameraHost.getInstance(getActivity()).directlyFinishActivity = true;

                Intent takePhoto = new Intent(getActivity(), WBACameraActivity.class);

                String pickTitle = "Select or take a new Picture";
                Intent chooserIntent = Intent.createChooser(pickPhoto, pickTitle);
                // The chooser lists gallery apps and also offers the in-app camera activity as an
                // extra entry; a gallery pick returns with request code 1.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhoto});

                startActivityForResult(chooserIntent, 1);
            }
        });
        mStatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StatActivity.class);
                intent.putExtra("item", mMatch);
                intent.putExtra("userUid", mCurrentUser.getUid());
                startActivity(intent);
            }
        });
    }

    /**
     * A null or empty list sets no adapter, so mMessagesAdapter stays null and the next pushed
     * message builds the list through onMessage.
     */
    private void initListView(ArrayList<Message> messages) {

        try {
            // Turns off the indeterminate spinner switched on by getData, also when there are no
            // messages.
            getActivity().setProgressBarIndeterminateVisibility(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (messages != null && messages.size() > 0) {
            mMessagesAdapter = new MessagesAdapter(getActivity(), messages, mMatch);
            if (mClubSettings != null)
                mMessagesAdapter.setColors(mClubSettings.getPrimaryAppColor(),
                        mClubSettings.getSecondaryAppColor());
            mListView.setAdapter(mMessagesAdapter);
            // Selecting the last position scrolls the list to the newest message; a chat of 5
            // messages selects position 4.
            mListView.setSelection(mMessagesAdapter.getCount() - 1);
            mListView.setOnItemClickListener(this);
            getActivity().setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onMessage(Message message) {
        // No adapter yet when the chat was empty; start the list with this message
        if (mMessagesAdapter == null) {
            ArrayList<Message> messages = new ArrayList<Message>();
            messages.add(message);
            initListView(messages);
            return;
        }
        // Pushed messages are appended at the end, and the list is moved to the new last row.
        mMessagesAdapter.add(message);
        mMessagesAdapter.notifyDataSetChanged();
        mListView.invalidate();
        mListView.setSelection(mMessagesAdapter.getCount() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the service would keep calling back into a destroyed fragment.
        GcmIntentService.removeOnMessageReceivedListener();

    }

    @Override
    public void onImageSaved(File path, byte[] byteArray) {
        // Posts the image bytes as a media message for this match from the stored user; the file
        // path is not used, so gallery picks can pass null. The post's response is ignored.
        ApiMessage apiMessage = new ApiMessage(getString(R.string.base_url));
        apiMessage.addCallback(new ApiRequest.Callback() {
            @Override
            public void onRequestComplete(Response response) {

            }
        });
        apiMessage.postMessageWithMedia(getString(R.string.public_api_key), mMatch.getUid(), mCurrentUser.getUid(), byteArray);
        // The camera host is released after each photo; the photo button fetches it again through
        // getInstance and re-registers this callback on every tap.
        WBACameraHost.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo picked from the gallery in the photo chooser is posted as a taken one; a
        // cancelled pick has no data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                byte[] photo = ByteStreams.toByteArray(in);
                in.close();
                onImageSaved(null, photo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The Message is read from the row's tag under the key R.string.args.
        final Message message = (Message) view.getTag(R.string.args);
        // Only messages with media offer saving; a text message has the url "null".
        if (!StringUtils.isEmpty(message.getMediaUrl()) && !message.getMediaUrl().equals("null")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Foto opslaan");
            builder.setMessage("Wil deze foto opslaan ?");
            builder.setNegativeButton("Annuleren", null);
            builder.setPositiveButton("Opslaan", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the image helper's cache only; if the photo was never loaded, bitmap is
                    // null and savePhoto reports the failure from compress.
                    Bitmap bitmap = UrlImageViewHelper.getCachedBitmap(message.getMediaUrl());
                    boolean saved = savePhoto(bitmap);
                    // Besides the per-file scan in savePhoto, this asks the media scanner to
                    // rescan the external storage root.
                    getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                    dialog.dismiss();
                    Toast.makeText(getActivity(), saved ? "Afbeelding in gallery opgeslagen" : "Afbeelding niet opgeslagen", Toast.LENGTH_SHORT).show();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * @return whether the photo was saved.
     */
    public boolean savePhoto(Bitmap bmp) {
        // Saves into a folder named after the app at the root of external storage, using the
        // current time in milliseconds as the file name, for example "1394300000000.jpg". The JPEG
        // is written at quality 100.
        File imageFileFolder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        // Result ignored; if the folder cannot be made, opening the stream fails and the save
        // reports failure.
        imageFileFolder.mkdir();
        File imageFile = new File(imageFileFolder, String.valueOf(System.currentTimeMillis()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // Registers the new file with the media store, so galleries can list it.
            scanPhoto(imageFile.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save closes its stream and leaves no empty file behind.
            try {
                if (out != null)
                    out.close();
            } catch (IOException closeFailed) {
                closeFailed.printStackTrace();
            }
            imageFile.delete();
            return false;
        }
    }

    /**
     * Returns the decimal text of val, for example 7 gives "7".
     */
    public String fromInt(int val) {
        return String.valueOf(val);
    }

    /**
     * Connecting is asynchronous: the scan starts only in onMediaScannerConnected, and the
     * connection is closed once the scan completes. Passing a null MIME type lets the scanner
     * infer the type from the file extension.
     */
    public void scanPhoto(final String imageFileName) {
        msConn = new MediaScannerConnection(getActivity(), new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                msConn.scanFile(imageFileName, null);
                Log.i("msClient obj  in Photo Utility", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                msConn.disconnect();
                Log.i("msClient obj in Photo Utility", "scan completed");
            }
        });
        msConn.connect();
    }
}
