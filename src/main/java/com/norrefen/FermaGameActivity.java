/*
 * Runs a merge board in which each cell is a DraggedObjectView whose string type sets its image,
 * its label and, through CoinsHelper, its coins per second. Two timers post to the UI thread: one
 * adds earnings and advances the spawn counter each second, the other plays money animations every
 * 1.5 s. Drag and drop moves, merges or swaps cells, and merges add experience. Pausing, stopping
 * or destroying saves through DbHelper and cancels the timers, while onResume reloads the save,
 * adds offline earnings and restarts them. Ad callbacks grant whatever typeOfReward names.
 */
package com.norrefen;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norrefen.data.ElementDb;
import com.norrefen.db.DbHelper;
import com.norrefen.helpers.CoinsHelper;
import com.norrefen.helpers.ImageHelper;
import com.norrefen.helpers.LevelHelper;
import com.norrefen.helpers.ShopHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FermaGameActivity extends AppCompatActivity implements OnUserEarnedRewardListener {
    private RelativeLayout mainRelativeContainer;
    /**
     * Rows of cells in screen order; addNewView appends to the last one, and createNewLayout reads
     * the previous row's id to place each new row below it.
     */
    private List<RelativeLayout> linesLayouts = new LinkedList<>();
    /**
     * Every cell in creation order, which is row-major board order. getEmptyView, getBlocks and
     * the per-cell loops all walk this list, so both the first empty cell found and the saved
     * order follow it. It is assigned in init before the saved blocks are loaded, since addNewView
     * adds to it.
     */
    private List<DraggedObjectView> draggedObjectViewList;
    /**
     * Finds a cell by its tag, "l" plus its 1-based board position. The same tag is set on the
     * cell layout and on its image, so a drag label taken from the image and a drop target layout
     * resolve in the same key space.
     */
    private Map<String, DraggedObjectView> stringImageViewMap = new HashMap<>();
    /**
     * Cached sum over all cells, recomputed only by updateCoinsPerSec; any type change that alters
     * earnings must call it before the next tick.
     */
    private Integer coinsPerSec = 0;
    private Long currentBalance = 0L;
    /**
     * Price of the buy button; onResume loads it from the save, and CoinsHelper advances it after
     * each purchase.
     */
    private Integer currentElementPrice = 0;
    /**
     * Length of a buff, two hours in milliseconds, used both for the live countdown and for
     * offline checks against the saved start time.
     */
    private static final long TWO_HOURS_MS = 7200000L;
    private TextView selectedViewtext;
    private RelativeLayout spawnDogLayout;
    private TextView currentBalanceLabel;

    private TextView levelLabel;

    private TextView coinsPerSecLabel;
    private RelativeLayout buyNewElement;
    private TextView newElementTimeLabel;
    private TextView piceOfnewElement;
    private ImageView buff;
    private TextView buffTime;
    private ImageView shopButton;
    private ScrollView scrollView;

    private View.OnDragListener dragListener;
    private View.OnTouchListener touchListener;
    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;

    private ProgressBar progressBar;
    private RelativeLayout garbage;
    private Animation pulseLittleAnim;
    private Animation pulseAnim;
    private Animation rotateAnim;
    private Animation pulseInfAnim;
    private Dialog newDogDialog;
    private Dialog shopDownDialog;
    private Dialog resumeDialog;
    private Dialog buyDogDialog;
    private Dialog buyNewBoxDialog;

    private ImageView buyNewElementImage;

    /**
     * Spawn counter; updateCreatingNewObject raises it by one per tick or tap and places a level 1
     * element when it reaches 11.
     */
    private Integer newObjectAddingTime = 0;

    private DbHelper dbHelper;
    private ElementDb elementDb;

    /**
     * Current level and the experience within it; onResume overwrites both from the save, and
     * updateLevel changes them on merges.
     */
    private Integer level = 0;
    private Integer currentExperience = 0;

    /**
     * Drives updateBalance and updateCreatingNewObject once per second; it is recreated in
     * onResume because a cancelled Timer cannot schedule again.
     */
    private Timer coinsTimer;

    /**
     * Drives showMoneyAnimation every 1.5 s and follows the same lifecycle as coinsTimer.
     */
    private Timer moneyTimer;

    private ImageView back;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Number of shop items built by showShopDownDialog, numbered from 1.
     */
    private final static Integer COUNT_ON_DOWN = 3;
    /**
     * Remaining buff time in milliseconds; while it is above zero, updateBalance multiplies
     * earnings by currentMultiBuf and takes 1000 off per tick.
     */
    private long buffTimeLong = 0;
    /**
     * Buff multiplier; it is written into the saved buff string and used for both live and offline
     * earnings.
     */
    private int currentMultiBuf = 2;

    /**
     * Offline earnings above this amount are not added directly; calculateCurrentBalance opens the
     * resume dialog instead.
     */
    private final static Integer MAX_OFFLINE_BALANCE = 350000;

    /**
     * Saved balance and offline amount, held while the resume dialog is open so the "RESUME"
     * reward branch can add them after the ad.
     */
    private Long scoreDialog;
    private Long resultDialog;

    /**
     * Merges left until the next ad attempt. COUNT_OF_MERGE_ADS is static, so its growth after
     * each shown ad carries over to later instances of this screen while the process lives, and
     * this initializer reads its current value.
     */
    private int countOfmerge = COUNT_OF_MERGE_ADS;
    private static Integer COUNT_OF_MERGE_ADS = 15;
    private final static Integer COUNT_OF_MERGE_ADS_STEP = 4;

    private RewardedAd mRewardedAd;

    /**
     * Pending reward choice: "BD", "NB", "BUFF", "RESUME" or empty. It is set just before
     * showReward and read by the ad callbacks, which clear it after granting.
     */
    private String typeOfReward = "";

    /**
     * Taps on the spawn button left before an interstitial is tried.
     */
    private int countOfPressedTimer = 25;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ferma_game);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // init must run first: it finds the views and builds the drag, touch and long-click
        // listeners that setListeners and cell creation rely on.
        init();
        setListeners();

        initAppodeal();

        // A login event is logged each time this screen is created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, "login");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    private void initAppodeal() {
        // Each ad type is initialized by its own call. The banner is bound to the adView in the
        // layout and is shown only after its initialization finishes.
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(FermaGameActivity.this, Appodeal.BANNER_VIEW);
            }
        });
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {
            }
        });


        // On this path the pending reward is granted as soon as the interstitial is shown, not
        // when it closes, so the stored choice applies even if the user leaves the ad at once.
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {
                switch (typeOfReward) {
                    case "BD":
                        // "BD" fills the first empty cell with the element type for the current
                        // level, the same result as buying it with coins.
                        DraggedObjectView emptyView = getEmptyView();
                        // The board may have filled while the dialog was open.
                        if (emptyView == null) break;
                        emptyView.setType(ImageHelper.getTypeByLevel(level).toString());
                        emptyView.getImage().setImageResource(ImageHelper.getImageResourceByType(emptyView.getType()));
                        emptyView.getTypeTextView().setText(ImageHelper.getTypeByLevel(level).toString());
                        emptyView.getTypeTextView().setVisibility(View.VISIBLE);
                        updateCoinsPerSec();
                        break;

                    case "NB":
                        // "NB" turns the locked plus cell into an empty cell. The click that
                        // opened the box dialog is removed, and the drag, touch and long-click
                        // listeners that createNewView withheld from a "-5" cell are attached. A
                        // new plus cell is then appended so another box can be unlocked.
                        DraggedObjectView plusView = getPlusView();
                        plusView.setType("0");
                        plusView.getImage().setImageResource(ImageHelper.getImageResourceByType(plusView.getType()));
                        plusView.getImage().setOnClickListener(null);
                        plusView.getParent().setOnDragListener(dragListener);
                        plusView.getImage().setOnTouchListener(touchListener);
                        plusView.getImage().setOnLongClickListener(longClickListener);
                        addNewView("-5");
                        break;

                    case "BUFF":
                        // "BUFF" saves "multiplier:start time" so offline logic can later tell how
                        // much buff is left, and starts the live countdown at the full two hours.
                        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                        String text = currentMultiBuf + ":" + currentTimeInMillis;
                        dbHelper.saveElementWithBuff(text);
                        buffTimeLong = TWO_HOURS_MS;
                        buffTime.setText(getStringTime(buffTimeLong));
                        buffTime.setVisibility(View.VISIBLE);
                        break;

                    case "RESUME":
                        // This assigns rather than adds, so coins earned while the dialog was open
                        // are replaced by the saved balance plus offline earnings. It is saved at
                        // once: the ad screen has paused the game, and onResume reloads the save.
                        currentBalance = scoreDialog + resultDialog;
                        saveElement();
                        break;
                }
                // A choice is granted once; a later unrelated ad grants nothing.
                typeOfReward = "";
            }

            @Override
            public void onInterstitialShowFailed() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {

            }

            @Override
            public void onInterstitialExpired() {

            }
        });

        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(@Nullable List<ApdInitializationError> errors) {
                // Rewarded callbacks are registered only after the rewarded video module has
                // finished initializing.
                Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded(boolean isPrecache) {

                    }

                    @Override
                    public void onRewardedVideoFailedToLoad() {

                    }

                    @Override
                    public void onRewardedVideoShown() {

                    }

                    @Override
                    public void onRewardedVideoFinished(double amount, String name) {
                        switch (typeOfReward) {
                            case "BD":
                                DraggedObjectView emptyView = getEmptyView();
                                if (emptyView == null) break;
                                emptyView.setType(ImageHelper.getTypeByLevel(level).toString());
                                emptyView.getImage().setImageResource(ImageHelper.getImageResourceByType(emptyView.getType()));
                                emptyView.getTypeTextView().setText(ImageHelper.getTypeByLevel(level).toString());
                                emptyView.getTypeTextView().setVisibility(View.VISIBLE);
                                updateCoinsPerSec();
                                break;

                            case "NB":
                                DraggedObjectView plusView = getPlusView();
                                plusView.setType("0");
                                plusView.getImage().setImageResource(ImageHelper.getImageResourceByType(plusView.getType()));
                                plusView.getImage().setOnClickListener(null);
                                plusView.getParent().setOnDragListener(dragListener);
                                plusView.getImage().setOnTouchListener(touchListener);
                                plusView.getImage().setOnLongClickListener(longClickListener);
                                addNewView("-5");
                                break;

                            case "BUFF":
                                long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
                                String text = currentMultiBuf + ":" + currentTimeInMillis;
                                dbHelper.saveElementWithBuff(text);
                                buffTimeLong = TWO_HOURS_MS;
                                buffTime.setText(getStringTime(buffTimeLong));
                                buffTime.setVisibility(View.VISIBLE);
                                break;

                            case "RESUME":
                                currentBalance = scoreDialog + resultDialog;
                                saveElement();
                                break;
                        }
                        typeOfReward = "";
                    }

                    @Override
                    public void onRewardedVideoClosed(boolean finished) {

                    }

                    @Override
                    public void onRewardedVideoExpired() {

                    }

                    @Override
                    public void onRewardedVideoClicked() {

                    }


                    @Override
                    public void onRewardedVideoShowFailed() {

                    }
                });
            }
        });
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        switch (typeOfReward) {
            case "BUFF":
                long currentTime = Calendar.getInstance().getTimeInMillis();
                String text = currentMultiBuf + ":" + currentTime;
                dbHelper.saveElementWithBuff(text);
                buffTimeLong = TWO_HOURS_MS;
                buffTime.setText(getStringTime(buffTimeLong));
                buffTime.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void onLoadReward() {

    }

    /**
     * Splits milliseconds into hours, minutes and seconds with no zero padding. For example,
     * 3723000 ms gives "1:2:3" and a full buff of 7200000 ms gives "2:0:0". Hours wrap at 24.
     */
    private String getStringTime(long millis) {
        int seconds = (int) (millis / 1000) % 60;
        int minutes = (int) ((millis / (1000 * 60)) % 60);
        int hours   = (int) ((millis / (1000 * 60 * 60)) % 24);
        return hours + ":" + minutes +":" + seconds;
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(100) gives 0 to 99, so only 86 to 99 pass, about a 14% chance of a
                // rewarded video on leaving. Navigation goes ahead whether or not an ad is shown.
                int rand = new Random().nextInt(100);
                if (rand > 85 && Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                    Appodeal.show(FermaGameActivity.this, Appodeal.REWARDED_VIDEO);
                }
                Intent intent = new Intent(FermaGameActivity.this, MainActivity.class);
                // With CLEAR_TOP, the activities above an existing MainActivity in the task are
                // closed, so this screen is finished when the user returns there.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        spawnDogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap advances the spawn counter exactly as a timer tick does, so tapping speeds
                // up spawning.
                updateCreatingNewObject();
                // After 25 taps an interstitial is tried. The counter resets to 20 only when one
                // is shown, so until then each further tap tries again.
                countOfPressedTimer--;
                if (countOfPressedTimer <= 0) {
                    if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                        Appodeal.show(FermaGameActivity.this, Appodeal.INTERSTITIAL);
                        countOfPressedTimer = 20;
                    }
                }
            }
        });

        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShopDownDialog();

                Bundle bundle = new Bundle();
                bundle.putString("shop", "shop clicked");
                mFirebaseAnalytics.logEvent("shop_clicked", bundle);
            }
        });

        buff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward type is set before the ad is requested, so whichever ad callback
                // fires knows to grant a buff.
                typeOfReward = "BUFF";
                showReward(null, null, null);
                Bundle bundle = new Bundle();
                bundle.putString("buf", "buf clicked");
                mFirebaseAnalytics.logEvent("buf_clicked", bundle);
            }
        });

        // The tag "garbage" has no entry in stringImageViewMap, so a drop here reaches the
        // null-target branch of dragListener, which empties the dragged cell.
        garbage.setOnDragListener(dragListener);
    }

    /**
     * Adds the experience of the merged type. Going strictly above the cap raises one
     * level and carries the rest over; e.g. with cap 100, 80 held and 30 gained, the next level
     * starts at 10. At most one level is gained per merge.
     */
    private void updateLevel(Integer newType) {
        // Experience is looked up for the type merged into, not for the two types consumed.
        Integer newExperience = currentExperience + LevelHelper.getExpByType("" + newType);
        Integer maxExp = LevelHelper.getMaxExpirienceByLevel(level);
        if (newExperience > maxExp) {
            level++;
            levelLabel.setText("Lv. " + level);
            currentExperience = newExperience - maxExp;
            // The bar's maximum is reset for the new level before the carried-over experience is
            // set, so the progress fits the new range.
            progressBar.setMax(LevelHelper.getMaxExpirienceByLevel(level));
            progressBar.setProgress(currentExperience);
            // The buy button preview follows the level, matching the element type that buying now
            // places.
            buyNewElementImage.setImageResource(ImageHelper.getImageResourceByLevel(level.toString()));
            // On the levels LevelHelper marks, the plus cell is unlocked for free and a new plus
            // cell is added, the same steps as the "NB" reward.
            if (LevelHelper.giveNewBlock(level)) {
                DraggedObjectView plusView = getPlusView();
                plusView.setType("0");
                plusView.getImage().setImageResource(ImageHelper.getImageResourceByType(plusView.getType()));
                plusView.getImage().setOnClickListener(null);
                plusView.getParent().setOnDragListener(dragListener);
                plusView.getImage().setOnTouchListener(touchListener);
                plusView.getImage().setOnLongClickListener(longClickListener);
                addNewView("-5");
            }
        } else {
            currentExperience = newExperience;
            progressBar.setProgress(currentExperience, true);
        }
    }

    /**
     * Adds the coins value of every cell's type, including empty and special cells, as CoinsHelper
     * rates them. The label shows a value such as "40/s".
     */
    private void updateCoinsPerSec() {
        coinsPerSec = 0;
        for (DraggedObjectView objectView : draggedObjectViewList) {
            coinsPerSec += CoinsHelper.getCoinsPerSecByType(objectView.getType());
        }
        coinsPerSecLabel.setText(coinsPerSec.toString() + "/s");
    }

    private void updateBalance() {
        // Called once per second by coinsTimer. At 40 coins/s, an active buff with multiplier 2
        // makes one tick add 80; without the buff it adds 40.
        Long prevBalance = new Long(currentBalance);
        if (buffTimeLong > 0) {
            currentBalance += coinsPerSec * currentMultiBuf;
        } else {
            currentBalance += coinsPerSec;
        }
        // The label counts up from the old balance to the new one over one second, matching the
        // tick interval. The animator works on int values.
        ValueAnimator anim = ValueAnimator.ofInt(prevBalance.intValue(), currentBalance.intValue());
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentBalanceLabel.setText(animation.getAnimatedValue().toString());
            }
        });
        anim.start();

        getEmptyView();
        // The buff counts down 1000 ms per tick, so a full buff lasts 7200 ticks of play. At zero
        // the time label is hidden and earnings return to the base rate.
        if (buffTimeLong > 0) {
            buffTimeLong -= 1000L;
            String bufTimeString = getStringTime(buffTimeLong);
            buffTime.setText(bufTimeString);
            buffTime.setVisibility(View.VISIBLE);
        } else {
            buffTime.setVisibility(View.INVISIBLE);
        }
    }

    private void createNewLayout() {
        // The row is added to the list before its id is set, so the id depends on the new row
        // count and each row gets a distinct id.
        RelativeLayout lineLayout = new RelativeLayout(this);
        linesLayouts.add(lineLayout);
        lineLayout.setId(3457 + linesLayouts.size());
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each row after the first is placed BELOW the previous row's id; the first row has no
        // rule and sits at the top of the container.
        if (linesLayouts.size() > 1) {
            relativeParams.addRule(RelativeLayout.BELOW, linesLayouts.get(linesLayouts.size() - 2).getId());
        }
        lineLayout.setLayoutParams(relativeParams);
        mainRelativeContainer.addView(lineLayout);
    }

    // Rows hold up to four cells; a new row is placed below the previous one
    private void addNewView(String text) {
        if (linesLayouts.size() == 0) {
            createNewLayout();
        }

        // A full row holds four cells, so the next cell starts a new row.
        if (linesLayouts.get(linesLayouts.size() - 1).getChildCount() == 4) {
            createNewLayout();
        }
        RelativeLayout checkedLines = linesLayouts.get(linesLayouts.size() - 1);
        // createNewView computes the cell's position from the row's child count, so it must run
        // before the cell is added to the row.
        View newView = createNewView(text);
        checkedLines.addView(newView);
        if (linesLayouts.size() > 0) {
            // Each cell after the first in a row is placed END_OF its left neighbour, which is the
            // second-to-last child once this one is added, with a 15 px start margin. The first
            // cell keeps the default params and sits at the row start.
            if (linesLayouts.get(linesLayouts.size() - 1).getChildCount() > 1) {
                RelativeLayout viewGroup = linesLayouts.get(linesLayouts.size() - 1);
                int viewId = viewGroup.getChildAt(linesLayouts.get(linesLayouts.size() - 1).getChildCount() - 2).getId();
                RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                cellParams.addRule(RelativeLayout.END_OF, viewId);
                cellParams.setMarginStart(15);
                newView.setLayoutParams(cellParams);
            }
        }
        // fixWidth resizes every cell on its current params, so it runs after the params above are
        // replaced.
        fixWidth();
    }

    private View createNewView(String newElementText) {
        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setId(View.generateViewId());

        ImageView newImage = new ImageView(this);
        newImage.setId(View.generateViewId());

        // 1-based board position, taken from the row count and the last row's child count before
        // this cell is added. For example, the third cell of the second row gives 1*4 + 2 + 1 = 7
        // and the tag "l7". Drag keys depend on this numbering.
        int layoutIndex = (linesLayouts.size() - 1) * 4 + linesLayouts.get(linesLayouts.size() - 1).getChildCount() + 1;

        mainLayout.setTag("l" + layoutIndex);
        newImage.setTag("l" + layoutIndex);
        newImage.setPadding(40, 40, 40, 40);
        ImageView flyMoney = new ImageView(this);
        flyMoney.setId(View.generateViewId());
        flyMoney.setVisibility(View.INVISIBLE);

        TextView newTextView = new TextView(this);
        newTextView.setId(View.generateViewId());
        newTextView.setTextSize(8);
        newTextView.setText(newElementText);
        newTextView.setBackgroundResource(R.drawable.circle_style);
        newTextView.setPadding(20, 10, 20, 10);
        newTextView.setGravity(4);
        newTextView.setTextColor(Color.rgb(254, 251, 234));
        newTextView.setTypeface(null, Typeface.BOLD);
        // Type labels stay hidden for the special types "-5", "-10" and "0", which carry no level
        // number to show.
        if (newElementText.equals("-5") || newElementText.equals("-10") || newElementText.equals("0")) {
            newTextView.setVisibility(View.INVISIBLE);
        } else {
            newTextView.setVisibility(View.VISIBLE);
        }

        // The DraggedObjectView ties together the cell layout, element image, type label,
        // fly-money image and, below, the down image. It also carries the type string that the
        // rest of the screen reads and writes.
        DraggedObjectView dragView = new DraggedObjectView();
        dragView.setParent(mainLayout);
        dragView.setType(newElementText);
        dragView.setImage(newImage);
        dragView.getImage().setImageResource(ImageHelper.getImageResourceByType(newElementText));
        dragView.setTypeTextView(newTextView);
        dragView.setFlyMoneyImage(flyMoney);
        dragView.getFlyMoneyImage().setImageResource(R.drawable.fly_money);
        draggedObjectViewList.add(dragView);
        stringImageViewMap.put("l" + layoutIndex, dragView);

        // "-5" is the locked "plus" cell that opens the new-box dialog
        if (!dragView.getType().equals("-5")) {
            // Normal cells accept drops and start drags; the plus cell gets neither until it is
            // unlocked.
            mainLayout.setOnDragListener(dragListener);
            newImage.setOnLongClickListener(longClickListener);
            newImage.setOnTouchListener(touchListener);

        } else {
            newImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewBoxDialog(v);
                }
            });
        }

        ImageView downImage = new ImageView(this);
        downImage.setId(View.generateViewId());
        // The down image follows the selected down in the save, and updateAllDowns replaces it
        // when the selection changes.
        downImage.setImageResource(ImageHelper.getImageDownByType("" + elementDb.getSelectedDown()));
        dragView.setDownImage(downImage);

        // Children are added in drawing order: the down image first, beneath the element, and the
        // fly-money image last, on top.
        mainLayout.addView(downImage);
        mainLayout.addView(newImage);
        mainLayout.addView(newTextView);
        mainLayout.addView(flyMoney);

        RelativeLayout.LayoutParams downImageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        downImageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        downImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        downImage.setLayoutParams(downImageParams);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        newImage.setLayoutParams(imageParams);

        RelativeLayout.LayoutParams flyMoneyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flyMoneyParams.addRule(RelativeLayout.CENTER_VERTICAL);
        flyMoneyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The money image is a fixed 90 px square centred over the cell.
        flyMoneyParams.width = 90;
        flyMoneyParams.height = 90;
        flyMoney.setLayoutParams(flyMoneyParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        newTextView.setLayoutParams(textParams);
        return mainLayout;
    }

    @Override
    public void onBackPressed() {
        // Behaves like the back button above: a 14% chance of a rewarded video, then MainActivity
        // with CLEAR_TOP. super is not called, so the default back handling does not run here.
        int rand = new Random().nextInt(100);
        if (rand > 85 && Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(this, Appodeal.REWARDED_VIDEO);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Finds the views, builds the listeners and timers, rebuilds the board from the save and
     * creates the dialogs. The board is rebuilt only after dragListener, touchListener and
     * longClickListener exist, because createNewView attaches them to each cell.
     */
    private void init() {
        back = findViewById(R.id.back);
        onLoadReward();
        spawnDogLayout = findViewById(R.id.spawnDogLayout);
        shopButton = findViewById(R.id.shopButton);
        pulseLittleAnim = AnimationUtils.loadAnimation(this, R.anim.pulse_little_anim);
        pulseAnim = AnimationUtils.loadAnimation(this, R.anim.pulse_anim);
        rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        pulseInfAnim = AnimationUtils.loadAnimation(this, R.anim.pulse_infinity_anim);
        scrollView = findViewById(R.id.scrollView);
        buff = findViewById(R.id.buff);
        buffTime = findViewById(R.id.buffTime);

        piceOfnewElement = findViewById(R.id.piceOfnewElement);
        buyNewElement = findViewById(R.id.buyNewElement);

        buyNewElementImage = findViewById(R.id.buyNewElementImage);

        progressBar = findViewById(R.id.progressBar);
        levelLabel = findViewById(R.id.levelLabel);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) v.getTag();
                DraggedObjectView dragView = stringImageViewMap.get(tag);
                if (dragView.getType().equals("-10")) {
                    dragView.setType("1");
                    dragView.getImage().setImageResource(ImageHelper.getImageResourceByType(dragView.getType()));
                }
            }
        };

        dbHelper = new DbHelper(this);

        coinsTimer = new Timer();
        // The first tick is posted to the UI thread queue, so it runs only after onCreate returns
        // and the labels found further down have been assigned.
        coinsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBalance();
                        updateCreatingNewObject();
                    }
                });
            }
        }, 0L, 1000L);

        moneyTimer = new Timer();
        moneyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMoneyAnimation();
                    }
                });
            }
        }, 0L, 1500L);

        coinsPerSecLabel = findViewById(R.id.coinsPerSecLabel);
        currentBalanceLabel = findViewById(R.id.currentBalanceLabel);
        newElementTimeLabel = findViewById(R.id.newElementTimeLabel);

        garbage = findViewById(R.id.garbageLayout);
        garbage.setTag("garbage");

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The drag carries the view's tag both as the clip label and as the item text; the
                // drop handler reads the item text to find the source cell.
                ClipData.Item itemVal = new ClipData.Item((CharSequence) v.getTag());
                ClipData clipData = new ClipData((CharSequence) v.getTag(),
                        new String[]{ClipDescription.MIMETYPE_TEXT_INTENT},
                        itemVal);
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDragAndDrop(clipData, shadowBuilder, null, 0);
                return true;
            }
        };

        touchListener = new View.OnTouchListener() {
            // Returning true consumes the touch, so the view's own touch handling does not run,
            // and drags start here rather than after a long press.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String tag = (String) v.getTag();
                DraggedObjectView dragView = stringImageViewMap.get(tag);
                // "-10" is a pending box; touching it opens a level 1 element
                if (dragView.getType().equals("-10")) {
                    // Opening a box sets type "1", shows its label and refreshes earnings; no drag
                    // starts from that touch.
                    dragView.setType("1");
                    dragView.getImage().setImageResource(ImageHelper.getImageResourceByType(dragView.getType()));
                    dragView.getTypeTextView().setText("1");
                    dragView.getTypeTextView().setVisibility(View.VISIBLE);
                    updateCoinsPerSec();
                } else {
                    // Any other type, the empty "0" included, starts a drag with a custom shadow.
                    ClipData.Item itemVal = new ClipData.Item((CharSequence) v.getTag());
                    ClipData clipData = new ClipData((CharSequence) v.getTag(),
                            new String[]{ClipDescription.MIMETYPE_TEXT_INTENT},
                            itemVal);
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    v.startDragAndDrop(clipData, new MyDragShadowBuilder(v), null, 0);
                }
                return true;
            }
        };

        draggedObjectViewList = new ArrayList<>();

        buyNewElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraggedObjectView emptyView = getEmptyView();
                // Buying needs a balance strictly above the price and a free cell: with a price of
                // 100, a balance of 100 is not enough. When the board is full nothing happens.
                if (currentBalance > currentElementPrice && emptyView != null) {
                    currentBalance -= currentElementPrice;
                    // CoinsHelper derives the next price from the current one, and saveElement
                    // persists it.
                    currentElementPrice = CoinsHelper.getPriceForNewElementByCurrentPrice(currentElementPrice);
                    piceOfnewElement.setText("" + String.valueOf(currentElementPrice));
                    currentBalanceLabel.setText(currentBalance.toString());
                    emptyView.setType(ImageHelper.getTypeByLevel(level).toString());
                    emptyView.getImage().setImageResource(ImageHelper.getImageResourceByType(emptyView.getType()));
                    emptyView.getTypeTextView().setText(ImageHelper.getTypeByLevel(level).toString());
                    emptyView.getTypeTextView().setVisibility(View.VISIBLE);
                    updateCoinsPerSec();
                } else if (emptyView != null){
                    showBuyDogDialog();
                }
            }
        });

        // Dropping onto an empty cell moves, onto the same type merges, otherwise swaps; dropping on garbage clears
        dragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        v.invalidate();
                        if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        }
                        return (true);
                    case DragEvent.ACTION_DRAG_ENTERED:
                        v.invalidate();
                        return true;

                    case DragEvent.ACTION_DRAG_LOCATION:
                        return true;

                    case DragEvent.ACTION_DROP:
                        // dropLabel is the dragged image's tag and tag is the target layout's tag;
                        // both are "l" keys of stringImageViewMap.
                        String dropLabel = (String) event.getClipData().getItemAt(0).getText();
                        String tag = (String) v.getTag();
                        DraggedObjectView firstDraggedObject = stringImageViewMap.get(dropLabel);
                        DraggedObjectView secondDraggedObject = stringImageViewMap.get(tag);
                        if (secondDraggedObject != null) {
                            // Dropping a cell on itself changes nothing.
                            if (!firstDraggedObject.equals(secondDraggedObject)) {
                                // Empty target: the element moves and the source becomes empty.
                                // Total earnings are unchanged, so updateCoinsPerSec is not
                                // called.
                                if (secondDraggedObject.getType().equals("0")) {
                                    secondDraggedObject.getImage().setImageResource(ImageHelper.getImageResourceByType(firstDraggedObject.getType()));
                                    secondDraggedObject.getImage().setVisibility(View.VISIBLE);
                                    secondDraggedObject.setType(firstDraggedObject.getType());
                                    secondDraggedObject.getTypeTextView().setVisibility(View.VISIBLE);
                                    secondDraggedObject.getTypeTextView().setText(firstDraggedObject.getType());

                                    firstDraggedObject.setType("0");
                                    firstDraggedObject.getImage().setImageResource(ImageHelper.getImageResourceByType(firstDraggedObject.getType()));
                                    firstDraggedObject.getTypeTextView().setVisibility(View.INVISIBLE);
                                } else if (secondDraggedObject.getType().equals(firstDraggedObject.getType())) {
                                    // Same type: the target rises one level, so two "3" cells
                                    // become one "4" and an empty cell.
                                    Integer newType = Integer.parseInt(secondDraggedObject.getType()) + 1;
                                    secondDraggedObject.getImage().setImageResource(ImageHelper.getImageResourceByType(newType.toString()));
                                    secondDraggedObject.getImage().setVisibility(View.VISIBLE);
                                    secondDraggedObject.setType(newType.toString());
                                    secondDraggedObject.getTypeTextView().setVisibility(View.VISIBLE);
                                    secondDraggedObject.getTypeTextView().setText(newType.toString());
                                    secondDraggedObject.getImage().startAnimation(pulseAnim);
                                    firstDraggedObject.setType("0");
                                    firstDraggedObject.getImage().setImageResource(ImageHelper.getImageResourceByType(firstDraggedObject.getType()));
                                    firstDraggedObject.getTypeTextView().setVisibility(View.INVISIBLE);

                                    updateLevel(newType);
                                    updateCoinsPerSec();
                                    // The first time a type is reached it is announced and saved
                                    // as the last opened type, and elementDb is reloaded so later
                                    // checks see it. For the listed types an ad is also tried.
                                    if (newType > elementDb.getLastOpenType()) {
                                        showNewTypeDialog(newType);
                                        dbHelper.saveElementWithLastOpenType(newType);
                                        elementDb = dbHelper.getElementDb();
                                        if (newType == 5 || newType == 10 || newType == 12) {
                                            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                                                Appodeal.show(FermaGameActivity.this, Appodeal.INTERSTITIAL);
                                            } else if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                                                Appodeal.show(FermaGameActivity.this, Appodeal.REWARDED_VIDEO);
                                            }
                                        }
                                    }
                                    // When the merge count runs out an ad is tried. After a shown
                                    // ad, the counter and the static base both grow by the step:
                                    // starting from 15, the next wait is 19 merges, then 23. If no
                                    // ad is loaded, the counter stays at or below zero and each
                                    // merge tries again.
                                    countOfmerge--;
                                    if (countOfmerge <= 0) {
                                        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                                            Appodeal.show(FermaGameActivity.this, Appodeal.INTERSTITIAL);
                                            countOfmerge = COUNT_OF_MERGE_ADS + COUNT_OF_MERGE_ADS_STEP;
                                            COUNT_OF_MERGE_ADS = COUNT_OF_MERGE_ADS + COUNT_OF_MERGE_ADS_STEP;
                                        } else if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                                            Appodeal.show(FermaGameActivity.this, Appodeal.REWARDED_VIDEO);
                                            countOfmerge = COUNT_OF_MERGE_ADS + COUNT_OF_MERGE_ADS_STEP;
                                            COUNT_OF_MERGE_ADS = COUNT_OF_MERGE_ADS + COUNT_OF_MERGE_ADS_STEP;
                                        }
                                    }
                                } else {
                                    // Swap: the source type is kept in a temporary holder before
                                    // the target's type overwrites it.
                                    DraggedObjectView tempDraggedView = new DraggedObjectView();
                                    tempDraggedView.setImage(firstDraggedObject.getImage());
                                    tempDraggedView.setType(firstDraggedObject.getType());

                                    firstDraggedObject.setType(secondDraggedObject.getType());
                                    firstDraggedObject.getImage().setImageResource(ImageHelper.getImageResourceByType(secondDraggedObject.getType()));
                                    firstDraggedObject.getTypeTextView().setText(secondDraggedObject.getType());

                                    secondDraggedObject.setType(tempDraggedView.getType());
                                    secondDraggedObject.getImage().setImageResource(ImageHelper.getImageResourceByType(tempDraggedView.getType()));
                                    secondDraggedObject.getTypeTextView().setText(tempDraggedView.getType());
                                }
                            }


                            secondDraggedObject.getParent().invalidate();
                        } else {
                            // The target is not a cell, so this is the garbage area: the dragged
                            // element is removed with no refund and earnings are recalculated.
                            firstDraggedObject.setType("0");
                            firstDraggedObject.getImage().setImageResource(ImageHelper.getImageResourceByType(firstDraggedObject.getType()));
                            firstDraggedObject.getTypeTextView().setVisibility(View.INVISIBLE);
                            updateCoinsPerSec();
                        }
                        v.invalidate();
                        return true;
                    case DragEvent.ACTION_DRAG_EXITED:
                        v.invalidate();
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        v.invalidate();
                        event.getResult();
                        return true;
                    default:
                        return false;
                }
            }
        };


        mainRelativeContainer = findViewById(R.id.main_relative_container);

        elementDb = dbHelper.getElementDb();
        if (elementDb != null) {
            // The saved blocks string holds "index:type;" per cell. For example, "0:3;1:0;2:-5;"
            // rebuilds a "3" cell, an empty cell and the plus cell in that order. The stored index
            // is read, but position comes from the order alone.
            List<String> blocks = Arrays.asList(elementDb.getBlocks().trim().split(";"));
            for (String block : blocks) {
                String[] indexAndType = block.trim().split(":");
                Integer index = Integer.parseInt(indexAndType[0]);
                addNewView(indexAndType[1]);
            }
        }

        updateCoinsPerSec();
        // A plus cell is appended when the board has none, including when no save was found and
        // elementDb is null.
        if (getPlusView() == null) {
            addNewView("-5");
        }
        fixWidth();

        // Each dialog is built once here and reused; its button listeners are replaced each time
        // it is shown.
        newDogDialog = new Dialog(this);
        newDogDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDogDialog.setContentView(R.layout.new_dog_layout);
        newDogDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        shopDownDialog = new Dialog(this);
        shopDownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shopDownDialog.setContentView(R.layout.shop_down);
        shopDownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resumeDialog = new Dialog(this);
        resumeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resumeDialog.setContentView(R.layout.resume_dialog);
        resumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        buyDogDialog = new Dialog(this);
        buyDogDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buyDogDialog.setContentView(R.layout.buy_dog_dialog);
        buyDogDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        buyNewBoxDialog = new Dialog(this);
        buyNewBoxDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        buyNewBoxDialog.setContentView(R.layout.shop_new_box_dialog);
        buyNewBoxDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void showShopDownDialog() {
        // The list is cleared and rebuilt on each open, so the statuses reflect the latest save.
        LinearLayout downLayout = shopDownDialog.findViewById(R.id.shop_layout_container);
        List<String> dogDowns = Arrays.asList(elementDb.getOpenedDown().trim().split(";"));
        downLayout.removeAllViews();
        for (int i = 1; i <= COUNT_ON_DOWN; i++) {
            View downView = getLayoutInflater().inflate(R.layout.down_element_layout, downLayout, false);
            ImageView downImage = downView.findViewById(R.id.down_image);
            TextView downText = downView.findViewById(R.id.down_description);
            TextView downStatus = downView.findViewById(R.id.dawn_status);
            downImage.setImageResource(ImageHelper.getImageDownByType("" + i));
            downText.setText(ShopHelper.getDescriptionDownByType("" + i));
            // Each item shows one of three states: selected, owned and selectable, or its price.
            if (elementDb.getSelectedDown() == i) {
                selectedViewtext =downStatus;
                downStatus.setText("Selected");
            } else if (dogDowns.contains("" + i)) {
                downStatus.setText("Select");
            } else {
               downStatus.setText("" + ShopHelper.getPriceDownByType("" + i));
            }

            // j is a final copy of i for the click listener.
            int j = i;
            downStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The owned list is read again at click time, because a purchase or selection
                    // made since the dialog opened may have changed the save.
                    List<String> dogDowns = Arrays.asList(elementDb.getOpenedDown().trim().split(";"));
                    List<String> newDogDowns = new ArrayList<>();
                    newDogDowns.addAll(dogDowns);
                    if (elementDb.getSelectedDown() == j) {
                        downStatus.setText("Выбран");
                    } else {
                        if (dogDowns.contains("" + j)) {
                            // Selecting an owned item saves it, moves the selected mark from the
                            // previous label to this one, and redraws the down image of every
                            // cell.
                            dbHelper.saveElementSelectedDown(j);
                            elementDb = dbHelper.getElementDb();
                            downStatus.setText("Выбран");
                            if (selectedViewtext != null) {
                                selectedViewtext.setText("Выбрать");
                            }
                            selectedViewtext = downStatus;
                            updateAllDowns();
                        } else {
                            int price = ShopHelper.getPriceDownByType("" + j);
                            // Buying needs a balance strictly above the price. The item is added
                            // to the owned list, saved as a ";"-joined string and made selectable,
                            // not selected. The deducted balance reaches the save with the next
                            // saveElement.
                            if (currentBalance > price) {
                                currentBalance -= price;
                                newDogDowns.add("" + j);
                                StringBuilder stringBuilder = new StringBuilder();
                                for (String str : newDogDowns) {
                                    stringBuilder.append(str);
                                    stringBuilder.append(";");
                                }
                                dbHelper.saveElementOpenDown(stringBuilder.toString());
                                elementDb = dbHelper.getElementDb();
                                downStatus.setText("Выбрать");
                            }
                        }
                    }
                }
            });

            downLayout.addView(downView);
        }
        shopDownDialog.show();
    }

    private void updateAllDowns() {
        for (DraggedObjectView dragView : draggedObjectViewList) {
            dragView.getDownImage().setImageResource(ImageHelper.getImageDownByType("" + elementDb.getSelectedDown()));
        }
    }

    private void showNewTypeDialog(Integer type) {
        ImageView imageView = newDogDialog.findViewById(R.id.newDogImage);
        imageView.setImageResource(ImageHelper.getImageResourceByType(type.toString()));
        ImageView shine = newDogDialog.findViewById(R.id.shine);
        shine.startAnimation(rotateAnim);
        AppCompatButton okButton = newDogDialog.findViewById(R.id.okButton);
        okButton.startAnimation(pulseInfAnim);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDogDialog.dismiss();
            }
        });
        newDogDialog.show();
    }

    /**
     * Sets every cell to a fixed 230 by 230 px square.
     */
    private void fixWidth() {
        for (DraggedObjectView draggedObjectView : draggedObjectViewList) {
            ViewGroup.LayoutParams layoutParams = draggedObjectView.getParent().getLayoutParams();
            layoutParams.width = 230;
            layoutParams.height = 230;
            draggedObjectView.getParent().setLayoutParams(layoutParams);
        }
    }

    /**
     * Returns the first cell of type "0" in board order, or null when there is none.
     */
    private DraggedObjectView getEmptyView() {
        for (DraggedObjectView objectView : draggedObjectViewList) {
            if (objectView.getType().equals("0")) {
                return objectView;
            }
        }
        return null;
    }

    /**
     * Returns the first "-5" plus cell in board order, or null when there is none.
     */
    private DraggedObjectView getPlusView() {
        for (DraggedObjectView objectView : draggedObjectViewList) {
            if (objectView.getType().equals("-5")) {
                return objectView;
            }
        }
        return null;
    }

    private void updateCreatingNewObject() {
        // Counts from 1 to 11. At 11 a level 1 element fills the first empty cell and the counter
        // restarts at 0. If the board is full, the counter is held at 10, so the next tick reaches
        // 11 again and retries.
        newObjectAddingTime++;
        newElementTimeLabel.setText(newObjectAddingTime.toString());
        if (newObjectAddingTime == 11) {
            DraggedObjectView emptyView = getEmptyView();
            if (emptyView != null) {
                newObjectAddingTime = 0;
                emptyView.setType("1");
                emptyView.getImage().setImageResource(ImageHelper.getImageResourceByType(emptyView.getType()));
                emptyView.getTypeTextView().setText("1");
                emptyView.getTypeTextView().setVisibility(View.VISIBLE);
                newElementTimeLabel.setText(newObjectAddingTime.toString());
                updateCoinsPerSec();
            } else {
                newObjectAddingTime = 10;
                newElementTimeLabel.setText("10");
            }
        }
    }

    private void saveElement() {
        // The time stamp saved here is the last time that offline earnings and box filling measure
        // the absence from.
        String blockString = getBlocks();
        String timeStamp = "" + Calendar.getInstance().getTimeInMillis();
        dbHelper.saveElement(blockString, currentBalance, timeStamp, level, currentExperience, currentElementPrice);
    }

    private String getBlocks() {
        // Writes "position:type;" per cell in list order, for example "0:3;1:0;2:-5;".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < draggedObjectViewList.size(); i++) {
            builder.append(i)
                    .append(":")
                    .append(draggedObjectViewList.get(i).getType())
                    .append(";");
        }
        return builder.toString();
    }

    @Override
    protected void onStop() {
        saveElement();
        coinsTimer.cancel();
        coinsTimer.purge();

        moneyTimer.cancel();
        moneyTimer.purge();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        saveElement();
        coinsTimer.cancel();
        coinsTimer.purge();

        moneyTimer.cancel();
        moneyTimer.purge();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        saveElement();
        coinsTimer.cancel();
        coinsTimer.purge();

        moneyTimer.cancel();
        moneyTimer.purge();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (coinsTimer != null) {
            coinsTimer.cancel();
            coinsTimer.purge();
        }

        if (moneyTimer != null) {
            moneyTimer.cancel();
            moneyTimer.purge();
        }

        // Earnings per second are summed before the offline balance is computed, because
        // calculateCurrentBalance multiplies by coinsPerSec.
        updateCoinsPerSec();

        // The save is reloaded because onPause has just written it; the buff, balance, level,
        // experience and price below all come from it.
        elementDb = dbHelper.getElementDb();
        updateBuffTime();

        calculateCurrentBalance();
        level = elementDb.getLevel();
        currentExperience = elementDb.getCurrentExpirience();
        buyNewElementImage.setImageResource(ImageHelper.getImageResourceByLevel(level.toString()));
        levelLabel.setText("Level: " + level);
        progressBar.setMax(LevelHelper.getMaxExpirienceByLevel(level));
        progressBar.setProgress(currentExperience, true);

        currentElementPrice = elementDb.getCurrentElementPrice();
        piceOfnewElement.setText("" + currentElementPrice);
        DraggedObjectView emptyView = getEmptyView();
        // Pending boxes are placed after the balance step and are counted from the same saved last
        // time.
        updateEmptyBlocks();

        // A fresh Timer is needed because a cancelled one does not accept new tasks.
        coinsTimer = new Timer();
        coinsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBalance();
                        updateCreatingNewObject();
                    }
                });
            }
        }, 0L, 1000L);

        moneyTimer = new Timer();
        moneyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMoneyAnimation();
                    }
                });
            }
        }, 0L, 1500L);

        super.onResume();
    }

    // Plays the flying-money animation on about 40% of the occupied cells
    private void showMoneyAnimation() {
        List<DraggedObjectView> dragViewList = getNotEmptyElements();
        // Takes 40% of the occupied cells, rounded down, but at least one when any exist: 7 cells
        // give 2, 2 cells give 1, and none gives 0. Shuffling picks a random subset each round.
        int numberMoneyAnim = (int)(dragViewList.size() * 0.4);
        if (dragViewList.size() > 0 && numberMoneyAnim < 1) {
            numberMoneyAnim = 1;
        }
        Collections.shuffle(dragViewList);
        for(int i = 0; i < numberMoneyAnim; i++) {
            DraggedObjectView element = dragViewList.get(i);
            // Each cell gets its own Animation, so each listener shows and hides its own money image.
            Animation upAnim = AnimationUtils.loadAnimation(this, R.anim.up_money_anim);
            dragViewList.get(i).getFlyMoneyImage().startAnimation(upAnim);
            // This pulse animation is one object shared by all cells.
            dragViewList.get(i).getImage().startAnimation(pulseLittleAnim);
            upAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    element.getFlyMoneyImage().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    element.getFlyMoneyImage().setVisibility(View.INVISIBLE);
                    upAnim.setAnimationListener(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private List<DraggedObjectView> getNotEmptyElements() {
        List<DraggedObjectView> resultList = new ArrayList<>();
        for (DraggedObjectView dragViewItem : draggedObjectViewList) {
            // Occupied means any type other than a pending box, the plus cell or empty.
            if (dragViewItem.getType() != null && !dragViewItem.getType().equals("-10")
                    && !dragViewItem.getType().equals("-5") && !dragViewItem.getType().equals("0")) {
                resultList.add(dragViewItem);
            }
        }
        return resultList;
    }

    // Buff is stored as "multiplier:startTimeMillis"
    private void updateBuffTime() {
        // If more than two hours have passed since the saved start, the buff is cleared to "0:0";
        // otherwise the remaining time is shown. A buff started 30 minutes ago leaves 5400000 ms,
        // shown as "1:30:0". A cleared "0:0" has start 0, so it takes the cleared branch again.
        String buf = elementDb.getBuff();
        String[] bufArray = buf.trim().split(":");
        String multiBuff = bufArray[0];
        long timeInMillis = Long.parseLong(bufArray[1]);
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        if (currentTimeInMillis - timeInMillis > TWO_HOURS_MS) {
            buffTimeLong = 0;
            buffTime.setVisibility(View.INVISIBLE);
            dbHelper.saveElementWithBuff("0:0");
        } else {
            buffTime.setVisibility(View.VISIBLE);
            buffTimeLong = timeInMillis + TWO_HOURS_MS - currentTimeInMillis;
            buffTime.setText(getStringTime(buffTimeLong));
        }
    }

    // Fills empty cells with pending boxes, one per 10 seconds spent away
    private void updateEmptyBlocks() {
        // A last time of 0 means nothing has been saved yet, so no boxes are placed.
        Long wentTime = Long.parseLong(elementDb.getLastTime());
        if (wentTime.intValue() != 0) {
            Long currentTime = Calendar.getInstance().getTimeInMillis();
            Long resultTimeWent = currentTime - wentTime;
            // One box per full 10 s away, capped by the number of free cells. Being away 95 s
            // gives 9, but with 4 empty cells only those 4 are filled, in board order.
            int numberElementsToBeActivate = (int)((resultTimeWent / 1000) / 10);
            List<DraggedObjectView> objectViews = getEmptyListView();
            int smallestBorder = Math.min(numberElementsToBeActivate, objectViews.size());
            for (int i = 0; i < smallestBorder; i++) {
                DraggedObjectView element = objectViews.get(i);
                element.setType("-10");
                element.getImage().setImageResource(ImageHelper.getImageResourceByType(element.getType()));
            }
        }
    }

    private List<DraggedObjectView> getEmptyListView() {
        List<DraggedObjectView> returnList = new ArrayList<>();
        for (DraggedObjectView objectView : draggedObjectViewList) {
            if (objectView.getType().equals("0")) {
                returnList.add(objectView);
            }
        }
        return returnList;
    }

    // Offline earnings; above MAX_OFFLINE_BALANCE the user is asked to watch an ad for the full amount
    private void calculateCurrentBalance() {
        // The saved buff start and last save time decide among three cases: the buff is still
        // active now, the buff ended during the absence, or there is no buff.
        Long wentTime = Long.parseLong(elementDb.getLastTime());
        String buf = elementDb.getBuff();
        String[] bufArray = buf.trim().split(":");
        String multiBuff = bufArray[0];
        long timeInMillis = Long.parseLong(bufArray[1]);
        long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
        Long wentScore = elementDb.getScore();
        // Nothing saved yet, so the balance starts at 0.
        if (wentTime.intValue() != 0) {
            if (timeInMillis != 0) {
                // The buff is still running now, so every second away is multiplied: 600 s at 40
                // coins/s with multiplier 2 gives 48000, which is under the cap and added
                // directly.
                if (currentTimeInMillis < timeInMillis + TWO_HOURS_MS) {
                    Long differenceTimeInSec = (currentTimeInMillis - wentTime) / 1000;
                    Long resultScore = coinsPerSec * differenceTimeInSec * currentMultiBuf;
                    if (resultScore > MAX_OFFLINE_BALANCE) {
                        scoreDialog = wentScore;
                        resultDialog = resultScore;
                        showResumeDialog(wentScore, resultScore);
                    } else {
                        currentBalance = wentScore + resultScore;
                    }
                } else {
                    // The buff ended while the app was away, so the absence is split at the buff
                    // end. Seconds from the last save to the buff end are multiplied, and seconds
                    // after it are not. Example: left at T, buff ended at T+1800 s, back at T+3600
                    // s, 40 coins/s, multiplier 2 gives 1800×40 + 1800×40×2 = 216000. A buff that
                    // ended while playing, before the last save, multiplies no second.
                    Long differenceTimeBuf = Math.max(0L, (timeInMillis + TWO_HOURS_MS - wentTime) / 1000);
                    Long differenceTime = (currentTimeInMillis - Math.max(wentTime, timeInMillis + TWO_HOURS_MS)) / 1000;
                    Long resultScore = coinsPerSec * differenceTime + coinsPerSec * differenceTimeBuf * currentMultiBuf;
                    // The expired buff is cleared in the save.
                    dbHelper.saveElementWithBuff("0:0");
                    if (resultScore > MAX_OFFLINE_BALANCE) {
                        scoreDialog = wentScore;
                        resultDialog = resultScore;
                        showResumeDialog(wentScore, resultScore);
                    } else {
                        currentBalance = wentScore + resultScore;
                    }
                }
            } else {
                // No buff: 600 s at 40 coins/s gives 24000.
                Long differenceTimeInSec = (currentTimeInMillis - wentTime) / 1000;
                Long resultScore = coinsPerSec * differenceTimeInSec;
                // Above the cap the resume dialog decides the amount.
                if (resultScore > MAX_OFFLINE_BALANCE) {
                    scoreDialog = wentScore;
                    resultDialog = resultScore;
                    showResumeDialog(wentScore, resultScore);
                } else {
                    currentBalance = wentScore + resultScore;
                }
            }
        } else {
            currentBalance = 0L;
        }
    }

    /**
     * Cancel gives the saved balance plus exactly MAX_OFFLINE_BALANCE. OK shows an ad, and the
     * "RESUME" branch then sets saved balance plus the full offline amount. Until then, or if the
     * dialog is dismissed, the balance is the saved one.
     */
    private void showResumeDialog(Long balance, Long price) {
        currentBalance = balance;
        AppCompatButton okButton = resumeDialog.findViewById(R.id.okButton);
        AppCompatButton cancelButton = resumeDialog.findViewById(R.id.cancelButton);
        TextView priceText = resumeDialog.findViewById(R.id.price);
        // The full offline amount is shown as what the ad would give.
        priceText.setText("" + price);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeOfReward = "RESUME";
                showReward(null, null, null);
                resumeDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, a saved 1000 with 500000 earned offline gives 351000.
                currentBalance = balance + MAX_OFFLINE_BALANCE;
                resumeDialog.dismiss();
            }
        });
        resumeDialog.show();
    }

    private void showBuyDogDialog() {
        // OK records "BD" and asks for an ad, after which the ad callbacks place an element in the
        // first empty cell. Cancel only closes.
        AppCompatButton okButton = buyDogDialog.findViewById(R.id.okButton);
        AppCompatButton cancelButton = buyDogDialog.findViewById(R.id.cancelButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeOfReward = "BD";
                showReward(null, null, null);
                buyDogDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyDogDialog.dismiss();
            }
        });
        buyDogDialog.show();
    }

    private void showNewBoxDialog(View view) {
        // OK records "NB". After the ad, the plus cell is unlocked as an empty cell and a new plus
        // cell is appended.
        AppCompatButton okButton = buyNewBoxDialog.findViewById(R.id.okButton);
        AppCompatButton cancelButton = buyNewBoxDialog.findViewById(R.id.cancelButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeOfReward = "NB";
                showReward(null, null, null);
                buyNewBoxDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNewBoxDialog.dismiss();
            }
        });

        buyNewBoxDialog.show();
    }

    // Prefers a rewarded video, falls back to an interstitial
    private void showReward(View v, Long price, Long balance) {
        // If neither ad is loaded, nothing is shown or granted, and the choice is dropped.
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            // The reward is granted later by the callback of whichever ad is shown, using
            // typeOfReward.
            Appodeal.show(this, Appodeal.REWARDED_VIDEO);
        } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(this, Appodeal.INTERSTITIAL);
        } else {
            typeOfReward = "";
        }
    }
}
