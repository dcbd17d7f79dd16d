package com.ralretec.nature.photo.frames;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The base of every screen: the banner and the full-screen ad. Screens go on at once when no
 * full-screen ad is loaded, which the show methods report by answering false.
 */
public class InterstitialAdActivity extends AppCompatActivity {

    public interface OnAdClosedListener {
        void onAdClosed();
    }

    private InterstitialHolder interstitialHolder;

    public void loadBanner(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public InterstitialHolder getInterstitialHolder() {
        if (interstitialHolder == null) {
            interstitialHolder = new InterstitialHolder();
        }
        return interstitialHolder;
    }

    /**
     * Shows the loaded ad and calls the listener once it closes; false, with no call, when none
     * is loaded.
     */
    public boolean showInterstitial(final OnAdClosedListener listener) {
        InterstitialAd ad = getInterstitialHolder().interstitialAd;
        if (!ad.isLoaded()) {
            return false;
        }
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
        });
        ad.show();
        return true;
    }

    public boolean showIfLoaded() {
        return showInterstitial(new OnAdClosedListener() {
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Holds the screen's full-screen ad; load() asks for one.
     */
    public class InterstitialHolder {
        final InterstitialAd interstitialAd = new InterstitialAd(InterstitialAdActivity.this);

        public void load() {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
