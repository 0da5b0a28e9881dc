/*
 * Sets up a fullscreen settings screen that restores the play mode, time span and sound choices
 * from the "GamePrefs" preferences, attaches a listener to each control, and for non-premium
 * members loads a banner and an interstitial ad. The ads are released or shown in onDestroy, and
 * the sound choice is written back in onPause.
 */
package com.zalvalin.ganesha.tap2win;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.play.PlayModeSelectedListener;
import app.play.SoundCheckedListener;
import app.play.StartActivity;
import app.play.TimeSpanSelectedListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class SettingsActivity extends StartActivity {

	public AdView settingsBannerAd;
	public InterstitialAd settingsInterstitialAd;

	public static short settingsInterstitialShowCount;
	public SharedPreferences gamePrefs;
	public CheckBox soundCheckBox;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		gamePrefs = getSharedPreferences("GamePrefs", MODE_PRIVATE);

		Spinner spnPlayMode = findViewById(R.id.spnPlayMode);
		// Without a saved value, the spinner keeps the selection its layout gives it.
		if (gamePrefs.contains("PlayMode")) {
			spnPlayMode.setSelection(gamePrefs.getInt("PlayMode", 0));
		}
		spnPlayMode.setOnItemSelectedListener(new PlayModeSelectedListener(this));

		Spinner spnTimeSpan = findViewById(R.id.spnTimeSpan);

		if (gamePrefs.contains("TimeSpan")) {
			spnTimeSpan.setSelection(gamePrefs.getInt("TimeSpan", 0));
		} else {
			// With no saved time span, the first item is selected.
			spnTimeSpan.setSelection(0);
		}
		spnTimeSpan.setOnItemSelectedListener(new TimeSpanSelectedListener(this));

		soundCheckBox = findViewById(R.id.cbSound);

		// Sound is on when nothing has been saved; the false fallback is never used because
		// contains() is checked first.
		soundCheckBox
				.setChecked(gamePrefs.contains("SoundPlay") ? gamePrefs.getBoolean(
						"SoundPlay", false) : true);
		soundCheckBox.setOnCheckedChangeListener(new SoundCheckedListener(this));

		// For premium members both ad fields stay null, which onDestroy checks for.
		if (!premiumMember) {
			settingsBannerAd = findViewById(R.id.adViewSettings);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Load ads into Banner Ads

			settingsBannerAd.loadAd(adRequest);

			settingsInterstitialAd = new InterstitialAd(this);
			settingsInterstitialAd.setAdUnitId(getString(R.string.interstitialSettingsBack));
			settingsInterstitialAd.loadAd(adRequest);
			// The static counter is shared by all instances and goes up once for each non-premium
			// settings screen created.
			settingsInterstitialShowCount++;
		}
	}

	@Override
	public void onDestroy() {
		if (settingsBannerAd != null) {
			settingsBannerAd.destroy();
		}
		// The interstitial appears as the screen closes, but only if its load has finished.
		if ((settingsInterstitialAd != null) && settingsInterstitialAd.isLoaded())
			settingsInterstitialAd.show();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences.Editor editor = gamePrefs.edit(); // lets edit
															// SharedPreferences
		editor.putBoolean("SoundPlay", soundCheckBox.isChecked());
		// commit() writes synchronously on the calling thread.
		editor.commit(); // Save all of the above data on the phone.
	}

}
