/*
 * Runs a timed single-player tapping game. Taps are counted over a chosen span while a speedometer
 * shows the running taps-per-second, and when time runs out the final rate is shown, a sound may
 * play, the personal best is saved and the score may be sent to the shared leaderboard in the
 * Firestore "users" collection. The first tap posts two Handler runnables that share tapCount,
 * elapsedMs and secondsLeft: speedUpdater repeats every 150 ms and countdown every second, and
 * countdown's last tick stops both. The same class runs the nickname registration dialog, loads
 * ads for non-premium users and drives the billing flow that removes them. A restart always
 * replaces the activity with a fresh instance instead of resetting fields.
 */
package com.zalvalin.ganesha.tap2win;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.play.PlayBillingListener;
import app.play.PlayPremiumListener;
import app.play.UserAvailabilityListener;
import app.play.PlaySpeedFormatter;
import app.play.StartActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;

import lib.common.store.database.util.CallbackExecutors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayActivity extends StartActivity implements GoogleApiClient.ConnectionCallbacks, PurchasesUpdatedListener
{
    /**
     * True when the name dialog edits an existing registration rather than creating one. The user
     * icon click or a resubmitted unchanged name sets it, and a successful Firestore update clears
     * it again.
     */
    public boolean editMode = false;
    public boolean firstRun;
    /**
     * Raised by one on each tap click; a value of 1 marks the first tap, which starts both timers.
     */
    public int tapCount = 0;
    public float tapsPerSecond;
    public float worldRecord;
    /**
     * A simulated clock, not a measured one: speedUpdater adds a fixed 150 to it on each run, so
     * it drifts from real elapsed time by however late the Handler fires.
     */
    public float elapsedMs = 0;
    /**
     * Length of one game in milliseconds, taken from the "TimeSpan" preference in onCreate; both
     * the end-of-game rate and the upload category are derived from it.
     */
    public int timeSpanMs;

    public Handler speedHandler;
    public Handler timerHandler;
    public Speedometer speedometer;
    public TextView scoreText;
    public TextView myTopScoreText;
    public ImageView tapButton;
    public ImageView watchIcon;
    public ImageView userIcon;
    public TextView watchText;
    public TextView speedText;
    public TextView playerText;
    public ImageView noAdsButton;

    /**
     * Plays the win sound at time-up; reset and reloaded before every use and released in
     * onDestroy.
     */
    public final MediaPlayer winPlayer = new MediaPlayer();

    /**
     * Whole seconds left, starting at timeSpanMs / 1000; a value of 0 marks the game as finished
     * for the watch icon's restart click.
     */
    public int secondsLeft;

    public boolean soundOn;
    public InterstitialAd interstitialAd;

    /**
     * Plays the tap sound; reset and reloaded on every tap and released in onDestroy.
     */
    public final MediaPlayer tapPlayer = new MediaPlayer();

    public ProgressBar progressBar;

    public BillingClient billingClient;
    /**
     * Static, so the last live rate outlives this instance; onCreate and time-up set it back to 0.
     */
    public static float currentSpeed = 0;
    /**
     * Static so it keeps counting across the fresh activity instances that each restart creates;
     * the interstitial ad is tied to its parity.
     */
    public static int gameCount = 0;

    /**
     * Live-speed ticker: each run adds 150 ms and works out taps per second so far, e.g. 12 taps
     * at elapsedMs 1500 gives 12 / 1500 * 1000 = 8.0. It posts itself again only while elapsedMs
     * is within timeSpanMs. With a 10000 ms span it last posts at 9900 and stops once the value
     * reaches 10050.
     */
    public Runnable speedUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            elapsedMs = elapsedMs + 150.0f;

            if (elapsedMs <= timeSpanMs)
            {
                currentSpeed = tapCount / elapsedMs * 1000;

                // While only one tap has been counted the needle is set with one pair of extra
                // arguments. After 500 ms it uses the other pair. Between those cases, with more
                // than one tap before 500 ms, the speedometer is left unchanged.
                if (tapCount == 1)
                {
                    speedometer.setSpeed(currentSpeed, 500, 50);
                }
                else if (elapsedMs > 500)
                {
                    speedometer.setSpeed(currentSpeed, 50, 10);
                }
                speedHandler.postDelayed(this, 150);
            }
        }
    };

    /**
     * Once-a-second countdown that the first tap posts after 1000 ms. Each run takes one second
     * off and reposts itself until secondsLeft hits 0. At 0 it ends the game instead: it computes
     * and shows the final rate, locks the tap button, stops both runnables and handles sound,
     * scores and ads.
     */
    public Runnable countdown = new Runnable()
    {
        public void run()
        {
            secondsLeft--;

            if (secondsLeft == 0)
            {
                showShortToast(getString(R.string.toast_TimeUp));

                watchText.setText(Integer.toString(secondsLeft) + " Sec");
                // The cast happens before the division so the rate is not truncated by integer
                // division: 150 taps in a 10000 ms span gives 150 / 10000 * 1000 = 15.0, shown as
                // "@15.0 tap/s".
                tapsPerSecond = (float) tapCount / timeSpanMs * 1000;
                speedText.setText("@" + String.format("%.1f", tapsPerSecond) + " tap/s");

                tapButton.setEnabled(false);
                tapButton.setImageResource(R.drawable.tapdisabled150);
                // The watch icon becomes a reload icon and its text becomes "Restart". The dialog
                // handlers later read that text to tell a finished game from a pending one before
                // they enable the tap button again.
                watchIcon.setImageResource(R.drawable.reload48);

                watchText.setTypeface(Typeface.DEFAULT);
                watchText.setTextColor(Color.BLACK);
                watchText.setText("Restart");

                currentSpeed = 0;
                speedometer.setSpeed(currentSpeed, 1000, 50);

                scoreText.setScaleX(1.2f);
                scoreText.setScaleY(1.2f);

                // Both runnables are removed here, so no further speed or countdown ticks arrive
                // after time-up even if speedUpdater still had a post queued.
                speedHandler.removeCallbacks(speedUpdater);
                timerHandler.removeCallbacks(countdown);

                if (soundOn)
                {
                    if (winPlayer.isPlaying())
                    {
                        winPlayer.stop();
                    }
                    try
                    {
                        // The player is reset and given the asset again each time, so a second
                        // game in the same activity can replay the sound after stop().
                        winPlayer.reset();

                        AssetFileDescriptor afd = getAssets().openFd("winner.mp3");
                        winPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();

                        winPlayer.prepare();
                        winPlayer.start();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Rates of 500 taps per second or more are rejected with a message and skip both
                // the leaderboard and the personal best.
                if (tapsPerSecond >= 500.0f)
                {
                    showLongToast("That's too fast to be human!!");
                }
                else if (scores != null)
                {
                    // The code treats scores as holding at most ten entries with index 0 as the
                    // one to evict. With exactly ten entries the new rate must beat index 0, which
                    // is removed before the upload. Above ten, nothing is uploaded. Below ten, the
                    // upload is attempted unconditionally.
                    if (scores.size() >= 10)
                    {
                        if (scores.size() == 10 && tapsPerSecond > scores.get(0).score)
                        {
                            scores.remove(0);
                            uploadTopScore();
                        }
                    }
                    else
                    {
                        uploadTopScore();
                    }

                    // The personal best is stored with commit(), which writes synchronously, and
                    // only when this rate beats the stored "MyTopScore" (0 if absent).
                    if (tapsPerSecond > prefs.getFloat("MyTopScore", 0.0f))
                    {
                        SharedPreferences.Editor editPrefs = prefs.edit();
                        editPrefs.putFloat("MyTopScore", tapsPerSecond);
                        editPrefs.commit();
                    }
                }

                // Counts finished games; on every even count (2, 4, 6...) an interstitial is shown
                // after a 2 second delay, provided it exists (non-premium users only) and has
                // finished loading.
                gameCount++;
                if (gameCount % 2 == 0)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (interstitialAd != null)
                            {
                                if (interstitialAd.isLoaded())
                                {
                                    interstitialAd.show();
                                }
                            }
                        }
                    }, 2000);
                }
            }
            else
            {
                // Under six seconds the countdown text turns red; the time-up branch resets it to
                // black.
                if (secondsLeft < 6)
                {
                    watchText.setTextColor(Color.RED);
                }
                watchText.setText(Integer.toString(secondsLeft) + " Sec");
                timerHandler.postDelayed(this, 1000);
            }

        }
    };

    @Override
    public void onConnected(Bundle savedInstanceState)
    {
    }

    @Override
    public Dialog onCreateDialog(int id)
    {
        super.onCreateDialog(id);

        switch (id)
        {
            case 0:

                tapButton.setEnabled(false);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.playernames_dialog, findViewById(R.id.root));

                setupCountrySpinner(layout);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                builder.setTitle(getString(editMode ? R.string.dlg_title_name_edit : R.string.dlg_title_name_new));

                final EditText nickInput = layout.findViewById(R.id.etNickNamePlayer1);
                nickInput.setText(editMode ? prefs.getString("NicknameP1", "") : "");

                final Spinner countrySpinner = layout.findViewById(R.id.spnCountry);

                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // A submitted name equal to the stored, non-empty nickname counts as an
                        // edit of the existing record. It goes straight to saveNickname with the
                        // upper-cased text and skips the blank, network and availability checks.
                        if (nickInput.getText().toString().equals(prefs.getString("NicknameP1", ""))
                            && !prefs.getString("NicknameP1", "").equals(""))
                        {
                            editMode = true;
                            saveNickname(nickInput.getText().toString().toUpperCase(), countrySpinner.getSelectedItem().toString());
                        }
                        else
                        {
                            String nickname = nickInput.getText().toString().toUpperCase();
                            String country = countrySpinner.getSelectedItem().toString();

                            if (nickname.equals(""))
                            {
                                showLongToast(getString(R.string.toast_NameBlank));

                                // The tap button is enabled again only if the game has not ended;
                                // after time-up the text reads "Restart" and the button stays
                                // locked.
                                if (!watchText.getText().equals("Restart"))
                                {
                                    tapButton.setEnabled(true);
                                }
                            }
                            else if (!isNetworkConnected())
                            {
                                showLongToast(getString(R.string.toast_InternetUnavailable));

                                if (!watchText.getText().equals("Restart"))
                                {
                                    tapButton.setEnabled(true);
                                }
                            }
                            else
                            {
                                progressBar.setVisibility(View.VISIBLE);

                                // Look up whether the nickname is already taken before saving it
                                Task<QuerySnapshot> nameQuery = firestore.collection("users").whereEqualTo("player1name", nickname).get();
                                // The availability query's result goes to UserAvailabilityListener
                                // along with this activity, the upper-cased nickname and the
                                // chosen country; the progress bar set visible above is left for
                                // later code to hide.
                                UserAvailabilityListener queryListener = new UserAvailabilityListener(PlayActivity.this, nickname, country);
                                nameQuery.addOnCompleteListener(CallbackExecutors.DEFAULT, queryListener);
                            }
                            removeDialog(0);
                        }
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        removeDialog(0);
                        if (!watchText.getText().equals("Restart"))
                        {
                            tapButton.setEnabled(true);
                        }
                    }
                });

                builder.setCancelable(false);
                return builder.create();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The fullscreen flag is set on the window before super.onCreate and setContentView,
        // before the layout is inflated.
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        scoreText = findViewById(R.id.txtScore);
        speedometer = findViewById(R.id.speedometer);
        tapButton = findViewById(R.id.btnTap);
        watchIcon = findViewById(R.id.ivWatch);
        userIcon = findViewById(R.id.ivUser);
        watchText = findViewById(R.id.tvWatch);
        speedText = findViewById(R.id.tvSpeed);
        playerText = findViewById(R.id.tvPlayer);
        worldRecordView = findViewById(R.id.tvTopScore);
        myTopScoreText = findViewById(R.id.tvMyTopTPS);
        progressBar = findViewById(R.id.pBar);
        noAdsButton = findViewById(R.id.no_ads);
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

        // Maps the stored span choice to milliseconds: 0 → 10000, 1 → 20000, 2 → 30000, 3 → 45000,
        // 4 → 60000. Any other stored value, or no value, gives 10000. A stored 3 therefore gives
        // secondsLeft 45.
        if (prefs.contains("TimeSpan"))
        {
            int timeSpan = prefs.getInt("TimeSpan", 2);

            switch (timeSpan)
            {
                case 0:
                    timeSpanMs = 10000;
                    break;
                case 1:
                    timeSpanMs = 20000;
                    break;
                case 2:
                    timeSpanMs = 30000;
                    break;
                case 3:
                    timeSpanMs = 45000;
                    break;
                case 4:
                    timeSpanMs = 60000;
                    break;
                default:
                    timeSpanMs = 10000;
                    break;
            }
        }
        else
        {
            timeSpanMs = 10000;
        }

        firstRun = prefs.getBoolean("FirstRunSingle", true);

        // With no stored Firebase id and a network connection, the registration dialog opens at
        // once; offline play continues without it.
        if (firebaseId.equals(""))
        {
            if (isNetworkConnected())
            {
                showDialog(0);
            }
        }

        if (prefs.contains("NicknameP1"))
        {
            // An empty stored nickname falls back to the default player label, as does a missing
            // one.
            if (prefs.getString("NicknameP1", getString(R.string.tv_player1name)).matches(""))
            {
                playerText.setText(getString(R.string.tv_player1name));
            }
            else
            {
                playerText.setText(prefs.getString("NicknameP1", getString(R.string.tv_player1name)));
            }
        }
        else
        {
            playerText.setText(getString(R.string.tv_player1name));
        }

        if (prefs.contains("SoundPlay"))
        {
            soundOn = prefs.getBoolean("SoundPlay", true);
        }
        else
        {
            soundOn = true;
        }

        currentSpeed = 0;
        secondsLeft = timeSpanMs / 1000;
        elapsedMs = 0;
        tapCount = 0;

        watchText.setText(Integer.toString(secondsLeft) + " Sec");

        watchIcon.setImageResource(R.drawable.watch48);

        // The last entry of scores is used as the world record, e.g. a last score of 18.5 shows
        // "World Record:18.50 tps"; with an empty list the label changes only when offline.
        if (scores.size() > 0)
        {
            worldRecord = scores.get(scores.size() - 1).score;
            worldRecordView.setText(String.format("World Record:%.2f tps", worldRecord));
        }
        else if (!isNetworkConnected())
        {
            worldRecordView.setText("Check internet connectivity to play Globally!!");
        }

        if (prefs.contains("MyTopScore"))
        {
            myTopScoreText.setText(String.format("My Best Score: %.2f tps", prefs.getFloat("MyTopScore", 0)));
        }

        speedHandler = new Handler();
        timerHandler = new Handler();

        speedometer.setLabelConverter(new PlaySpeedFormatter(this));
        // Dial runs 0–32 with a major tick every 2. Green, yellow and red bands cover 6–14, 14–22
        // and 22–32, in the same taps-per-second units as currentSpeed.
        speedometer.setMaxSpeed(32);
        speedometer.setMajorTickStep(2);
        speedometer.setMinorTicks(1);
        speedometer.setUnitsTextSize(30);
        speedometer.addColoredRange(6, 14, Color.GREEN);
        speedometer.addColoredRange(14, 22, Color.YELLOW);
        speedometer.addColoredRange(22, 32, Color.RED);
        speedometer.setSpeed(0);
        speedometer.invalidate();

        if (tapButton != null)
        {
            tapButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each tap raises the count, may play the tap sound, vibrates for 15 ms and
                    // shows the new count.
                    tapCount++;

                    if (soundOn)
                    {
                        if (tapPlayer.isPlaying())
                        {
                            tapPlayer.stop();
                        }
                        try
                        {
                            tapPlayer.reset();

                            AssetFileDescriptor afd = getAssets().openFd("rollover2.wav");
                            tapPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();

                            tapPlayer.prepare();
                            tapPlayer.start();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(15);
                    scoreText.setText(Integer.toString(tapCount));

                    // Only the first tap starts the timers, so the runnables are posted once per
                    // game. The speed ticker's first run comes 100 ms after that tap and the
                    // countdown's first run after 1000 ms.
                    if (tapCount == 1)
                    {
                        speedHandler.postDelayed(speedUpdater, 100);
                        timerHandler.postDelayed(countdown, 1000);
                    }
                }
            });
        }

        if (watchIcon != null)
        {
            watchIcon.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // A click on the watch icon is ignored until the countdown reaches 0; after
                    // that it calls onRestart to launch a fresh game.
                    if (secondsLeft == 0)
                    {
                        onRestart();
                    }
                }
            });
        }
        if (userIcon != null)
        {
            // The crown is shown only when the stored Firebase id is non-empty and matches the
            // userId of the last entry in scores, the same entry shown as the world record.
            if (StartActivity.scores != null && StartActivity.scores.size() > 0 && !prefs.getString("FirebaseId", "").equals("") && scores.get(scores.size() - 1).userId.equals(prefs.getString("FirebaseId", "")))
            {
                int resID = getResources().getIdentifier("com.zalvalin.ganesha.tap2win:drawable/2131230884", null, null);
                userIcon.setImageResource(resID);
                userIcon.setBackgroundResource(R.drawable.usercrown48);
            }

            userIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A registered user opens the dialog in edit mode, which prefills the stored
                    // nickname and switches the title.
                    if (!prefs.getString("FirebaseId", "").equals(""))
                    {
                        editMode = true;
                    }
                    showDialog(0);
                }
            });
        }

        if (!premiumMember && noAdsButton != null)
        {
            noAdsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                    // The flow is launched with the SKU details kept under productId; the button
                    // is wired only for non-premium users.
                    flowBuilder.skuDetails = skuDetails.get(productId);
                    BillingFlowParams flowParams = flowBuilder.build();
                    int responseCode = billingClient.launchBillingFlow(PlayActivity.this, flowParams).responseCode;
                }
            });
        }
        else if (premiumMember && !firstRun)
        {
            showShortToast(getString(R.string.toast_TapStart));
        }

        // Banner and interstitial use the same AdRequest. The interstitial loads now so it can
        // already be loaded by the second game's time-up.
        if (!premiumMember)
        {
            AdView mAdView = findViewById(R.id.adViewPlay);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitialPlaySingle));
            interstitialAd.loadAd(adRequest);
        }

        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        billingBuilder.listener = this;
        // The client is built with this activity as its purchases listener, so purchase results
        // arrive in onPurchasesUpdated below.
        billingBuilder.pendingPurchasesEnabled = true;
        billingClient = billingBuilder.build();

        if (!premiumMember)
        {
            // Only non-premium users open a billing connection, handled by PlayBillingListener;
            // premium users just get the no-ads button hidden.
            billingClient.startConnection(new PlayBillingListener(this));
        }
        else if (premiumMember)
        {
            noAdsButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        winPlayer.release();
        tapPlayer.release();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        speedHandler.removeCallbacks(speedUpdater);
        timerHandler.removeCallbacks(countdown);

        if (scores != null)
        {
            SharedPreferences.Editor editPrefs = prefs.edit();
            try
            {
                // Writes each score as "name,score,country", with the score to one decimal place.
                // Index 0 goes to key "Top10" and index 9 to "Top1", following "Top" + (10 - i).
                // The comma-separated format is why saveNickname swaps commas in names for
                // hyphens.
                for (int i = 0; i < scores.size(); i++)
                {
                    editPrefs.putString("Top" + String.format("%d", 10 - i), String.format("%s,%.1f,%s", scores.get(i).name, scores.get(i).score, scores.get(i).country));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Clears the first-run flag with its own commit the first time the activity pauses
            // with scores present.
            if (firstRun)
            {
                editPrefs.putBoolean("FirstRunSingle", false).commit();
            }

            editPrefs.commit();
        }
    }

    @Override
    public void onRestart()
    {
        super.onRestart();

        Intent intent = new Intent(this, PlayActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Response codes: 0 = OK, 1 = user canceled, 7 = item already owned
        if (purchases != null && billingResult.responseCode == 0)
        {
            for (Purchase purchase : purchases)
            {
                // Purchase state 1 = purchased
                if (purchase.getPurchaseState() == 1)
                {
                    AcknowledgePurchaseParams.Builder acknowledgeBuilder = AcknowledgePurchaseParams.newBuilder();
                    acknowledgeBuilder.purchaseToken = purchase.getPurchaseToken();
                    AcknowledgePurchaseParams acknowledgePurchaseParams = acknowledgeBuilder.build();

                    // Each purchase that reached the purchased state is acknowledged, with its
                    // token, and PlayPremiumListener receives the outcome.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, new PlayPremiumListener(this));
                }
                else
                {
                    showLongToast("Not purchased");
                }
            }
        }
        else if (billingResult.responseCode == 1)
        {
            showShortToast(getString(R.string.toast_InApp_USER_CANCELED));
            setPremiumMember(false);
        }
        else if (billingResult.responseCode == 7)
        {
            showShortToast(getString(R.string.toast_InApp_ALREADY_MEMBER));
            // For an item already owned, the no-ads button is hidden and a fresh activity is
            // started before setPremiumMember(true) runs on this one.
            noAdsButton.setVisibility(View.INVISIBLE);
            onRestart();
            setPremiumMember(true);
        }
    }

    /**
     * Sends the current rate to this user's Firestore document. The category is the span in whole
     * seconds as a string, e.g. 30000 ms gives "30". An empty stored Firebase id means nothing is
     * written.
     */
    public final void uploadTopScore()
    {
        String userId = prefs.getString("FirebaseId", "");
        float userTPS = tapsPerSecond;
        String category =  String.format("%d", (timeSpanMs / 1000));

        boolean highEnough = true;

        for (int i = 0; i < scores.size() - 1; i++)
        {
            if ((tapsPerSecond > scores.get(i).score && tapsPerSecond < scores.get(i + 1).score) || tapsPerSecond < scores.get(i).score)
            {
                highEnough = false;
                break;
            }
        }

        // Skip when this user already holds an equal or better score
        if (holdsScore(userId, userTPS))
        {
            return;
        }

        // The upload runs whether or not the ranking check above passed
        if (!userId.matches(""))
        {
            // update() sets just the "topscore" and "category" fields of the existing user
            // document; both result listeners are empty, so the outcome is not shown to the
            // player.
            Task<Void> updateTask = firestore.collection("users").document(userId).update
                                                                                    (
                                                                                        "topscore", userTPS,
                                                                                        "category", category
                                                                                    );

            updateTask.addOnSuccessListener
                (
                    CallbackExecutors.DEFAULT,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result)
                        {
                        }
                    }
                );

            updateTask.addOnFailureListener
                (
                    CallbackExecutors.DEFAULT,
                    new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {
                        }
                    }
                );
        }
    }

    @Override
    public void onConnectionSuspended(int errorCode)
    {

    }

    /**
     * Stores the chosen nickname and country. Offline it updates only the label and local
     * preferences. Online in edit mode it updates the user's Firestore document. Otherwise it
     * creates a new document and stores its id as the Firebase id. UI changes on the online paths
     * happen in the task callbacks, after the write completes.
     */
    public void saveNickname(final String nickname, final String country)
    {
        final String nicknameValid;

        // Commas are replaced with hyphens, e.g. "ACE,1" becomes "ACE-1", so the name cannot break
        // the comma-separated score entries written in onPause.
        if (nickname.contains(","))
        {
            nicknameValid = nickname.replace(",", "-");
        }
        else
        {
            nicknameValid = nickname;
        }

        // The blank check is done on the name as passed in, before the comma replacement is used
        // anywhere.
        if (nickname.equals(""))
        {
            showShortToast(getString(R.string.toast_NameBlank));
            return;
        }

        // Offline, the name is saved only on the device with apply(), which writes in the
        // background, and no Firestore document is created or changed.
        if (!isNetworkConnected())
        {
                progressBar.setVisibility(View.GONE);
                playerText.setText(nicknameValid);

                if (!watchText.getText().equals("Restart"))
                {
                    tapButton.setEnabled(true);
                }

                SharedPreferences.Editor editPrefs = prefs.edit();
                editPrefs.putString("NicknameP1", nicknameValid);
                editPrefs.apply();
        }
        else
        {
            if (editMode)
            {
                // Updates only the name and country on the document keyed by the stored Firebase
                // id. The local nickname is written and editMode cleared only after the update
                // succeeds. On failure the progress bar is hidden and the failure logged, and
                // editMode stays set.
                Task<Void> updateTask = firestore.collection("users").document(prefs.getString("FirebaseId", ""))
                                                                                        .update
                                                                                                (
                                                                                                    "player1name", nicknameValid,
                                                                                                    "country", country
                                                                                                );

                updateTask.addOnSuccessListener
                    (
                        CallbackExecutors.DEFAULT,
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void result)
                            {
                                progressBar.setVisibility(View.GONE);
                                showShortToast(getString(R.string.toast_TapStart));

                                if (!watchText.getText().equals("Restart"))
                                {
                                    tapButton.setEnabled(true);
                                }

                                playerText.setText(nicknameValid);

                                SharedPreferences.Editor editPrefs = prefs.edit();
                                editPrefs.putString("NicknameP1", nicknameValid);
                                editPrefs.commit();

                                editMode = false;
                            }
                        }
                    );

                updateTask.addOnFailureListener
                    (
                        CallbackExecutors.DEFAULT,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e)
                            {
                                progressBar.setVisibility(View.GONE);
                                Log.w("firebase2", "Error updating document", e);
                            }
                        }
                    );
            }
            else
            {
                // A new user document starts with an empty second player name, email and category
                // and a top score of 0, so later updates of "topscore" and "category" target
                // fields that already exist.
                Map<String, Object> doc = new HashMap<>();
                doc.put("player1name", nicknameValid);
                doc.put("player2name", "");
                doc.put("email", "");
                doc.put("topscore", 0);
                doc.put("category", "");
                doc.put("country", country);

                Task<DocumentReference> createTask = firestore.collection("users").add(doc);

                createTask.addOnSuccessListener
                    (
                        CallbackExecutors.DEFAULT,
                        new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference)
                            {
                                progressBar.setVisibility(View.GONE);
                                showShortToast(getString(R.string.toast_TapStart));

                                if (!watchText.getText().equals("Restart"))
                                {
                                    tapButton.setEnabled(true);
                                }

                                String modNickname = nicknameValid;

                                // A name equal to the default player label gets the new document
                                // id appended, keeping it distinct from other players who kept the
                                // default.
                                if (nicknameValid.equals(getString(R.string.tv_player1name)))
                                {
                                    modNickname = modNickname + documentReference.getId();
                                }

                                playerText.setText(modNickname);

                                SharedPreferences.Editor editPrefs = prefs.edit();
                                editPrefs.putString("NicknameP1", modNickname);
                                // The generated document id becomes the Firebase id, which later
                                // gates edit mode, the crown check and score uploads.
                                editPrefs.putString("FirebaseId", documentReference.getId());
                                editPrefs.commit();
                            }
                        }
                    );

                createTask.addOnFailureListener
                    (
                        CallbackExecutors.DEFAULT,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e)
                            {
                                progressBar.setVisibility(View.GONE);
                                Log.w("firebase2", "Error adding document", e);
                            }
                        }
                    );
            }
        }
    }
}
