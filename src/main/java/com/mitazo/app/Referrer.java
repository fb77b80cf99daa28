/*
 * Handles a broadcast carrying a referrer string and records what it finds in the default shared
 * preferences. onReceive stores the context and preferences in fields and then takes one of two
 * paths: extractReferrerCode feeds saveReferrerCode, or processReferrer splits the value into UTM
 * pairs. Both helpers read those fields, and processReferrer also reads referrerValue, so they
 * work only after onReceive has set them. Each path sends one analytics screen view before the
 * intent goes on to CampaignTrackingReceiver.
 */
package com.mitazo.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

/**
 * Receives a broadcast and reads its "referrer" extra. A value containing "Iduser" is stored as a
 * referral code, and any other value is parsed as UTM pairs. A non-null intent is then forwarded to
 * CampaignTrackingReceiver, unless its "referrer" extra is present but null.
 */
public class Referrer extends BroadcastReceiver

{
    /**
     * Raw referrer extra as received. processReferrer builds its campaign URL from this undecoded
     * copy, not from its decoded argument.
     */
    private String referrerValue;
    private Context context;
    private SharedPreferences preferences;
    private static String sourceDefault="";
    private static String mediumDefault="";
    private static String termDefault="";
    private static String campaignDefault="";
    private static String contentDefault="";



    @Override
    public void onReceive(Context context, Intent intent)
    {
        String referrerString = "";
        this.context=context;

        preferences= PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
        CampaignTrackingReceiver campaignReceiver = new CampaignTrackingReceiver();

        if (intent != null)
        {
            Bundle extras = intent.getExtras();
            StringBuilder strBuilder = new StringBuilder();

            Set<String> keys= extras.keySet();

            for (String key : keys)
            {
                strBuilder.append(key);
                strBuilder.append(":");
                strBuilder.append(intent.getExtras().get(key));
                strBuilder.append("\n\r");
            }


            if(keys.contains("referrer"))
            {
                extras = intent.getExtras();
                // getString returns null both for a null value and for a non-String value under
                // this key, and either case leaves the method before the forward to
                // CampaignTrackingReceiver.
                referrerString = extras.getString("referrer");

                if(referrerString==null)
                {
                    return;
                }

                referrerValue = extras.getString("referrer").toString();

                if(referrerValue.startsWith("Iduser") || referrerValue.contains("Iduser"))
                {

                    String id = extractReferrerCode(referrerValue);

                    saveReferrerCode(id);

                }
                else
                {
                    Tracker mTracker = GoogleAnalytics.getInstance(this.context).newTracker("UA-00000000-0");
                    mTracker.setScreenName("Android-Referrer Screen (ReferrerOther)" + referrerValue);
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                    processReferrer(referrerValue);
                }

            }

            // Also reached when the intent has no referrer key at all, so the campaign receiver
            // gets those intents too.
            campaignReceiver.onReceive(context, intent);
        }
    }

    private String extractReferrerCode(String value) {
        String referrer="";
         try {

             // Keeps everything from three characters past the first '%', then drops five more.
             // For "ab%3D12345678" the index is 2, temp is "12345678" and the result is "678".
             // With no '%' the index is -1, so temp starts at character 2. A value too short for
             // either substring throws, and the catch returns "".
             int index = value.indexOf("%");
             String temp = value.substring(index + 3, value
                     .length());
             referrer = temp.substring(5,
                     temp.length());

         }catch (Exception e)
         {
             e.printStackTrace();
         }
        return referrer;
    }


    private void processReferrer(String value)
    {
        String name = "MALFORMED";
        try
        {
            // If UTF-8 decoding fails, or the value holds a malformed escape such as a trailing
            // '%', name stays "MALFORMED" and is split as-is.
            name = URLDecoder.decode(value, "UTF-8");
        }catch (UnsupportedEncodingException | IllegalArgumentException e)
        {
            e.printStackTrace();
        }

        Log.e("referrer values------->", name);

        try
        {
            // Pairs are split on '&' and each pair on '='. Only val[0] and val[1] are used, so
            // "a=b=c" stores "b". A pair with no '=' gives a one-element array, so val[1] throws,
            // the outer catch ends the loop, and pairs committed before it stay saved.
            String[] params = name.split("&");

            for (int i = 0; i < params.length; i++)
            {
                // A key matches if it contains the name or equals it ignoring case, so "xutm_term"
                // and "UTM_TERM" both go to UTMTerm. The first branch that matches wins.
                String[] val = params[i].split("=");

                //For Google Campaign
                if (val[0].contains("utm_source") || val[0].equalsIgnoreCase("utm_source"))
                {
                    preferences.edit().putString("UTMSource", val[1]).commit();
                }
                else if (val[0].contains("utm_medium") || val[0].equalsIgnoreCase("utm_medium"))
                {
                    preferences.edit().putString("UTMMedium", val[1]).commit();
                }
                else if (val[0].contains("utm_term") || val[0].equalsIgnoreCase("utm_term"))
                {
                    preferences.edit().putString("UTMTerm", val[1]).commit();
                }
                else if (val[0].contains("utm_campaign") || val[0].equalsIgnoreCase("utm_campaign"))
                {
                    preferences.edit().putString("UTMCampaignName", val[1]).commit();
                }
                else if (val[0].contains("utm_content") || val[0].equalsIgnoreCase("utm_content"))
                {
                    preferences.edit().putString("UTMContent", val[1]).commit();
                }

                else
                {
                    // Unmatched pairs build up across broadcasts, each with a leading comma. From
                    // "", the pair "k=v" gives ",k=v", and a later "m=n" gives ",k=v,m=n".
                    String others = preferences.getString("SomeOtherReferrer","");
                    preferences.edit().putString("SomeOtherReferrer", others + "," + val[0] + "=" + val[1]).commit();
                }

            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

        //send to google analytics
        Tracker mTracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
        mTracker.setScreenName("Android-Referrer Screen UTM");
        // The raw referrerValue is appended as the referrer parameter of the store URL, so
        // setCampaignParamsFromUrl reads campaign values from it whatever the loop above stored.
        mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl("https://play.google.com/store/apps/details?id=com.mitazo.app&referrer="+referrerValue).build());

    }


    /*****
     * Called when the referrer string carries a user id, i.e. an in-app referral
     */
    private void saveReferrerCode(String referral)
    {
        // extractReferrerCode returns "" rather than null when it fails, so an empty code still
        // passes the check and overwrites any earlier stored code.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (referral != null) {

            preferences.edit().putString("referrerCodeFromPlayStore",referral).commit();

            //Send this top google analytics
            Tracker mTracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
            mTracker.setScreenName("Android-Referrer Screen (Internal)" + referral);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        }

    }
}
