/*
 * Holds state that the menu and leaderboard code share, mostly in static fields: the score list
 * filled by ScoreListener, the SKU details filled by MenuBillingListener, the record view and the
 * premium flag. onCreate loads the stored Firebase id and premium flag from the GamePrefs
 * preferences and starts the ad SDKs. The other methods show toasts, check connectivity, search
 * the scores, build the country spinner and save the premium flag.
 */
package app.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.firestore.FirebaseFirestore;
import com.zalvalin.ganesha.tap2win.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StartActivity extends android.app.Activity {
    /**
     * Static and final, so one list serves the whole process. Each ScoreListener event clears and
     * refills it, so holdsScore sees whatever the latest snapshot held.
     */
    public final static ArrayList<ScoreEntry> scores = new ArrayList<>();

    public SharedPreferences prefs;
    /**
     * Holds an empty string when no id has been stored yet.
     */
    public static String firebaseId;

    public FirebaseFirestore firestore;

    /**
     * May be null; ScoreListener checks it before writing the record.
     */
    public static TextView worldRecordView;

    public String productId;

    public static Map<String, SkuDetails> skuDetails = new HashMap<>();

    /**
     * Loaded in onCreate. setPremiumMember writes only the preference, so this field takes the new
     * value on the next onCreate.
     */
    public static Boolean premiumMember = false;

    public boolean premiumChecked;

    /**
     * firestore and productId are set at construction, so they are ready before onCreate and
     * before any billing listener reads productId.
     */
    public StartActivity() {
        firestore = FirebaseFirestore.getInstance();

        productId = "my_tps_product";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        // Load Preferences
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

        if (prefs.contains("FirebaseId"))
            firebaseId = prefs.getString("FirebaseId", "");
        else
            firebaseId = "";

        if (prefs.contains("PremiumMember"))
            premiumMember = prefs.getBoolean("PremiumMember", false);
        else
            premiumMember = false;

        String PUB_ID = getString(R.string.admobAppID);

        // Set up the mobile ads settings manager once, with measurement disabled.
        Bundle settings = new Bundle();
        settings.putBoolean("measurementEnabled", false);
        MobileAds.initialize(this, PUB_ID, settings);

        AudienceNetworkAds.initialize(this);

    }

    /**
     * Show a non-blocking popup message
     *
     * @param message so say something in place.
     */
    public void showShortToast(String message) {
        // The toast is centred and given the orange background before it is shown; showLongToast
        // differs only in its duration.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.getView().setBackgroundColor(getResources().getColor(R.color.orange));
        toast.show();
    }

    /**
     * Show a non-blocking popup message
     *
     * @param message  so say something in place.
     */
    public void showLongToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.getView().setBackgroundColor(getResources().getColor(R.color.orange));
        toast.show();
    }

    /**
     * Do we have a working Network Connection.
     * @return true if we do.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State mobile = state(cm, ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State wifi = state(cm, ConnectivityManager.TYPE_WIFI);

        // CONNECTING counts as connected. For example, mobile DISCONNECTED with wifi CONNECTED
        // returns true, because the first test matches. When both states are null, as on a device
        // with neither network, the result is false.
        if (mobile == NetworkInfo.State.CONNECTED ||
            mobile == NetworkInfo.State.CONNECTING ||
            wifi == NetworkInfo.State.CONNECTING ||
            wifi == NetworkInfo.State.CONNECTED)
            return true;
        else if (mobile== NetworkInfo.State.DISCONNECTED ||
            wifi== NetworkInfo.State.DISCONNECTED)
            return false;
        return false;
    }

    /** The state of a network type, or null when the device has no such network. */
    private static NetworkInfo.State state(ConnectivityManager cm, int type) {
        NetworkInfo info = cm.getNetworkInfo(type);
        // A null info gives a null state, which matches none of the checks in isNetworkConnected.
        return info == null ? null : info.getState();
    }

    /** Whether the leaderboard already holds this user with an equal or better score. */
    public static boolean holdsScore(String userId, float score) {
        // Example: an entry for user u with score 5.5 makes holdsScore(u, 5.0) and holdsScore(u,
        // 5.5) true and holdsScore(u, 6.0) false. An empty list gives false.
        for (ScoreEntry entry : scores)
            if (entry.userId.equals(userId) && entry.score >= score) return true;
        return false;
    }

    public void setupCountrySpinner(View v) {
        Locale[] locales = Locale.getAvailableLocales();
        List<String> countries = new ArrayList<>();

        // Many locales share a country, so the contains check keeps each display name only once.
        // Locales without a country give an empty name and are skipped.
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.length() > 0 && !countries.contains(country))
                countries.add(country);
        }

        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        // The default entry is inserted after sorting, so it always sits at position 0.
        countries.add(0, getString(R.string.dlg_spn_defualt));

        Spinner spnCountry = v.findViewById(R.id.spnCountry);
        ArrayAdapter<String> countryAa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries);
        spnCountry.setAdapter(countryAa);

        // The stored value is a list position, not a country name, so it points at the same
        // country only while the available locales and the display language stay the same.
        if (prefs.contains("Country"))
            spnCountry.setSelection(prefs.getInt("Country",0));

        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // This is called when a new item in the dropdown
            // is selected. For our simply the position of the
            // array is the only thing we care about.
            @Override
            public void onItemSelected(
                    AdapterView<?> arg0, View arg1, int position, long arg3) {
                SharedPreferences.Editor preEdit;
                preEdit = prefs.edit();
                preEdit.putInt("Country",position);
                preEdit.commit();
            }

            @Override public void onNothingSelected(AdapterView<?> arg0) { }
        });
    }
    /**
     * Writes only the PremiumMember preference, and does so synchronously through commit.
     */
    public void setPremiumMember(boolean premium) {
        // Save the premium membership flag to Preferences.
        SharedPreferences.Editor preEdit;
        preEdit = prefs.edit();
        preEdit.putBoolean("PremiumMember", premium);
        preEdit.commit();
    }

}
