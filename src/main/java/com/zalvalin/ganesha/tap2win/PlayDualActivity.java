/*
 * Runs a two-player tapping race on one screen, where a top and a bottom player tap their own
 * buttons against a shared countdown. onCreate reads the round length, nicknames and sound setting
 * from the GamePrefs preferences, sets up both speedometers and posts no callbacks itself. Two
 * Handler loops, speedUpdater and countdownTask, share the tap counters and elapsed time; when the
 * countdown reaches zero it stops both loops, shows the winner dialog and passes each player's
 * rate to finishRound and submitTopScore. Player names go through a dialog and a Firestore
 * availability check into a "users" document and local preferences. Google Play Billing and an
 * interstitial ad run only while the user is not a premium member.
 */
package com.zalvalin.ganesha.tap2win;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import lib.common.store.database.util.CallbackExecutors;
import app.play.DualBillingListener;
import app.play.DualPremiumListener;
import app.play.DualRestartListener;
import app.play.DualSpeedFormatter;
import app.play.DualTapListener;
import app.play.GameTimer;
import app.play.game.core.NewUserCheckListener;
import app.play.PlayRestartListener;
import app.play.PlayTapListener;
import app.play.SingleSpeedFormatter;
import app.play.StartActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reports its own purchase results through onPurchasesUpdated, since it is registered as the
 * billing client's listener in onCreate.
 */
public class PlayDualActivity extends StartActivity implements PurchasesUpdatedListener {

    /**
     * Static, so the count survives the fresh instance that onRestart starts; it grows by one at
     * the end of every round.
     */
    public static int roundCount;
    public LinearLayout winnerLayout;
    public ImageView trophyImage;
    /**
     * Chooses the Firestore path in saveNicknames: when true and a FirebaseId is stored, the
     * existing user document is updated rather than a new one added. It is cleared only after a
     * successful update.
     */
    public boolean pendingNameUpdate = false;

    /**
     * Milliseconds since the round began, counted in 150 ms steps by speedUpdater rather than read
     * from a clock.
     */
    public float elapsedMs = 0.0f;
    /**
     * Set to false when the countdown reaches zero.
     */
    public boolean roundActive = false;


    //audio players
    public final MediaPlayer winnerPlayer = new MediaPlayer();
    /**
     * Read from the SoundPlay preference and true when that key is absent; it decides whether the
     * winner sound plays.
     */
    public boolean soundEnabled;

    //top Player
    public static float topSpeed; // The tap rate shown by the top speedometer
    /**
     * Read every 150 ms by speedUpdater and compared with bottomTapCount to pick the winner.
     */
    public int topTapCount = 0;
    /**
     * Set only at the end of the round, as taps per second over the whole round length;
     * finishRound and submitTopScore read it.
     */
    public float topTapRate;
    public final MediaPlayer topTapPlayer = new MediaPlayer();
    public ProgressBar progressBar;
    public TextView topScoreBoard;
    public Speedometer topSpeedometer;
    public ImageView topTapButton;
    public ImageView topWatchIcon;
    public TextView topWatchText;
    public ImageView topUserIcon;
    public TextView topSpeedText;
    public TextView topPlayerName;

    //Bottom Player
    public static float bottomSpeed; // The tap rate shown by the bottom speedometer
    public int bottomTapCount = 0;
    public float bottomTapRate;
    public final MediaPlayer bottomTapPlayer = new MediaPlayer();

    public TextView bottomScoreBoard;
    public Speedometer bottomSpeedometer;
    public ImageView bottomTapButton;
    public ImageView bottomWatchIcon;
    public TextView bottomWatchText;
    public ImageView bottomUserIcon;
    public TextView bottomSpeedText;
    public TextView bottomPlayerName;

    public ImageView noAdsIcon;

    /**
     * Built in onCreate for every user, but connected only for non-premium users.
     */
    public BillingClient billingClient;


    public InterstitialAd interstitialAd;



    /**
     * Set in onCreate from the TimeSpan preference; it drives both loops, the displayed seconds
     * and the score category.
     */
    public int roundDurationMs;
    /**
     * Whole seconds still to run; countdownTask decrements it once per second.
     */
    public int secondsLeft;
    // Handlers for the speed updates and the countdown
    public Handler speedHandler;
    public Handler timerHandler;
    public SharedPreferences gamePrefs;
    public boolean firstRun;



