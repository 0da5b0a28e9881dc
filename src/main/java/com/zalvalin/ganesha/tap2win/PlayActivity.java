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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.play.PlayBillingListener;
import app.play.PlayPremiumListener;
import app.play.PlayScoreQueryListener;
import app.play.PlaySpeedFormatter;
import app.play.StartActivity;

import b.a.a.a.h;
import b.a.a.a.i;
import b.b.b.a.a.g;
import b.b.b.a.d.n.e;
import b.b.b.a.k.a0;
import b.b.b.a.k.d_2;
import b.b.d.k.x;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayActivity extends StartActivity implements e.b_2, i
{
    public boolean editMode = false;
    public int tapCount = 0;
    public float tapsPerSecond;
    public float worldRecord;
    public float elapsedMs = 0;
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

    public final MediaPlayer winPlayer = new MediaPlayer();

    public int secondsLeft;

    public boolean soundOn;
    public g interstitialAd;

    public final MediaPlayer tapPlayer = new MediaPlayer();

    public ProgressBar progressBar;

    public b.a.a.a.c_2 billingClient;
    public static float currentSpeed = 0;
    public static int gameCount = 0;

    public Runnable speedUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            elapsedMs = elapsedMs + 150.0f;

            if (elapsedMs <= timeSpanMs)
            {
                currentSpeed = tapCount / elapsedMs * 1000;

                if (tapCount == 1)
                {
                    speedometer.c(currentSpeed, 500, 50);
                }
                else if (elapsedMs > 500)
                {
                    speedometer.c(currentSpeed, 50, 10);
                }
                speedHandler.postDelayed(this, 150);
            }
        }
    };

    public Runnable countdown = new Runnable()
    {
        public void run()
        {
            secondsLeft--;

            if (secondsLeft == 0)
            {
                showToast(getString(R.string.toast_TimeUp));

                watchText.setText(Integer.toString(secondsLeft) + " Sec");
                tapsPerSecond = (float) tapCount / timeSpanMs * 1000;
                speedText.setText("@" + String.format("%.1f", tapsPerSecond) + " tap/s");

                tapButton.setEnabled(false);
                tapButton.setImageResource(R.drawable.tapdisabled150);
                watchIcon.setImageResource(R.drawable.reload48);

                watchText.setTypeface(Typeface.DEFAULT);
                watchText.setTextColor(Color.BLACK);
                watchText.setText("Restart");

                currentSpeed = (float) 0;
                speedometer.c(currentSpeed, 1000, 50);

                scoreText.setScaleX((float) 1.2);
                scoreText.setScaleY((float) 1.2);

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
                        winPlayer.reset();

                        AssetFileDescriptor afd = getAssets().openFd("winner.mp3");
                        winPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

                        winPlayer.prepare();
                        winPlayer.start();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (tapsPerSecond >= 500.0f)
                {
                    showMessage("That's too fast to be human!!");
                }
                else if (topScores != null)
                {
                    if (topScores.size() >= 10)
                    {
                        if (topScores.size() == 10 && tapsPerSecond > topScores.get(0).score)
                        {
                            topScores.remove(0);
                            uploadTopScore();
                        }
                    }
                    else
                    {
                        uploadTopScore();
                    }

                    if (tapsPerSecond > prefs.getFloat("MyTopScore", 0.0f))
                    {
                        SharedPreferences.Editor editPrefs = prefs.edit();
                        editPrefs.putFloat("MyTopScore", tapsPerSecond);
                        editPrefs.commit();
                    }
                }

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
                                if (interstitialAd.a())
                                {
                                    interstitialAd.e();
                                }
                            }
                        }
                    }, 2000);
                }
            }
            else
            {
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
    public void H(Bundle savedInstanceState)
    {
    }

    @Override
    public Dialog onCreateDialog(int paramInt)
    {
        super.onCreateDialog(paramInt);

        switch (paramInt)
        {
            case 0:

                tapButton.setEnabled(false);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.playernames_dialog, (ViewGroup) findViewById(R.id.root));

                setupDialogView(layout);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                builder.setTitle(getString(editMode ? R.string.dlg_title_name_edit : R.string.dlg_title_name_new));

                final EditText nickInput = (EditText) layout.findViewById(R.id.etNickNamePlayer1);
                nickInput.setText(editMode ? prefs.getString("NicknameP1", "") : "");

                final Spinner countrySpinner = (Spinner) layout.findViewById(R.id.spnCountry);

                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int sumthin)
                    {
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
                                showMessage(getString(R.string.toast_NameBlank));
                            }
                            else if (!isOnline())
                            {
                                showMessage(getString(R.string.toast_InternetUnavailable));

                                if (!watchText.getText().equals("Restart"))
                                {
                                    tapButton.setEnabled(true);
                                }
                            }
                            else
                            {
                                progressBar.setVisibility(View.VISIBLE);

                                // Look up whether the nickname is already taken before saving it
                                b.b.b.a.k.g<x> nameQuery = db.a("users").d("player1name", nickname).b();
                                PlayScoreQueryListener queryListener = new PlayScoreQueryListener(PlayActivity.this, nickname, country);
                                a0<x> queryTask = (a0) nameQuery;
                                queryTask.a(b.b.b.a.k.i.a, queryListener);
                            }
                            removeDialog(0);
                        }
                    }
                });

                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dlg, int sumthin)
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
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        scoreText = (TextView) findViewById(R.id.txtScore);
        speedometer = (Speedometer) findViewById(R.id.speedometer);
        tapButton = (ImageView) findViewById(R.id.btnTap);
        watchIcon = (ImageView) findViewById(R.id.ivWatch);
        userIcon = (ImageView) findViewById(R.id.ivUser);
        watchText = (TextView) findViewById(R.id.tvWatch);
        speedText = (TextView) findViewById(R.id.tvSpeed);
        playerText = (TextView) findViewById(R.id.tvPlayer);
        topScoreView = (TextView) findViewById(R.id.tvTopScore);
        myTopScoreText = (TextView) findViewById(R.id.tvMyTopTPS);
        progressBar = (ProgressBar) findViewById(R.id.pBar);
        noAdsButton = (ImageView) findViewById(R.id.no_ads);
        prefs = getSharedPreferences("GamePrefs", Context.MODE_PRIVATE);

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

        if (playerId.equals(""))
        {
            if (isOnline())
            {
                showDialog(0);
            }
        }

        if (prefs.contains("NicknameP1"))
        {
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

        if (topScores.size() > 0)
        {
            worldRecord = topScores.get(topScores.size() - 1).score;
            topScoreView.setText(String.format("World Record:%.2f tps", worldRecord));
        }
        else if (!isOnline())
        {
            topScoreView.setText("Check internet connectivity to play Globally!!");
        }

        if (prefs.contains("MyTopScore"))
        {
            myTopScoreText.setText(String.format("My Best Score: %.2f tps", prefs.getFloat("MyTopScore", 0)));
        }

        speedHandler = new Handler();
        timerHandler = new Handler();

        speedometer.setLabelConverter(new PlaySpeedFormatter(this));
        speedometer.setMaxSpeed(32);
        speedometer.setMajorTickStep(2);
        speedometer.setMinorTicks(1);
        speedometer.setUnitsTextSize(30);
        speedometer.a(6, 14, Color.GREEN);
        speedometer.a(14, 22, Color.YELLOW);
        speedometer.a(22, 32, Color.RED);
        speedometer.setSpeed(0);
        speedometer.invalidate();

        if (tapButton != null)
        {
            tapButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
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

                            tapPlayer.prepare();
                            tapPlayer.start();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v1.vibrate(15);
                    scoreText.setText(Integer.toString(tapCount));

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
                    if (secondsLeft == 0)
                    {
                        onRestart();
                    }
                }
            });
        }
        if (userIcon != null)
        {
            if (StartActivity.topScores != null && StartActivity.topScores.size() > 0 && !prefs.getString("FirebaseId", "").equals("") && topScores.get(topScores.size() - 1).userId.equals(prefs.getString("FirebaseId", "")))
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
                    if (!prefs.getString("FirebaseId", "").equals(""))
                    {
                        editMode = true;
                    }
                    showDialog(0);
                }
            });
        }

        if (!premiumUser && noAdsButton != null)
        {
            noAdsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    b.a.a.a.f.a_2 flowBuilder = b.a.a.a.f.a();
                    flowBuilder.b = skuDetailsList.get(selectedSku);
                    b.a.a.a.f flowParams = flowBuilder.a();
                    int responseCode = billingClient.c(PlayActivity.this, flowParams).a;
                }
            });
        }
        else if (premiumUser && !firstRun)
        {
            showToast(getString(R.string.toast_TapStart));
        }

        if (!premiumUser)
        {
            AdView mAdView = (AdView) findViewById(R.id.adViewPlay);
            b.b.b.a.a.c_2 adRequest = new b.b.b.a.a.c_2.a_2().a();
            mAdView.b(adRequest);

            interstitialAd = new g(this);
            interstitialAd.c(getString(R.string.interstitialPlaySingle));
            interstitialAd.b(adRequest);
        }

        b.a.a.a.c_2.a_2 billingBuilder = b.a.a.a.c_2.d(this);
        billingBuilder.d = this;
        billingBuilder.a = true;
        billingClient = billingBuilder.a();

        if (!premiumUser)
        {
            billingClient.e(new PlayBillingListener(this));
        }
        else if (premiumUser)
        {
            noAdsButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        speedHandler.removeCallbacks(speedUpdater);
        timerHandler.removeCallbacks(countdown);

        if (topScores != null)
        {
            SharedPreferences.Editor editPrefs = prefs.edit();
            try
            {
                for (int i = 0; i < topScores.size(); i++)
                {
                    editPrefs.putString("Top" + String.format("%d", 10 - i), String.format("%s,%.1f,%s", topScores.get(i).name, topScores.get(i).score, topScores.get(i).country));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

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
    public void b(b.a.a.a.g billingResult, List<h> purchases)
    {
        // Response codes: 0 = OK, 1 = user canceled, 7 = item already owned
        if (purchases != null && billingResult.a == 0)
        {
            for (h purchase : purchases)
            {
                // Purchase state 1 = purchased
                if (purchase.a() == 1)
                {
                    b.a.a.a.a_2.a_3 acknowledgeBuilder = b.a.a.a.a_2.a();
                    acknowledgeBuilder.a = purchase.b();
                    b.a.a.a.a_2 acknowledgePurchaseParams = acknowledgeBuilder.a();

                    billingClient.a(acknowledgePurchaseParams, new PlayPremiumListener(this));
                }
                else
                {
                    showMessage("Not purchased");
                }
            }
        }
        else if (billingResult.a == 1)
        {
            showToast(getString(R.string.toast_InApp_USER_CANCELED));
            setPremium(false);
        }
        else if (billingResult.a == 7)
        {
            showToast(getString(R.string.toast_InApp_ALREADY_MEMBER));
            noAdsButton.setVisibility(View.INVISIBLE);
            onRestart();
            setPremium(true);
        }
    }

    public final void uploadTopScore()
    {
        String userId = prefs.getString("FirebaseId", "");
        String userName = playerText.getText().toString();
        float userTPS = tapsPerSecond;
        String category =  String.format("%d", (timeSpanMs / 1000));

        boolean HiEnough = true;

        for (int i = 0; i < topScores.size() - 1; i++)
        {
            if ((tapsPerSecond > topScores.get(i).score && tapsPerSecond < topScores.get(i + 1).score) || tapsPerSecond < topScores.get(i).score)
            {
                HiEnough = false;
                break;
            }
        }

        // The upload runs whether or not the ranking check above passed
        if (!userId.matches(""))
        {
            b.b.b.a.k.g<Void> firebaseUpdate = db.a("users").f(userId).b
                                                                                    (
                                                                                        "topscore", userTPS,
                                                                                        "category", category
                                                                                    );

            a0<Void> updateTask = (a0) firebaseUpdate;

            updateTask.c
                (
                    b.b.b.a.k.i.a,
                    new b.b.b.a.k.e() {
                        @Override
                        public void c(Object result)
                        {
                            Void aVoid = (Void) result;
                        }
                    }
                );

            updateTask.b
                (
                    b.b.b.a.k.i.a,
                    new d_2()
                    {
                        @Override
                        public void d(Exception e)
                        {
                        }
                    }
                );
        }
    }

    @Override
    public void y(int errorCode)
    {

    }

    public void saveNickname(final String nickname, final String country)
    {
        final String nicknameValid;

        if (nickname.contains(","))
        {
            nicknameValid = nickname.replace(",", "-");
        }
        else
        {
            nicknameValid = nickname;
        }

        if (nickname.equals(""))
        {
            showToast(getString(R.string.toast_NameBlank));
            return;
        }

        if (!isOnline())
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
                b.b.b.a.k.g<Void> firebaseUpdate = db.a("users").f(prefs.getString("FirebaseId", ""))
                                                                                        .b
                                                                                                (
                                                                                                    "player1name", nicknameValid,
                                                                                                    "country", country
                                                                                                );

                a0<Void> updateTask = (a0) firebaseUpdate;

                updateTask.c
                    (
                        b.b.b.a.k.i.a,
                        new b.b.b.a.k.e() {
                            @Override
                            public void c(Object result)
                            {
                                progressBar.setVisibility(View.GONE);
                                showToast(getString(R.string.toast_TapStart));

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

                updateTask.b
                    (
                        b.b.b.a.k.i.a,
                        new d_2() {
                            @Override
                            public void d(Exception e)
                            {
                                progressBar.setVisibility(View.GONE);
                                Log.w("firebase2", "Error updating document", e);
                            }
                        }
                    );
            }
            else
            {
                Map<String, Object> doc = new HashMap<>();
                doc.put("player1name", nicknameValid);
                doc.put("player2name", "");
                doc.put("email", "");
                doc.put("topscore", 0);
                doc.put("category", "");
                doc.put("country", country);

                b.b.b.a.k.g<b.b.d.k.d_2> firebaseCreate = db.a("users").e(doc);

                a0<b.b.d.k.d_2> createTask = (a0) firebaseCreate;

                createTask.c
                    (
                        b.b.b.a.k.i.a,
                        new b.b.b.a.k.e() {
                            @Override
                            public void c(Object result)
                            {
                                b.b.d.k.d_2 documentReference = (b.b.d.k.d_2) result;

                                progressBar.setVisibility(View.GONE);
                                showToast(getString(R.string.toast_TapStart));

                                if (!watchText.getText().equals("Restart"))
                                {
                                    tapButton.setEnabled(true);
                                }

                                String modNickname = nicknameValid;

                                if (nicknameValid.equals(getString(R.string.tv_player1name)))
                                {
                                    modNickname = modNickname + documentReference.a();
                                }

                                playerText.setText(modNickname);

                                SharedPreferences.Editor editPrefs = prefs.edit();
                                editPrefs.putString("NicknameP1", modNickname);
                                editPrefs.putString("FirebaseId", documentReference.a());
                                editPrefs.commit();
                            }
                        }
                    );

                createTask.b
                    (
                        b.b.b.a.k.i.a,
                        new d_2() {
                            @Override
                            public void d(Exception e)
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
