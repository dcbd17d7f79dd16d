/*
 * Builds ACTION_VIEW intents for fixed web addresses and hands them to the given activity to open.
 * rateApp appends the package name it is given to the store details address, so the caller picks
 * which app's page opens.
 */
package com.ralretec.nature.photo.frames.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store and web pages that the home screen links to.
 */
public class AppLinks {

    private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Ralretec";
    private static final String PRIVACY_POLICY_URL = "https://ralretec.com/privacy-policy";
    private static final String STORE_APP_URL = "https://play.google.com/store/apps/details?id=";

    public static void openMoreApps(Activity activity) {
        open(activity, MORE_APPS_URL);
    }

    public static void openPrivacyPolicy(Activity activity) {
        open(activity, PRIVACY_POLICY_URL);
    }

    public static void rateApp(Activity activity, String packageName) {
        open(activity, STORE_APP_URL + packageName);
    }

    /**
     * Uri.parse does not check the address. Whatever app handles ACTION_VIEW for it opens the
     * page, and startActivity throws ActivityNotFoundException when no app does.
     */
    private static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