    /**
     * Advances elapsedMs by 150 and redraws both gauges with the rate so far, then reposts itself.
     * For example, after 10 ticks elapsedMs is 1500, and 12 taps give 12 / 1500 * 1000 = 8 tap/s.
     * A single tap moves the gauge with the slower 500, 50 arguments. Other counts move it only
     * after the first half second, so the early noisy readings are held back.
     */
    public Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
        // The increment comes before the test, so with a 30000 ms round the tick that would reach
        // 30150 neither redraws nor reposts, and the loop ends on its own.
        if((elapsedMs+= 150)<=roundDurationMs) {



            // Dividing the int count by the float elapsedMs gives float division, so rates below
            // one tap per millisecond are not truncated to zero.
            topSpeed = topTapCount / elapsedMs * 1000;
            if(topTapCount==1) topSpeedometer.setSpeed(topSpeed, 500, 50);
            else if(elapsedMs>500) topSpeedometer.setSpeed(topSpeed, 50, 10);

            bottomSpeed = bottomTapCount / elapsedMs * 1000;
            if(bottomTapCount==1) bottomSpeedometer.setSpeed(bottomSpeed, 500, 50);
            else if(elapsedMs>500) bottomSpeedometer.setSpeed(bottomSpeed, 50, 10);

            speedHandler.postDelayed(this, 150);
        }

        }
    };


    /**
     * Runs once a second, pre-decrementing secondsLeft, so a 30 s round ends on the 30th run. At
     * zero it freezes the tap buttons, shows the final rates and turns the watch controls into
     * Restart buttons. It then records the round, plays the winner sound and shows the winner
     * dialog. Otherwise it shows the seconds left and reposts itself.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (--secondsLeft == 0) {
                roundActive = false;

                topWatchText.setText(Integer.toString(secondsLeft) + " Sec");
                // The rate uses the full round length, not elapsedMs; for example 150 taps in a
                // 30000 ms round give 150 / 30000 * 1000 = 5.0 tap/s.
                topTapRate = ((float) topTapCount/roundDurationMs)*1000;
                topSpeedText.setText("@" + String.format("%.1f",topTapRate) + " tap/s");
                bottomWatchText.setText(Integer.toString(secondsLeft) + " Sec");
                bottomTapRate = ((float) bottomTapCount/roundDurationMs)*1000;
                bottomSpeedText.setText("@" + String.format("%.1f",bottomTapRate) + " tap/s");
                // Later code checks for the "Restart" text set below to decide whether tapping may
                // be re-enabled after a dialog closes.
                topTapButton.setEnabled(false);
                topTapButton.setImageResource(R.drawable.tapdisabled105);
                bottomTapButton.setEnabled(false);
                bottomTapButton.setImageResource(R.drawable.tapdisabled105);
                topWatchIcon.setImageResource(R.drawable.reload48);
                topWatchText.setTypeface(Typeface.DEFAULT);
                topWatchText.setTextColor(Color.BLACK);
                topWatchText.setText("Restart");
                bottomWatchIcon.setImageResource(R.drawable.reload48);
                bottomWatchText.setTypeface(Typeface.DEFAULT);
                bottomWatchText.setTextColor(Color.BLACK);
                bottomWatchText.setText("Restart");

                // Drops both gauges back to zero once the round has ended.
                topSpeed=0;
                topSpeedometer.setSpeed(topSpeed, 1000, 50);
                bottomSpeed=0;
                bottomSpeedometer.setSpeed(bottomSpeed, 1000, 50);

                topScoreBoard.setScaleX(1.1f);
                topScoreBoard.setScaleY(1.1f);
                bottomScoreBoard.setScaleX(1.1f);
                bottomScoreBoard.setScaleY(1.1f);

                // Cancels any pending runs of both loops so no further ticks change the counters
                // or gauges after the round.
                speedHandler.removeCallbacks(speedUpdater);
                timerHandler.removeCallbacks(countdownTask);
                roundCount+=1;
                if (soundEnabled) {
                    // The same player may still be sounding from an earlier round, so it is
                    // stopped and reset to the idle state that setDataSource requires.
                    if (winnerPlayer.isPlaying()) {
                        winnerPlayer.stop();
                    }
                    try {
                        winnerPlayer.reset();

                        AssetFileDescriptor afd;
                        // Loads winner.mp3 from the app assets through a file descriptor with
                        // offset and length, then closes the descriptor once the data source is
                        // set. Any failure is only printed, so the round still ends normally.
                        afd = getAssets().openFd("winner.mp3");
                        winnerPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        winnerPlayer.prepare();
                        winnerPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Shows the winner dialog that onCreateDialog builds for id 1 from the final tap
                // counts.
                showDialog(1);
                new GameTimer(PlayDualActivity.this, 2500, 1000).start();

                // Runs the score handling once for the top player (true) and once for the bottom
                // player (false).
                finishRound(PlayDualActivity.this, true);
                finishRound(PlayDualActivity.this, false);

            } else {
                // The last five seconds are shown in red on both watches.
                if(secondsLeft<6){
                    topWatchText.setTextColor(Color.RED);
                    bottomWatchText.setTextColor(Color.RED);
                }
                topWatchText.setText(Integer.toString(secondsLeft) + " Sec");
                bottomWatchText.setText(Integer.toString(secondsLeft) + " Sec");
                timerHandler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The fullscreen flag is set before super.onCreate and setContentView so the layout is
        // measured without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_play_dual );

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Toast.makeText(getApplicationContext(), String.format("Width:%d,Height:%d", width,height), Toast.LENGTH_LONG);
        progressBar = findViewById(R.id.pBar);

        topScoreBoard = findViewById( R.id.scoreBoardTop );
        topSpeedometer = findViewById(R.id.speedometerTop);
        topTapButton = findViewById(R.id.btnTapTop);
        topWatchIcon = findViewById(R.id.ivWatchTop);
        topUserIcon = findViewById(R.id.ivUserTop);
        topWatchText = findViewById(R.id.tvWatchTop);
        topSpeedText=findViewById(R.id.tvSpeedTop);
        topPlayerName = findViewById(R.id.tvPlayerTop);
        noAdsIcon = findViewById(R.id.no_ads);

        bottomScoreBoard = findViewById( R.id.scoreBoardBottom );
        bottomSpeedometer = findViewById(R.id.speedometerBottom);
        bottomTapButton = findViewById(R.id.btnTapBottom);
        bottomWatchIcon = findViewById(R.id.ivWatchBottom);
        bottomUserIcon = findViewById(R.id.ivUserBottom);
        bottomWatchText = findViewById(R.id.tvWatchBottom);
        bottomSpeedText=findViewById(R.id.tvSpeedBottom);
        bottomPlayerName = findViewById(R.id.tvPlayerBottom);


        // Round duration
        gamePrefs = getSharedPreferences("GamePrefs", MODE_PRIVATE);
        // Maps the stored TimeSpan index to the round length: 0 gives 10 s, 1 gives 20 s, 2 gives
        // 30 s, 3 gives 45 s and 4 gives 60 s. Any other value, or no stored value, gives 10 s.
        if (gamePrefs.contains("TimeSpan")) {
            switch (gamePrefs.getInt("TimeSpan", 2)) {
                case 0:
                    roundDurationMs = 10 * 1000;
                    break;
                case 1:
                    roundDurationMs = 20 * 1000;
                    break;
                case 2:
                    roundDurationMs = 30 * 1000; // Base duration
                    break;
                case 3:
                    roundDurationMs = 45 * 1000;
                    break;
                case 4:
                    roundDurationMs = 60 * 1000;
                    break;
                default:
                    roundDurationMs = 10 * 1000;
                    break;
            }
        } else {
            roundDurationMs = 10 * 1000;

        }

        // Has this been our first run?
        firstRun = gamePrefs.getBoolean("FirstRunDual", true);

        // Asks for player names at once when the inherited firebaseId is empty and a network is
        // available.
        if((firebaseId.equals(""))&&isNetworkConnected()){
            showDialog(0);
        }
        // A stored nickname is used only when it is non-empty; a missing key or an empty string
        // falls back to the default name resource.
        if (gamePrefs.contains("NicknameP1")) {
            if(!gamePrefs.getString("NicknameP1", getString(R.string.tv_player1name)).matches("")) {
                topPlayerName.setText(gamePrefs.getString("NicknameP1", getString(R.string.tv_player1name)));
            }else topPlayerName.setText(getString(R.string.tv_player1name));
        }else topPlayerName.setText(getString(R.string.tv_player1name));

        if (gamePrefs.contains("NicknameP2")) {
            if(!gamePrefs.getString("NicknameP2", getString(R.string.tv_player2name)).matches("")) {
                bottomPlayerName.setText(gamePrefs.getString("NicknameP2", getString(R.string.tv_player2name)));
            }else bottomPlayerName.setText(getString(R.string.tv_player2name));
        }else bottomPlayerName.setText(getString(R.string.tv_player2name));

        // Sound on or off?
        soundEnabled = true;
        if (gamePrefs.contains("SoundPlay")) {
            soundEnabled = gamePrefs.getBoolean("SoundPlay", true);
        }

        // Seconds shown at the start are derived from the round length, for example 45000 ms gives
        // 45 Sec.
        secondsLeft = roundDurationMs / 1000;
        elapsedMs=0;

        topSpeed = 0.0f;
        bottomSpeed = 0.0f;
        topTapCount = 0;
        bottomTapCount = 0;
        topWatchText.setText(Integer.toString(secondsLeft) + " Sec");
        topWatchIcon.setImageResource(R.drawable.watch48);

        bottomWatchText.setText(Integer.toString(secondsLeft) + " Sec");
        bottomWatchIcon.setImageResource(R.drawable.watch48);

        // Round countdown timer
        speedHandler = new Handler();
        timerHandler = new Handler();

        // The two gauges differ only in the label converter; the top one uses DualSpeedFormatter
        // and the bottom one uses SingleSpeedFormatter.
        topSpeedometer.setLabelConverter(new DualSpeedFormatter(this));


        // Both scales run from 0 to 32 tap/s, with major ticks every 2, green from 6 to 14, yellow
        // from 14 to 22 and red from 22 to 32.
        topSpeedometer.setMaxSpeed(32);
        topSpeedometer.setMajorTickStep(2.0);
        topSpeedometer.setMinorTicks(1);
        topSpeedometer.setUnitsTextSize(30);
        topSpeedometer.addColoredRange(6.0, 14.0, Color.GREEN);
        topSpeedometer.addColoredRange(14.0, 22.0, Color.YELLOW);
        topSpeedometer.addColoredRange(22.0, 32, Color.RED);
        topSpeedometer.setSpeed(0);
        topSpeedometer.invalidate();

        bottomSpeedometer.setLabelConverter(new SingleSpeedFormatter(this));


        bottomSpeedometer.setMaxSpeed(32);
        bottomSpeedometer.setMajorTickStep(2.0);
        bottomSpeedometer.setMinorTicks(1);
        bottomSpeedometer.setUnitsTextSize(30);
        bottomSpeedometer.addColoredRange(6.0, 14.0, Color.GREEN);
        bottomSpeedometer.addColoredRange(14.0, 22.0, Color.YELLOW);
        bottomSpeedometer.addColoredRange(22.0, 32, Color.RED);
        bottomSpeedometer.setSpeed(0);
        bottomSpeedometer.invalidate();



            // Each half gets its own tap listener and restart listener classes; the top half uses
            // the Dual variants and the bottom half uses the Play variants.
            if (topTapButton != null) {
                topTapButton.setOnClickListener(new DualTapListener(this));
            }

            if (topWatchIcon != null) {
                topWatchIcon.setOnClickListener(new DualRestartListener(this));
            }

            if (bottomTapButton != null) {
                bottomTapButton.setOnClickListener(new PlayTapListener(this));
            }

            if (bottomWatchIcon != null) {
                bottomWatchIcon.setOnClickListener(new PlayRestartListener(this));
            }

        if (topUserIcon != null) {
            // The top user icon gets a crown background when the last entry of the inherited
            // scores list belongs to the stored FirebaseId.
            if (!gamePrefs.getString("FirebaseId", "").equals("")&&scores!=null&&scores.size()>0) {
                if (scores.get(scores.size() - 1).userId.equals(gamePrefs.getString("FirebaseId", ""))) {

                    int id = getResources().getIdentifier("com.zalvalin.ganesha.tap2win:drawable/2131230883", null, null);
                    topUserIcon.setImageResource(id);
                    topUserIcon.setBackgroundResource(R.drawable.usercrown48);

                }
            }
            // Opens the name dialog. With a stored FirebaseId it first sets pendingNameUpdate, so
            // saving updates that user's document rather than creating a new one.
            topUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (gamePrefs.getString("FirebaseId", "").equals("")) {
                        showDialog(0);
                    }else {
                        pendingNameUpdate = true;
                        showDialog(0);
                    }

                }
            });
        }
        // For non-premium users the no-ads icon starts the purchase flow for the SKU details
        // stored under productId; premium users do not see the icon.
        if (!premiumMember) {
            if (noAdsIcon != null) {
                noAdsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //launch in-app purchase
                        BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                        flowBuilder.skuDetails = skuDetails.get(productId);
                        BillingFlowParams flowParams = flowBuilder.build();
                        int responseCode;
                        if (billingClient != null) {
                            responseCode = billingClient.launchBillingFlow(PlayDualActivity.this, flowParams).responseCode;
                        }
                    }
                });
            }
        }else if(premiumMember)noAdsIcon.setVisibility(View.INVISIBLE);

        if (bottomUserIcon != null) {
            bottomUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (gamePrefs.getString("FirebaseId", "").equals("")) {
                        showDialog(0);
                    }else {
                        pendingNameUpdate = true;
                        showDialog(0);
                    }

                }
            });
        }


        // The tap-to-start hint appears only after the first run of this screen has been recorded.
        if (!firstRun) {
            showShortToast(getString(R.string.toast_TapStart));
        }

        // The interstitial ad is requested only for non-premium users.
        if(!premiumMember){
            // Load the interstitial ad.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd=new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitialPlayDual));
            interstitialAd.loadAd(adRequest);
        }
        //Google play billing setup and listener for IABs.
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        billingBuilder.listener = this;
        billingBuilder.pendingPurchasesEnabled = true;
        billingClient = billingBuilder.build();

        if(!premiumMember){
            billingClient.startConnection(new DualBillingListener(this));
        }else if(premiumMember){
            noAdsIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * On an OK result, each purchase in the purchased state is acknowledged, and
     * DualPremiumListener receives the outcome; a purchase in any other state only shows a toast.
     * A cancelled flow (code 1) clears premium status. An already-owned item (code 7) hides the
     * no-ads icon and grants premium status. Any other code is ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Response code 0: OK
        if (purchases != null && billingResult.responseCode == 0) {
            for (Purchase purchase : purchases) {
                // Purchase state 1: purchased
                if (purchase.getPurchaseState() == 1) {

                    AcknowledgePurchaseParams.Builder ack = AcknowledgePurchaseParams.newBuilder();
                    ack.purchaseToken = purchase.getPurchaseToken();
                    AcknowledgePurchaseParams params = ack.build();
                    billingClient.acknowledgePurchase(params, new DualPremiumListener(PlayDualActivity.this));
                }else showLongToast("Not purchased");
            }
        }else{
            // Response code 1: user canceled
            if(billingResult.responseCode == 1){
                showShortToast(getString(R.string.toast_InApp_USER_CANCELED));
                // Benign user error
                setPremiumMember(false);

            // Response code 7: item already owned
            }else if (billingResult.responseCode == 7) {
                // Handle an error caused by a user trying to purchase content that they already own.
                showShortToast(getString(R.string.toast_InApp_ALREADY_MEMBER));
                noAdsIcon.setVisibility(View.INVISIBLE);
                setPremiumMember(true);
            }

        }

    }

    @Override
    public void onPause() {
        // You must call this method from the parent's method of the same name
        super.onPause();

        // Stops both loops so no ticks run while the screen is hidden; onRestart then replaces the
        // activity rather than resuming it.
        speedHandler.removeCallbacks(speedUpdater);
        timerHandler.removeCallbacks(countdownTask);

        // Save scores and first-run flags
            if (scores != null) {
                SharedPreferences.Editor editor = gamePrefs.edit();
                // Output scores
                try {
                    // Writes the scores in reverse key order: index 0 goes to Top10 and index 9 to
                    // Top1. Each entry is "name,score,category,country" with one decimal, so 3
                    // scores fill only Top10, Top9 and Top8.
                    for (int i = 0; i < scores.size(); ++i)
                        editor.putString("Top" + String.format("%d", 10 - i), String.format("%s,%.1f,%s,%s", scores.get(i).name, scores.get(i).score, scores.get(i).category, scores.get(i).country));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once this screen has been used, both the dual and the single first-run flags are
                // cleared.
                if( firstRun ) {
                    editor.putBoolean("FirstRunDual", false).commit();
                    editor.putBoolean("FirstRunSingle", false).commit();
                }

                editor.commit();
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three players are released only here, when the activity is destroyed.
        winnerPlayer.release();
        topTapPlayer.release();
        bottomTapPlayer.release();
    }

    @Override
    public void onRestart()
    {
        // You must call this method from the parent's method of the same name
        super.onRestart();

        // Coming back from the background starts a fresh instance with a new round and finishes
        // this one, instead of resuming the paused counters.
        Intent intent = new Intent( this, PlayDualActivity.class );
        startActivity(intent);
        finish();
    }

    /**
     * Called once for each player at the end of a round. If either rate is 500 tap/s or more,
     * nothing is recorded for either player and only a toast is shown. Otherwise the player's rate
     * goes to submitTopScore when the list has fewer than 10 entries, or when it beats the first
     * entry of a full list. For example, with 10 entries starting at 6.2, a rate of 7.0 is
     * submitted. The local MyTopScore is one value shared by both players and only ever rises.
     */
    public static void finishRound( PlayDualActivity instance, boolean top)
    {
        //if 'tapper' is superhuman
        if (instance.topTapRate>= 500||instance.bottomTapRate>=500) {
            instance.showLongToast("That's too fast to be human!!");
        } else {
            float tapRate;
            if(top)tapRate=instance.topTapRate;
            else tapRate=instance.bottomTapRate;
            // Fetch and update current top scores
            if( scores == null ) return;
            else{
                // Returns early when the inherited scores list is null, so neither the leaderboard
                // nor MyTopScore is touched.
                int maxScores = scores.size();

                // Add to the top players
                if (maxScores < 10 || (maxScores == 10 && tapRate > scores.get(0).score)) {
                    instance.submitTopScore(top);
                }
                // Store the personal top score locally
                float mytopScore = instance.gamePrefs.getFloat("MyTopScore", 0);
                if (tapRate > mytopScore) {
                    SharedPreferences.Editor editor = instance.gamePrefs.edit();
                    editor.putFloat("MyTopScore", tapRate);
                    editor.commit();
                }

            }

        }
    }

    /**
     * Sends one player's round rate to that user's Firestore document, together with the round
     * length in seconds as the category, for example "30". The call returns early when holdsScore
     * reports that the stored FirebaseId already has an equal or better score. It also returns
     * early when the other player did better; for example, with 8.2 at the top and 6.5 at the
     * bottom, only 8.2 is sent, and equal rates are both sent. Nothing is sent without a stored
     * FirebaseId.
     */
    public final void submitTopScore(boolean top) {

        float challengeScore;
        String name;

        if(top){
            challengeScore= topTapRate;
            name = topPlayerName.getText().toString();
        }else {
            challengeScore= bottomTapRate;
            name = bottomPlayerName.getText().toString();
        }
        String challenger = gamePrefs.getString("FirebaseId", "");
        String category = String.format("%d", roundDurationMs / 1000);


        // Find the position of the challenger
        boolean found = false;
        int position = 0;
        // Walks adjacent pairs of the scores list, which is read as ascending, and stops at the
        // first entry above the challenger or at the first gap it falls into.
        for( int i = 0; i < scores.size() - 1; ++i ) {
            if((challengeScore>scores.get(i).score&&challengeScore<scores.get(i+1).score)||
                    (challengeScore<scores.get(i).score)){
                found = true;
                position = i;
                break;
            }
        }
        // A challenger without a matching position is submitted as well
        if( found == false ) found = true;
        if( found ) {
            // Sanity check: skip when this user already holds an equal or better score
            if( holdsScore(challenger, challengeScore) ) return;
            // Both players share one user record: only the better rate of the round goes to it
            if( challengeScore < Math.max(topTapRate, bottomTapRate) ) return;
            if(!challenger.matches("")) {
                // Update the score in Firestore
                Task<Void> task = firestore.collection("users").document(challenger).update("topscore",challengeScore, "category", category);
                task.addOnSuccessListener(CallbackExecutors.DEFAULT, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                    }
                });
                task.addOnFailureListener(CallbackExecutors.DEFAULT, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
            }
        }
    }


    /**
     * Builds the managed dialogs that showDialog asks for: id 0 is the player names dialog and id
     * 1 is the winner dialog. Any other id gives null. Callers use removeDialog(0) to discard the
     * cached names dialog so the next showDialog builds it again from the current preferences.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Creates the player names dialog and the winner dialog
        super.onCreateDialog(id);
        switch (id) {
            case 0:
                // Player names dialog; tapping is disabled meanwhile
                topTapButton.setEnabled(false);
                bottomTapButton.setEnabled(false);
                LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.playernames_dialog,
                        findViewById(R.id.root));
                // Setup the spinner with Countries
                setupCountrySpinner( layout );
                final EditText nick1Edit = layout.findViewById(R.id.etNickNamePlayer1);
                final EditText nick2Edit = layout.findViewById(R.id.etNickNamePlayer2);
                final TextView player2Label =layout.findViewById(R.id.tvPlayer2);
                // Both fields start from the stored nicknames, or empty when none are stored.
                nick1Edit.setText(gamePrefs.getString("NicknameP1",""));
                nick2Edit.setText(gamePrefs.getString("NicknameP2",""));
                final Spinner countrySpinner=layout.findViewById(R.id.spnCountry);
                nick2Edit.setVisibility(View.VISIBLE);
                player2Label.setVisibility(View.VISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                builder.setTitle(R.string.dlg_title_name_new);

                builder.setCancelable(false);

                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // A blank name only shows a toast and re-enables tapping for a round
                            // that has not ended, which is detected by a watch text other than
                            // "Restart". The dialog still closes.
                            if (nick1Edit.getText().toString().equals("") || nick2Edit.getText().toString().equals("")) {
                                showShortToast(getString(R.string.toast_NameBlank));
                                if (!topWatchText.getText().equals("Restart")) {
                                    topTapButton.setEnabled(true);
                                }
                                if (!bottomWatchText.getText().equals("Restart")) {
                                    bottomTapButton.setEnabled(true);
                                }
                            } else {
                                // An unchanged, non-empty first name is treated as an edit of the
                                // existing user. It skips the availability check and goes straight
                                // to saveNicknames with pendingNameUpdate set.
                                if (nick1Edit.getText().toString().equals(gamePrefs.getString("NicknameP1", "")) && !gamePrefs.getString("NicknameP1", "").equals("")) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    pendingNameUpdate = true;
                                    saveNicknames(nick1Edit.getText().toString().toUpperCase(), nick2Edit.getText().toString().toUpperCase(), countrySpinner.getSelectedItem().toString());
                                } else {
                                    // New names go through tapNameCheck, upper-cased, and the
                                    // cached dialog is discarded so a later opening shows fresh
                                    // values.
                                    if (!nick1Edit.getText().toString().matches("") && !nick2Edit.getText().toString().matches("")) {
                                        tapNameCheck(nick1Edit.getText().toString().toUpperCase(), nick2Edit.getText().toString().toUpperCase(), countrySpinner.getSelectedItem().toString() );
                                        removeDialog(0);
                                    }
                                }
                            }
                    }
                });
                // Cancel discards the cached dialog and gives tapping back unless the round has
                // already ended.
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        removeDialog(0);
                        if (!topWatchText.getText().equals("Restart")) {
                            topTapButton.setEnabled(true);
                        }
                        if (!bottomWatchText.getText().equals("Restart")) {
                            bottomTapButton.setEnabled(true);
                        }

                    }


                });
                return builder.create();
            case 1:
                LayoutInflater inflater1 = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout1 = inflater1.inflate(R.layout.winner_dialog,
                        findViewById(R.id.root));
                final TextView winner = layout1.findViewById(R.id.tvWiner);
                // The winner is chosen by tap count; both players share the round length, so this
                // matches comparing their rates. When the top player wins, the whole dialog is
                // turned 180 degrees to face the top half of the screen.
                if(topTapCount>bottomTapCount){
                    winner.setText(topPlayerName.getText()+" Wins!!");
                    winnerLayout = (LinearLayout) layout1.getRootView();
                    winnerLayout.setRotation(180);
                }else if (bottomTapCount>topTapCount) {
                    winner.setText(bottomPlayerName.getText() + " Wins!!");

                }else if(bottomTapCount==topTapCount){

                    trophyImage = layout1.findViewById(R.id.ivTrophy);
                    trophyImage.setImageResource(R.drawable.tie);
                    winner.setText(R.string.empty);
                }

                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setView(layout1);

                AlertDialog dialog = builder1.create();

                //Outside touch invalid
                dialog.setCanceledOnTouchOutside(false);
                return dialog;
        }
        return null;
    }

    /**
     * Stores the two names and the chosen country, locally when offline and in Firestore when
     * online. Commas become hyphens, for example "A,B" becomes "A-B", so names do not add
     * separators to the comma-joined score strings that onPause saves.
     */
    public void saveNicknames(String playerOne, String playerTwo, String country){

        if (playerOne.contains(",")){
            playerOne = playerOne.replace(",","-");
        }

        if (playerTwo.contains(",")){
            playerTwo = playerTwo.replace(",","-");
        }

        // Offline, the names are only shown and written to preferences; no Firestore document is
        // created or changed.
        if( !isNetworkConnected() ) {
            progressBar.setVisibility(View.GONE);
            topPlayerName.setText( playerOne );
            bottomPlayerName.setText( playerTwo );
            if (!topWatchText.getText().equals("Restart")) {
                topTapButton.setEnabled(true);
            }
            if (!bottomWatchText.getText().equals("Restart")) {
                bottomTapButton.setEnabled(true);
            }
            SharedPreferences.Editor editor = gamePrefs.edit(); // Used to store player names locally
            editor.putString( "NicknameP1", playerOne);
            editor.putString( "NicknameP2", playerTwo);
            editor.commit();
        } else {

            final String player1 = playerOne;
            final String player2 = playerTwo;
            Task task;
            OnFailureListener failureListener;
            // The update path needs both a pending update and a stored FirebaseId. Without either,
            // a new user document is added with topscore 0 and empty email and category. The names
            // are shown and saved locally only after Firestore confirms the write.
            if( pendingNameUpdate && ! gamePrefs.getString( "FirebaseId", "" ).equals( "" ) ) {
                Task<Void> docRef = firestore.collection("users").document(gamePrefs.getString("FirebaseId", "")).update("player1name",(playerOne),"player2name",(playerTwo), "country", country);
                task = docRef;
                task.addOnSuccessListener(CallbackExecutors.DEFAULT, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        progressBar.setVisibility(View.GONE);
                        showShortToast(getString(R.string.toast_TapStart));
                        if(!topWatchText.getText().equals("Restart")){topTapButton.setEnabled(true);}
                        if(!bottomWatchText.getText().equals("Restart")){bottomTapButton.setEnabled(true);}
                        topPlayerName.setText( player1 );
                        bottomPlayerName.setText( player2 );
                        SharedPreferences.Editor editor = gamePrefs.edit(); // Used to store player names locally
                        editor.putString( "NicknameP1", player1);
                        editor.putString( "NicknameP2", player2);
                        editor.commit();
                        pendingNameUpdate = false;
                    }
                });
                failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Log.w("firebase2", "Error updating document", e);
                    }
                };
            }
            else {
                Map<String, Object> player = new HashMap<>();
                player.put("player1name", playerOne);
                player.put("player2name", playerTwo);
                player.put("email", "");
                player.put("topscore", 0);
                player.put("category", "");
                player.put("country", country);
                Task<DocumentReference> docRef = firestore.collection("users").add(player);// Creates a new document
                task = docRef;
                task.addOnSuccessListener(CallbackExecutors.DEFAULT, new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        progressBar.setVisibility(View.GONE);
                        showShortToast(getString(R.string.toast_TapStart));
                        if(!topWatchText.getText().equals("Restart")){topTapButton.setEnabled(true);}
                        if(!bottomWatchText.getText().equals("Restart")){bottomTapButton.setEnabled(true);}
                        // Default names get the document id appended
                        String name1;
                        // A name equal to the default resource name gets the new document id
                        // appended, which makes it distinct from other users' default names.
                        if (player1.equals(getString(R.string.tv_player1name))) {
                            name1 = player1 + documentReference.getId();
                        } else {
                            name1 = player1;
                        }
                        String name2;
                        if (player2.equals(getString(R.string.tv_player2name))) {
                            name2 = player2 + documentReference.getId();
                        } else {
                            name2 = player2;
                        }
                        topPlayerName.setText( name1 );
                        bottomPlayerName.setText( name2 );
                        SharedPreferences.Editor editor = gamePrefs.edit(); // Used to store player names locally
                        editor.putString( "NicknameP1", name1);
                        editor.putString( "NicknameP2", name2);
                        // Storing the new document id here is what makes later saves and score
                        // submissions use this user's document.
                        editor.putString( "FirebaseId", documentReference.getId());
                        editor.commit();
                    }
                });
                failureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressBar.setVisibility(View.GONE);
                        Log.w("firebase2", "Error adding document", e);
                    }
                };
            }
            // Either failure listener only hides the progress bar and logs, so the names on screen
            // and in preferences stay unchanged.
            task.addOnFailureListener(CallbackExecutors.DEFAULT, failureListener);

        }
    }

    /**
     * Checks whether a name pair is free before saving it. A blank name shows a toast, and being
     * offline shows a toast and re-enables tapping for a round still running. Online, a user
     * without a stored FirebaseId is checked against documents with both names. A user who has one
     * is checked against documents matching only the first name. NewUserCheckListener receives the
     * query result either way.
     */
    void tapNameCheck(String playerOne, String playerTwo, String country){

        if( playerOne.equals("") || playerTwo.equals( "" ) ) {
            showShortToast(getString(R.string.toast_NameBlank));
        }else {
            if( isNetworkConnected() ) {
                progressBar.setVisibility(View.VISIBLE);
                if (gamePrefs.getString("FirebaseId", "").equals("")) {
                    Task<QuerySnapshot> query = firestore.collection("users").whereEqualTo("player1name", playerOne).whereEqualTo("player2name", playerTwo).get();
                    query.addOnCompleteListener(CallbackExecutors.DEFAULT, new NewUserCheckListener(this,playerOne,playerTwo, country));
                } else {
                    Task<QuerySnapshot> query = firestore.collection("users").whereEqualTo("player1name", playerOne).get();
                    query.addOnCompleteListener(CallbackExecutors.DEFAULT, new NewUserCheckListener(this, playerOne,playerTwo, country));
                }

            } else {
                showShortToast(getString(R.string.toast_InternetUnavailable));
                if (!topWatchText.getText().equals("Restart")) {
                    topTapButton.setEnabled(true);
                }
                if (!bottomWatchText.getText().equals("Restart")) {
                    bottomTapButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Treats the names as available only when the query succeeded and no returned document stores
     * the same second name. For example, if a returned document holds player2name "BOB" and the
     * input is "BOB", the names are refused. A failed query also counts as unavailable. Available
     * names go to saveNicknames. Otherwise an orange centred toast is shown and the names dialog
     * is rebuilt and shown again.
     */
    public static void onNameCheckComplete(PlayDualActivity instance, String playerOne, String playerTwo, String country, Task<QuerySnapshot> task) {
        // The names are available unless the query fails or a document already holds this second name
        boolean available = false;
        if (task.isSuccessful()) {
            available = true;
            Iterator<QueryDocumentSnapshot> iterator = task.getResult().iterator();
            while (iterator.hasNext()) {
                DocumentSnapshot document = iterator.next();
                // Only existing documents are compared
                if (document.exists()) {
                    Object storedPlayerTwo = document.get("player2name");
                    if (playerTwo.equals(storedPlayerTwo)) {
                        available = false;
                        break;
                    }
                }
            }
        } else {
            Log.d("firebaseX", "Error getting documents: ", task.getException());
        }
        if (available) {
            instance.saveNicknames(playerOne, playerTwo, country);
        } else {
            instance.progressBar.setVisibility(View.GONE);
            Toast toast = Toast.makeText(instance.getApplicationContext(),
                    instance.getString(R.string.toast_UserNotAvailable), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.getView().setBackgroundColor(instance.getResources().getColor(R.color.orange));
            toast.show();
            // Removing the dialog before showing it makes onCreateDialog build a new one,
            // prefilled from the stored nicknames.
            instance.removeDialog(0);
            instance.showDialog(0);
        }
    }


}
