/*
 * Runs the support screen where the user can watch rewarded video ads, start a subscription or buy
 * one of four one-time items through Google Play Billing. onCreate reads the daily ad count and
 * subscriber flag from SharedPreferences, binds views, wires click listeners, starts Appodeal,
 * resets a stale count and connects billing, in that order, because the later steps write to views
 * that init binds. Each finished rewarded video raises the count and stores today's day of year,
 * and checkLastDayOfAds zeroes the count when the stored day differs from today. Billing product
 * queries fill the ProductDetails fields and price labels, and clicks start a purchase flow only
 * once those fields are set. Purchase results go to verifySubPurchase, which acknowledges and
 * consumes them.
 */
package com.norrefen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class AdsActivity extends AppCompatActivity implements OnUserEarnedRewardListener {
    /**
     * Preferences key for the subscriber flag; onCreate reads it with a default of "no", and
     * onBackPressed offers ads only when the stored value is exactly "no".
     */
    private static final String SUBSCRIBER = "SUBSCRIBER";
    private ImageView back;
    private Button showAds;
    private TextView countAds;
    /**
     * Rewarded ads counted today, mirrored as a string under the "Count" preference and shown as
     * "n / 2"; checkLastDayOfAds sets it back to 0 when the day changes.
     */
    private Integer countOfAdsInt = 0;
    private SharedPreferences prefs;
    /**
     * Each writer gets a fresh editor from prefs.edit() before using it, so this field carries no
     * pending edits from one write to the next.
     */
    private SharedPreferences.Editor prefEditor;
    private String isSubscriber = "no";
    Button subscriptionButton;
    /**
     * Shared by the purchase listener, the product queries and every billing-flow launch;
     * checkSubscription replaces it with a different client when called.
     */
    private BillingClient billingClient;
    private RelativeLayout cup1Button;
    private RelativeLayout cup2Button;
    private RelativeLayout cup3Button;
    private RelativeLayout cup4Button;
    TextView text_sub, text1, text2, text3, text4;
    /**
     * Filled asynchronously by showProducts; the click listeners do nothing while these are null,
     * e.g. before billing setup finishes or when Play returns no entry for a product id.
     */
    private ProductDetails sub;
    /**
     * cup1 to cup4 hold the details for "cup0.99", "cup1.99", "cup3.99" and "cup7.45" in that
     * order, paired with cup1Button to cup4Button and text1 to text4.
     */
    private ProductDetails cup1, cup2, cup3, cup4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        prefs = getSharedPreferences("prefs", Context.MODE_APPEND);
        // "Count" is stored as a string, so it is parsed here; this class only ever writes it as a
        // decimal integer string.
        countOfAdsInt = Integer.parseInt(prefs.getString("Count", "0"));
        isSubscriber = prefs.getString(SUBSCRIBER, "no");
        // init must run before the next calls, because setListeners and checkLastDayOfAds use the
        // views it binds; it also shows the count read just above.
        init();
        setListeners();
        initAppodeal();
        // Runs after the count was read, so a count left from an earlier day is replaced by 0 both
        // in prefs and on screen.
        checkLastDayOfAds();
        // Billing setup comes last; prices and product details arrive later through callbacks, and
        // only then can the purchase buttons start a flow.
        initSubscription();


    }

    /**
     * Receives the results of every launchBillingFlow made through the client built with it, for
     * the subscription and the one-time items alike.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;

    private void initSubscription() {

        purchasesUpdatedListener = (billingResult, list) -> {
            // Purchases are handled only on an OK response with a non-null list; cancelled or
            // failed flows change nothing.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Object purchase : list) {
                    verifySubPurchase((Purchase) purchase);
                }
            }
        };

        // enablePendingPurchases lets Play report purchases that are not yet paid; these arrive in
        // the PENDING state and verifySubPurchase skips them.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
        // Connecting is asynchronous; product details are queried only after setup reports OK.
        establishConnection();
    }

    /**
     * Finishes a reported purchase by acknowledging it and then consuming it, both by its purchase
     * token. It runs for any product passed in by the listener, whether subscription or one-time
     * item.
     */
    void verifySubPurchase(Purchase purchase) {
        // Only completed purchases continue; a PENDING one returns here untouched.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // Acknowledgement and consumption are both sent asynchronously, and nothing orders one
        // callback after the other.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();
        });

        // Consuming the token lets Play sell the same one-time item again, so a cup can be bought
        // more than once.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    void establishConnection() {
        // The disconnect handler calls this method again, so every reconnect registers a new
        // listener and, on success, queries the products again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready, load the products.
                    showProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away when the billing service drops.
                establishConnection();
            }
        });
    }

    /**
     * Issues two independent product queries, one for the subscription "idog_sub" and one for the
     * four one-time cups. Their callbacks may arrive in either order, and each writes only its own
     * fields and labels.
     */
    void showProducts() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("idog_sub")
                        .setProductType("subs")
                        .build());

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        // The callback may run off the main thread, so the field is assigned directly while view
        // changes are posted through runOnUiThread.
        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams, (billingResult, productDetailsList) -> {
                    for (final ProductDetails details : productDetailsList) {


                        // Only "idog_sub" was requested, so this matches at most that one entry.
                        if (details.getProductId().equals("idog_sub")) {
                            sub = details;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (details.getSubscriptionOfferDetails()!=null && details.getSubscriptionOfferDetails().size() > 0) {
                                        // The price comes from the first pricing phase of the
                                        // first offer; e.g. a formatted price of "$2.99" is
                                        // appended right after the save_sps_sub string.
                                        String price = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                        text_sub.setText(getResources().getString(R.string.save_sps_sub) + price);
                                    }
                                    // The button is made visible whether or not an offer price was
                                    // found above.
                                    subscriptionButton.setVisibility(View.VISIBLE);
                                    subscriptionButton.setText(R.string.sub_button_sps);
                                }
                            });

                        }

                    }

                });

        // Each id becomes one entry of a single query; the callback matches by id, so the order
        // here does not decide which field is filled.
        ImmutableList<QueryProductDetailsParams.Product> productCupList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("cup0.99")
                        .setProductType("inapp")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("cup1.99")
                        .setProductType("inapp")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("cup3.99")
                        .setProductType("inapp")
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("cup7.45")
                        .setProductType("inapp")
                        .build()
        );
        QueryProductDetailsParams queryCupsProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productCupList)
                .build();
        billingClient.queryProductDetailsAsync(
                queryCupsProductDetailsParams, (billingResult, productDetailsList) -> {
                    // Each returned entry is compared against all four ids; a product Play does
                    // not return leaves its field null and its label as it was.
                    for (ProductDetails details : productDetailsList) {
                        if (details.getProductId().equals("cup0.99")) {
                            cup1 = details;
                            if (details.getOneTimePurchaseOfferDetails() != null) {
                                // The label is the resource string, then the formatted price, then
                                // the currency code with no separator, e.g. "€1,99" and "EUR" give
                                // the cup1 text followed by "€1,99EUR".
                                String currencyCod = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        text1.setText(getResources().getString(R.string.cup1) + price + currencyCod);
                                    }
                                });
                            }

                        }
                        if (details.getProductId().equals("cup1.99")) {
                            cup2 = details;
                            if (details.getOneTimePurchaseOfferDetails() != null) {
                                String currencyCod = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        text2.setText(getResources().getString(R.string.cup2) + price + currencyCod);
                                    }
                                });
                            }

                        }
                        if (details.getProductId().equals("cup3.99")) {
                            cup3 = details;
                            if (details.getOneTimePurchaseOfferDetails() != null) {
                                String currencyCod = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        text3.setText(getResources().getString(R.string.cup3) + price + currencyCod);
                                    }
                                });
                            }

                        }
                        // Same pattern as the three checks above, for the fourth product, its
                        // field and text4.
                        if (details.getProductId().equals("cup7.45")) {
                            cup4 = details;
                            if (details.getOneTimePurchaseOfferDetails() != null) {
                                String currencyCod = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                                String price = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        text4.setText(getResources().getString(R.string.cup4) + price + currencyCod);
                                    }
                                });
                            }

                        }
                    }
                }

        );
    }

    /**
     * Builds a separate client whose purchase listener has an empty body and stores it in
     * billingClient. From then on, billing flows launched from the click listeners report to that
     * listener instead of purchasesUpdatedListener. Once connected it queries the current
     * subscription purchases.
     */
    void checkSubscription() {

        final BillingClient finalBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            }
        }).build();
        billingClient = finalBillingClient;

        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // The purchase query is made only after this client's setup reports OK.
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            (billingResult1, purchasesList) -> {
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (purchasesList.size() > 0) {
                                        for (Purchase purchase : purchasesList) {

                                        }
                                    }
                                }
                            });

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Initializes Appodeal for rewarded video only. The rewarded callbacks are registered inside
     * the completion callback, so ad events arriving before initialization finishes are not
     * counted.
     */
    private void initAppodeal() {
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> list) {
                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded(boolean precache) {
                        // Restores the button text that the showAds click switched to its loading
                        // text.
                        showAds.setText(R.string.help_to_dog);
                    }

                    @Override
                    public void onRewardedVideoFinished(double amount, String name) {
                        // Counts a finished video: e.g. with a count of 1 the counter becomes 2,
                        // the label reads "2 / 2", and "Count"="2" and "LastDay"=today's day of
                        // year are saved together by one apply.
                        prefEditor = prefs.edit();
                        countOfAdsInt = countOfAdsInt + 1;
                        countAds.setText(String.valueOf(countOfAdsInt) + " / 2");
                        prefEditor.putString("Count", countOfAdsInt.toString());
                        Calendar cal = new GregorianCalendar();

                        // DAY_OF_YEAR starts at 1 for the first day of the year, so a stored day
                        // never equals the default "0" that checkLastDayOfAds tests.
                        int dayOfTheYear = cal.get(Calendar.DAY_OF_YEAR);

                        prefEditor.putString("LastDay", dayOfTheYear + "");
                        prefEditor.apply();
                    }

                    @Override
                    public void onRewardedVideoFailedToLoad() {
                    }

                    @Override
                    public void onRewardedVideoShown() {
                    }

                    @Override
                    public void onRewardedVideoShowFailed() {
                    }

                    @Override
                    public void onRewardedVideoClicked() {
                    }

                    @Override
                    public void onRewardedVideoClosed(boolean finished) {
                    }

                    @Override
                    public void onRewardedVideoExpired() {
                    }
                });


            }
        });


    }

    @Override
    public void onBackPressed() {
        // Users whose stored flag is anything other than "no" skip the ad roll entirely.
        if (isSubscriber.equals("no")) {
            Random rn = new Random();
            // nextInt(100) yields 0 to 99, so answer > 85 holds for 86 to 99, 14 of 100 values,
            // about a 14% chance.
            int answer = rn.nextInt(100);

            if (answer > 85) {
                // The ad is shown only if one is already loaded; nothing waits for loading.
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(this, Appodeal.REWARDED_VIDEO);
                }
            }
        }
        // Navigation happens whether or not an ad was shown, right after the show call.
        // super.onBackPressed is not called, so back leaves this screen only through this intent;
        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in the task.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Zeroes the daily count when the last finished ad was not today; LastDay itself is written
     * only when an ad finishes, not here.
     */
    private void checkLastDayOfAds() {
        String lastDay = prefs.getString("LastDay", "0");
        Calendar cal = new GregorianCalendar();


        int dayOfTheYear = cal.get(Calendar.DAY_OF_YEAR);
        // The "0" test catches the never-set default before any parsing; otherwise any stored day
        // that differs from today resets, e.g. LastDay "45" on day 46 sets Count to "0".
        if (lastDay.equals("0") || Integer.parseInt(lastDay) != dayOfTheYear) {
            prefEditor = prefs.edit();
            prefEditor.putString("Count", "0");
            prefEditor.apply();
            countOfAdsInt = 0;
            countAds.setText(countOfAdsInt + " / 2");

        }


    }

    /**
     * Applies the same increment and day stamp as onRewardedVideoFinished, writing the same field
     * and the same two preference keys.
     */
    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        prefEditor = prefs.edit();
        countOfAdsInt = countOfAdsInt + 1;
        countAds.setText(countOfAdsInt + " / 2");
        prefEditor.putString("Count", countOfAdsInt.toString());
        Calendar cal = new GregorianCalendar();

        int dayOfTheYear = cal.get(Calendar.DAY_OF_YEAR);

        prefEditor.putString("LastDay", dayOfTheYear + "");
        prefEditor.apply();
    }


    /**
     * Binds every view used elsewhere; it must run before setListeners, which attaches handlers to
     * these views.
     */
    private void init() {
        back = findViewById(R.id.back);
        showAds = findViewById(R.id.showAds);
        countAds = findViewById(R.id.textCount);
        // Shows the count read from prefs right away; checkLastDayOfAds may replace it with 0
        // right after.
        countAds.setText(countOfAdsInt + " / 2");
        subscriptionButton = findViewById(R.id.subscriptionButton);
        cup1Button = findViewById(R.id.cup1Button);
        cup2Button = findViewById(R.id.cup2Button);
        cup3Button = findViewById(R.id.cup3Button);
        cup4Button = findViewById(R.id.cup4Button);
        text_sub = findViewById(R.id.text_sub);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);


    }

    private void setListeners() {
        // The on-screen back arrow returns to MainActivity without the random ad chance that
        // onBackPressed has.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        showAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click with no loaded ad is ignored; otherwise the text switches to loading
                // until the next onRewardedVideoLoaded restores it.
                if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(AdsActivity.this, Appodeal.REWARDED_VIDEO);
                    showAds.setText(R.string.help_to_dog_loading);
                }
            }
        });
        // Buys the subscription with the token of the first offer, the same offer whose price was
        // shown in text_sub; the result goes to the listener of the current billingClient.
        subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sub != null) {
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(sub)
                                            // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                            // for a list of offers that are available to the user
                                            .setOfferToken(sub.getSubscriptionOfferDetails().get(0).getOfferToken())
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

// Launch the billing flow
                    billingClient.launchBillingFlow(AdsActivity.this, billingFlowParams);
                }
            }
        });
        // One-time products need no offer token; the result reaches the client's purchase
        // listener, which by default passes it to verifySubPurchase to be acknowledged and
        // consumed.
        cup1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cup1 != null) {
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(cup1)
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
// Launch the billing flow
                    billingClient.launchBillingFlow(AdsActivity.this, billingFlowParams);
                }
            }
        });
        // Same flow for the second cup, using cup2.
        cup2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cup2 != null) {
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(cup2)
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
// Launch the billing flow
                    billingClient.launchBillingFlow(AdsActivity.this, billingFlowParams);
                }
            }
        });
        // Same flow for the third cup, using cup3.
        cup3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cup3 != null) {
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(cup3)
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
// Launch the billing flow
                    billingClient.launchBillingFlow(AdsActivity.this, billingFlowParams);
                }
            }
        });
        // Same flow for the fourth cup, using cup4.
        cup4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cup4 != null) {
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                            ImmutableList.of(
                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                            .setProductDetails(cup4)
                                            .build()
                            );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
// Launch the billing flow
                    billingClient.launchBillingFlow(AdsActivity.this, billingFlowParams);
                }
            }
        });
    }
}
