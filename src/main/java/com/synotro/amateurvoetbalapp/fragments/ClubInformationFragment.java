/*
 * Shows one club's details (name, founding date, address, contact data and logo) coloured with the
 * club's primary app colour. The ClubSettings arrive as a serializable argument set by newInstance
 * and read in onCreate. After the layout is inflated, onViewCreated looks up the views and applies
 * the colours and action bar, and onActivityCreated then fills the texts and starts the logo
 * download. This order matters because initData writes to views bound earlier, and both steps read
 * mClubSettings without a null check, so the fragment needs its settings argument.
 */
package com.synotro.amateurvoetbalapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.synotro.amateurvoetbalapp.R;
import com.synotro.amateurvoetbalapp.api.model.ClubSettings;
import com.synotro.amateurvoetbalapp.utils.Utils;
import com.synotro.amateurvoetbalapp.utils.ui.ActionbarConfig;
import com.synotro.amateurvoetbalapp.utils.views.AdSwitcherView;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ClubInformationFragment extends Fragment {


    /**
     * Value views filled by initData; the label views on the next line only get the primary
     * colour.
     */
    private TextView mClubName, mEstablished, mAddress, mPostalAndCity, mPhonenumber, mEmail, mWebsite, mWebShop, mKNVBNumber;
    private TextView mLabelEstablished, mLabelAddress, mLabelPostalAndCity, mLabelPhoneNumber, mLabelEmail, mLabelWebsite, mLabelWebShop, mLabelKNVBNumber;
    private ImageView mClubLogo;
    private ClubSettings mClubSettings;

    public ClubInformationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ClubInformationFragment.
     */
    public static ClubInformationFragment newInstance(ClubSettings clubSettings) {
        ClubInformationFragment fragment = new ClubInformationFragment();
        Bundle args = new Bundle();
        // Arguments are kept by the framework, so the settings come back with the fragment when
        // the system re-creates it.
        args.putSerializable("item", clubSettings);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mClubSettings stays null, and both initClubColors and initData need
        // it, so instances meant for display come from newInstance.
        if (getArguments() != null) {
            mClubSettings = (ClubSettings) getArguments().getSerializable("item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_club_information, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before initClubColors colours them and before initData in
        // onActivityCreated sets their text.
        bindResources();
        initClubColors();
    }

    private void bindResources(){
        mClubName = (TextView) getView().findViewById(R.id.fragment_club_information_textview_clubname);
        mEstablished = (TextView) getView().findViewById(R.id.fragment_club_information_textview_established);
        mAddress = (TextView) getView().findViewById(R.id.fragment_club_information_textview_address);
        mPostalAndCity = (TextView) getView().findViewById(R.id.fragment_club_information_textview_postalcode_and_city);
        mPhonenumber = (TextView) getView().findViewById(R.id.fragment_club_information_textview_phonenumber);
        mEmail = (TextView) getView().findViewById(R.id.fragment_club_information_textview_email);
        mWebsite = (TextView) getView().findViewById(R.id.fragment_club_information_textview_website);
        mWebShop = (TextView) getView().findViewById(R.id.fragment_club_information_textview_webshop);
        mKNVBNumber = (TextView) getView().findViewById(R.id.fragment_club_information_textview_knvb_number);
        mLabelEstablished = (TextView) getView().findViewById(R.id.fragment_information_textview_label_established);
        mLabelAddress = (TextView) getView().findViewById(R.id.fragment_club_information_textview_label_address);
        mLabelPostalAndCity = (TextView) getView().findViewById(R.id.fragment_club_information_textview_label_postalcode_and_city);
        mLabelPhoneNumber = (TextView) getView().findViewById(R.id.fragment_club_information_textview_label_phonenumber);
        mLabelEmail = (TextView) getView().findViewById(R.id.fragment_club_information_textview_label_email);
        mLabelWebsite = (TextView) getView().findViewById(R.id.fragment_club_information_textview_label_website);
        mLabelWebShop = (TextView) getView().findViewById(R.id.fragment_club_information_textview_label_webshop);
        mLabelKNVBNumber = (TextView) getView().findViewById(R.id.fragment_club_information_textview_label_knvb_number);
        mClubLogo = (ImageView) getView().findViewById(R.id.fragment_club_information_imageview_club);

        // The ad view sits in this fragment's own layout and is given the "club_info" view type.
        AdSwitcherView adSwitcherView = (AdSwitcherView) getView().findViewById(R.id.adview);
        adSwitcherView.setViewType("club_info");

    }

    private void initClubColors(){
        // Color.parseColor reads strings such as "#1E90FF" and throws IllegalArgumentException for
        // anything it cannot read, so a malformed stored colour stops the view setup here. The
        // action bar gets the colour strings, and the labels get the parsed int.
        int primaryColor = Color.parseColor(mClubSettings.getPrimaryAppColor());
        ActionbarConfig.navDrawerActionBar(getActivity(), "", mClubSettings.getPrimaryAppColor(), mClubSettings.getSecondaryAppColor());

        ActionbarConfig.navDrawerBarSetTitle(getActivity(), getResources().getString(R.string.fragment_club_information_action_bar_title));

        mClubName.setBackgroundColor(Color.parseColor(mClubSettings.getPrimaryAppColor()));
        mLabelEstablished.setTextColor(primaryColor);
        mLabelAddress.setTextColor(primaryColor);
        mLabelPostalAndCity.setTextColor(primaryColor);
        mLabelAddress.setTextColor(primaryColor);
        mLabelPhoneNumber.setTextColor(primaryColor);
        mLabelEmail.setTextColor(primaryColor);
        mLabelWebShop.setTextColor(primaryColor);
        mLabelWebsite.setTextColor(primaryColor);
        mLabelKNVBNumber.setTextColor(primaryColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A date that does not match the input pattern leaves only the founding date blank.
        try {
            initData();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Send AnalyticsScreen
        Utils.SendAnalyticsScreen(getActivity(), this);
    }

    /**
     * The result is formatted in the device's default time zone, so "1920-05-01T00:30:00+0200"
     * shows as 30-04-1920 on a device set to UTC, because that moment is 22:30 on 30 April there.
     */
    private void initData() throws ParseException {
        // Input is ISO-like with a zone, for example "1920-05-01T12:00:00+0200" becomes
        // "01-05-1920"; 'H' is the 0-23 hour field. A date that does not parse gives null.
        SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'H:mm:ssZZZZ");
        SimpleDateFormat toFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date establishedDate = fromFormat.parse(mClubSettings.getEstablishmentDate(), new ParsePosition(0));

        mClubName.setText(mClubSettings.getName());
        mEstablished.setText(establishedDate == null ? "" : toFormat.format(establishedDate));
        // Street and house number are joined with a space, so "Dorpsstraat" and "12" give
        // "Dorpsstraat 12"; postal code and city on the next line are joined the same way.
        mAddress.setText(mClubSettings.getAddress() + " " + mClubSettings.getHouseNumber());
        mPostalAndCity.setText(mClubSettings.getZipCode() + " " + mClubSettings.getCity());
        mEmail.setText(mClubSettings.getEmailAddress());
        mPhonenumber.setText(mClubSettings.getPhoneNumber());
        mWebsite.setText(mClubSettings.getWebsiteUrl());
        mWebShop.setText(mClubSettings.getWebShopUrl());
        mKNVBNumber.setText(mClubSettings.getKnvbNumber());
        // The logo path is appended to the base URL after any "/app_dev.php" segment is removed,
        // and ava2 is the placeholder shown while the image loads.
        UrlImageViewHelper.setUrlDrawable(mClubLogo, getString(R.string.base_url).replace("/app_dev.php","") + mClubSettings.getClubLogo(), R.drawable.ava2);
    }

}
