/*
 * Runs the game's main menu: six image buttons lead to play, scores, settings, help, a rating
 * prompt and the remove-ads purchase. onCreate also starts a live listener on the ten users with
 * the highest top score and builds the billing client. Purchase results come back through
 * onPurchasesUpdated, which acknowledges completed purchases and updates the remove-ads button and
 * the premium state. Ads load and the billing connection starts only for players who are not
 * premium. The score listener's registration is kept in a field and removed in onDestroy.
 */
package com.zalvalin.ganesha.tap2win;

import com.google.common.base.Preconditions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import app.play.MenuBillingListener;
import app.play.MenuPremiumListener;
import app.play.ScoreListener;
import app.play.StartActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.firestore.ListenerRegistration;
import lib.common.store.database.CollectionQuery;
import lib.common.store.database.DocumentStore;
import lib.common.store.database.FieldPathRef;
import lib.common.store.database.core.ChangeDispatcher;
import lib.common.store.database.core.QuerySpec;
import lib.common.store.database.core.SortOrder;
import lib.common.store.database.model.ModelFieldPath;
import lib.common.store.database.model.SegmentPath;
import lib.common.store.database.util.Assertions;
import lib.common.store.database.util.CallbackExecutors;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class MenuActivity extends StartActivity implements PurchasesUpdatedListener {
    public BillingClient billingClient;
    public ImageView helpButton;
    public ImageView likeButton;
    public ImageView noAdsButton;
    public ImageView playButton;
    /**
     * A value of 0 starts PlayActivity and 1 starts PlayDualActivity; any other value makes the
     * Play button do nothing.
     */
    public int playMode = 0;
    /**
     * Set at the end of the query setup in onCreate; onDestroy removes it.
     */
    public ListenerRegistration scoresRegistration;
    public SharedPreferences gamePrefs;

    /**
     * Reads PlayMode from the private GamePrefs file. When the key is absent the field keeps its
     * current value, which starts at 0, so a player who has never saved a mode gets PlayActivity.
     */
    public static void loadPlayMode(final MenuActivity menuActivity) {
        menuActivity.gamePrefs = menuActivity.getSharedPreferences("GamePrefs", MODE_PRIVATE);
        if (menuActivity.gamePrefs.contains("PlayMode")) {
            menuActivity.playMode = menuActivity.gamePrefs.getInt("PlayMode", 0);
        }
    }

    public ImageView scoresButton;

    public ImageView settingsButton;

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> list) {
        // The loop runs only when a list is present and the code is 0. A null list with code 0
        // falls to the else branch, where neither handled code matches, so nothing happens.
        if (list != null && result.responseCode == 0) {
            for (Purchase next : list) {
                // Each purchase in state 1 is acknowledged. Every other state shows its own "Not
                // purchased" toast, so two such purchases give two toasts.
                if (next.getPurchaseState() == 1) {
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.purchaseToken = next.getPurchaseToken();
                    // The acknowledgement outcome goes to MenuPremiumListener, not back to this
                    // method.
                    this.billingClient.acknowledgePurchase(builder.build(), new MenuPremiumListener(this));
                    continue;
                }
                showLongToast("Not purchased");
            }
        } else {
            int i = result.responseCode;
            // Code 1 shows the canceled toast and clears premium status. Code 7 marks the player
            // as premium and disables the remove-ads button behind the premium image. Other codes
            // are ignored.
            if (i == 1) {
                showShortToast(getString(R.string.toast_InApp_USER_CANCELED));
                setPremiumMember(false);
            } else if (i == 7) {
                showShortToast(getString(R.string.toast_InApp_ALREADY_MEMBER));
                this.noAdsButton.setImageResource(R.drawable.premium_member);
                this.noAdsButton.setEnabled(false);
                setPremiumMember(true);
            }
        }
    }


    public void onCreate(Bundle bundle) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(bundle);
        setContentView(R.layout.mainmenu);


        this.playButton = findViewById(R.id.play);
        this.scoresButton = findViewById(R.id.scores);
        this.settingsButton = findViewById(R.id.settings);
        this.helpButton = findViewById(R.id.help);
        this.likeButton = findViewById(R.id.like);
        this.noAdsButton = findViewById(R.id.no_ads);

        scores.clear();
        // Listen to the ten users with the highest top score
        CollectionQuery usersQuery = this.firestore.collection("users");
        FieldPathRef fieldPathRef = FieldPathRef.fromDotted("topscore");
        Preconditions.checkNotNull(fieldPathRef, "Provided field path must not be null.");
        ModelFieldPath orderField = fieldPathRef.path;
        QuerySpec spec = usersQuery.coreQuery;
        // Cursors set before ordering are rejected, and the thrown messages name the calls that
        // set them.
        if (spec.startAt != null) {
            throw new IllegalArgumentException("Invalid query. You must not call Query.startAt() or Query.startAfter() before calling Query.orderBy().");
        }
        if (spec.endAt != null) {
            throw new IllegalArgumentException("Invalid query. You must not call Query.endAt() or Query.endBefore() before calling Query.orderBy().");
        }
        ModelFieldPath inequalityField = spec.inequalityField();
        // When the query has an inequality filter but no ordering yet, the first ordering must be
        // on the inequality field. It is checked here and again on the copied spec below.
        if (usersQuery.coreQuery.firstOrderByField() == null && inequalityField != null) {
            usersQuery.checkOrderByMatchesInequality(orderField, inequalityField);
        }
        SortOrder.Direction direction = SortOrder.Direction.DESCENDING;
        QuerySpec currentSpec = usersQuery.coreQuery;
        SortOrder sortOrder = new SortOrder(direction, orderField);
        // A query that targets a single document cannot be ordered.
        Assertions.hardAssert(!currentSpec.isDocumentQuery(), "No ordering is allowed for document query");
        if (currentSpec.orderBy.isEmpty()) {
            SegmentPath firstInequality = currentSpec.inequalityField();
            if (firstInequality != null && !firstInequality.equals(sortOrder.field)) {
                Assertions.fail("First orderBy must match inequality field");
                throw null;
            }
        }
        // The existing orderings are copied and topscore descending is appended as the last sort
        // key. The spec it came from is left unchanged.
        ArrayList list = new ArrayList<>(currentSpec.orderBy);
        list.add(sortOrder);
        QuerySpec orderedSpec = new QuerySpec(currentSpec.path, currentSpec.collectionGroup, currentSpec.filters, list, currentSpec.limit, currentSpec.startAt, currentSpec.endAt);
        DocumentStore store = usersQuery.store;
        if (store == null) {
            throw null;
        }
        // The spec is rebuilt with a limit of 10 and every other part kept. The listener therefore
        // sees at most the ten highest scores, highest first, such as 90, 75, 60.
        CollectionQuery topScoresQuery = new CollectionQuery(new QuerySpec(orderedSpec.path, orderedSpec.collectionGroup, orderedSpec.filters, orderedSpec.orderBy, 10L, orderedSpec.startAt, orderedSpec.endAt), store);
        ScoreListener scoreListener = new ScoreListener(this);
        Executor executor = CallbackExecutors.DEFAULT;
        Preconditions.checkNotNull(executor, "Provided executor must not be null.");
        Preconditions.checkNotNull(scoreListener, "Provided EventListener must not be null.");
        // Metadata-change reporting and waitForSync are all turned off before listening.
        ChangeDispatcher.Options options = new ChangeDispatcher.Options();
        options.documentMetadataChanges = false;
        options.queryMetadataChanges = false;
        options.waitForSync = false;
        // ScoreListener receives each snapshot on the default callback executor.
        scoresRegistration = topScoresQuery.addSnapshotListener(executor, options, null, scoreListener);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Preferences are reread on every click, so a PlayMode saved after onCreate is
                // still picked up.
                loadPlayMode(MenuActivity.this);
                if (playMode == 0) {
                    startActivity(new Intent(MenuActivity.this, PlayActivity.class));
                } else if (playMode == 1) {
                    startActivity(new Intent(MenuActivity.this, PlayDualActivity.class));
                }
            }
        });
        this.scoresButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MenuActivity.this.startActivity(new Intent(MenuActivity.this, ScoresActivity.class));
            }
        });
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MenuActivity.this.startActivity(new Intent(MenuActivity.this, SettingsActivity.class));
            }
        });
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MenuActivity.this.startActivity(new Intent(MenuActivity.this, HelpActivity.class));
            }
        });
        this.likeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dialog 0 is built by onCreateDialog the first time it is shown and kept until
                // removeDialog(0) discards it.
                MenuActivity.this.showDialog(0);
            }
        });
        this.noAdsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                // The SKU details are looked up in the inherited skuDetails map under this
                // activity's productId. The purchase outcome arrives later through
                // onPurchasesUpdated.
                flowBuilder.skuDetails = MenuActivity.skuDetails.get(MenuActivity.this.productId);
                int responseCode = MenuActivity.this.billingClient.launchBillingFlow(MenuActivity.this, flowBuilder.build()).responseCode;
            }
        });
        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        // Registering this activity as the listener sends every purchase update to
        // onPurchasesUpdated.
        billingBuilder.listener = this;
        billingBuilder.pendingPurchasesEnabled = true;
        this.billingClient = billingBuilder.build();
        // Players who are not premium get the banner ad and a billing connection, whose outcome
        // goes to MenuBillingListener. Premium players see the remove-ads button as the disabled
        // premium image, and no connection is started.
        if (!premiumMember) {
            ((AdView) findViewById(R.id.adViewMenu)).loadAd(new AdRequest.Builder().build());
            this.billingClient.startConnection(new MenuBillingListener(this));

        } else if (premiumMember) {
            this.noAdsButton.setImageResource(R.drawable.premium_member);
            this.noAdsButton.setEnabled(false);
        }
    }

    /**
     * Only dialog 0, the like prompt, is built, and any other id returns null. Yes opens the store
     * page and No just closes. Both remove the dialog, so the next showDialog(0) builds it again.
     */
    public Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        if (id != 0) {
            return null;
        }
        View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.like_dialog, findViewById(R.id.root));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle(R.string.dlg_title_like);
        builder.setIcon(R.drawable.like);
        Button yesButton = layout.findViewById(R.id.btnYes);
        Button noButton = layout.findViewById(R.id.btnNo);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // Opens the store listing for this app's package id. If no installed app can
                    // handle the view intent, a centered toast reports the failure instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (ActivityNotFoundException unused) {
                    Toast toast = Toast.makeText(MenuActivity.this.getApplicationContext(), "Error!! Couldn't open play store", Toast.LENGTH_SHORT);
                    // LENGTH_LONG replaces the short length passed to makeText.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();
                }
                // Runs after both success and failure, so the prompt closes in either case.
                MenuActivity.this.removeDialog(0);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MenuActivity.this.removeDialog(0);
            }
        });
        return builder.create();
    }

    public void onDestroy() {
        // Stops the top-score listener, which would otherwise keep this destroyed menu.
        scoresRegistration.remove();
        super.onDestroy();
    }
}
