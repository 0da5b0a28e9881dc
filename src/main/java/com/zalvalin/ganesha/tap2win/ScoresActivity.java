package com.zalvalin.ganesha.tap2win;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.play.StartActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

/**
 * Lists the saved scores as a table, highest rank first, and adds banner and interstitial ads for
 * non-premium users.
 */
public class ScoresActivity extends StartActivity {

	public TableLayout scoresTable;
	public boolean hasScores = false;
	public static short scoresInterstitialShowCount;
	public InterstitialAd scoresInterstitialAd;
	public TextView currentCell;
	public boolean isTopRow = false;
	public AdView bannerAd;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);

		scoresTable = findViewById(R.id.tableTopScores);

		getSharedPreferences("GamePrefs", MODE_PRIVATE); // lets get
															// SharedPreferences

		for (int i = scores.size() - 1; i >= 0; i--) {

			// Must be set before createCell() is called for this row, because createCell() reads
			// it to pick the orange text colour for the first row only.
			isTopRow = i == scores.size() - 1;

			StringBuilder sbString = new StringBuilder();
			// Only the default player name gets its userId appended, so several default players
			// stay apart in the list.
			if (scores.get(i).name.equals(getString(R.string.tv_player1name))) {
				sbString.append(scores.get(i).name + scores.get(i).userId);
			} else {
				// A comma in a name would split it below; the names dialog saves it as "-" too.
				sbString.append(scores.get(i).name.replace(",", "-"));
			}
			sbString.append(",");
			// Locale.US forces a period as the decimal mark, for example 3.5 becomes "3.50". A
			// comma decimal would be split into an extra field below.
			sbString.append(String.format(Locale.US, "%.2f", scores.get(i).score));
			sbString.append(",");

			// The default mode is shown as "NA".
			sbString.append(!scores.get(i).country
					.equals(getString(R.string.dlg_spn_defualt)) ? scores.get(i).country
					: "NA");
			sbString.append(",");

			sbString.append(scores.get(i).category);

			// Rank counts up as the index counts down. With 5 scores, i = 4 gives "1".
			String rank = String.valueOf(scores.size() - i);

			hasScores = true;
			String[] fields = sbString.toString().split(",");
			TableRow row = new TableRow(this);
			currentCell = createCell();
			currentCell.setText(rank);
			row.addView(currentCell);

			currentCell = createCell();
			currentCell.setText(" " + fields[0] + " ");
			row.addView(currentCell);

			currentCell = createCell();
			currentCell.setText(" " + fields[1] + " ");
			row.addView(currentCell);

			currentCell = createCell();
			currentCell.setText(" " + fields[2] + " ");
			row.addView(currentCell);

			// split() drops trailing empty strings, so an empty category leaves 3 fields and no
			// time cell.
			if (fields.length == 4) {
				currentCell = createCell();
				currentCell.setText(fields[3] + "s");
				row.addView(currentCell);
			}
			scoresTable.addView(row);
		}

		// Reached only when the score list is empty.
		if (!hasScores) {
			currentCell = createCell();
			currentCell
					.setText("No Records Exists. Check your internet connection");
			currentCell.setTextSize(15);
			currentCell.setPadding(10, 10, 10, 10);
			scoresTable.addView(currentCell);
		}

		if (!premiumMember) {

			// Example: 1080x1920 px at density 3 gives 480 dpi, so 2.25 x 4 in and a diagonal of
			// about 4.59 in, which counts as a small screen.
			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			// measure screen size in inches
			// density DPI divided by 160 DPI gives us a factor relative to
			// mdpi.
			double density = 160f * displaymetrics.density;
			// Calculate physical width of the screen.
			double widthInches = displaymetrics.widthPixels / density;
			// Calculate physical height of the screen.
			double heightInches = displaymetrics.heightPixels / density;
			// Use Pythagorean Theorem to calculate diagonal size in inches.
			double diagonalInches = Math.sqrt(Math.pow(widthInches, 2)
					+ Math.pow(heightInches, 2));
			// set ads size according to screen size
			AdSize adSize;
			if (diagonalInches > 7) {
				// Large screen
				adSize = new AdSize(600, 500);
			} else {
				// Small screen
				adSize = AdSize.BANNER;
			}
			bannerAd = new AdView(this);
			bannerAd.setAdSize(adSize);

			bannerAd.setAdUnitId(getString(R.string.bannerScores));
			RelativeLayout adParent = findViewById(R.id.relAdParent);
			adParent.addView(bannerAd, 0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerAd
					.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
			bannerAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}
			});
			scoresInterstitialAd = new InterstitialAd(this);
			scoresInterstitialAd
					.setAdUnitId(getString(R.string.interstitialScoreBack));
			// Load ads into Interstitial Ads
			scoresInterstitialAd.loadAd(adRequest);
			// Static, so it counts across every ScoresActivity instance for the life of the
			// process.
			scoresInterstitialShowCount++;

		}

	}

	@Override
	public void onDestroy() {
		// bannerAd and scoresInterstitialAd stay null for premium members.
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		if ((scoresInterstitialAd != null) && scoresInterstitialAd.isLoaded()) {
			scoresInterstitialAd.show();
		}
		super.onDestroy();
	}

	/**
	 * The text colour depends on isTopRow at the moment of the call.
	 */
	public final TextView createCell() {
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(5, 5, 5, 5);
		tv.setTextColor(isTopRow ? getResources().getColor(R.color.orange)
				: Color.WHITE);
		tv.setBackgroundResource(R.drawable.border);
		return tv;
	}
}
