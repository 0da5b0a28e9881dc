/*
 * Shows the help screen: a full-screen layout whose text is read line by line from a raw resource,
 * with a banner and an interstitial ad loaded only for non-premium players. The interstitial is
 * shown when the activity is destroyed, provided it has finished loading by then.
 */
package com.zalvalin.ganesha.tap2win;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import app.play.StartActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelpActivity extends StartActivity {
    public InterstitialAd interstitial;

    public void onCreate(Bundle bundle) {
        // FLAG_FULLSCREEN is set before the content view is created so the screen is
        // laid out without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.activity_help);
        // Premium players get no ads, and interstitial stays null, which onDestroy checks before
        // using it.
        if (!premiumMember) {
            AdView adView = findViewById(R.id.adViewHelp);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            this.interstitial = new InterstitialAd(this);
            this.interstitial.setAdUnitId(getString(R.string.interstitialHelpBack));
            // The request built for the banner is reused for the interstitial.
            this.interstitial.loadAd(adRequest);
        }


        InputStream helpStream = getResources().openRawResource(R.raw.tapgamehelp);
        // Any exception while reading is swallowed, so the text view keeps whatever text the
        // layout gave it.
        try {
            ((TextView) findViewById(R.id.TextView_HelpText)).setText(readRawText(helpStream));
        } catch (Exception unused) {
        }
    }

    public void onDestroy() {
        // Showing an ad that has not finished loading is skipped, so a quick back press shows
        // nothing.
        if (this.interstitial != null && this.interstitial.isLoaded()) {
            this.interstitial.show();
        }
        super.onDestroy();
    }

    /**
     * Every line gets a newline added, so an input of a, CR LF, b comes back as a, LF, b, LF, and
     * empty input gives an empty string. The wrapper and the raw stream are both closed once the
     * loop ends.
     */
    public String readRawText(InputStream inputStream) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        while (true) {
            String readLine = dataInputStream.readLine();
            if (readLine == null) {
                break;
            }
            stringBuffer.append(readLine + "\n");
        }
        dataInputStream.close();
        inputStream.close();
        return stringBuffer.toString();
    }
}
