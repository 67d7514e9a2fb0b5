/*
 * Runs a dog-breed picture quiz. Each round shows one breed image and puts the matching name plus
 * three other names on four shuffled answer buttons. A tap opens a result dialog, and dismissing
 * it advances to the next breed. breedNames is shuffled once per activity creation, and
 * currentNumberOfQuestion indexes into it, starting from a value read from shared preferences and
 * wrapping to 0 after the last breed. init builds the lists, maps and dialog before setListeners
 * attaches handlers to them. Appodeal banner, interstitial and rewarded video ads are initialized
 * on creation and shown on some back navigations and at fixed question indices.
 */
package com.norrefen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class VictorinaGameActivity extends AppCompatActivity {
    private List<AppCompatButton> buttons;
    /**
     * Shuffled once in initBreedNames. Its order defines the quiz sequence, and
     * currentNumberOfQuestion is an index into it.
     */
    private List<String> breedNames;
    /**
     * Maps each breed name to its drawable. The correct answer is looked up here for both the quiz
     * image and the dialog image, so every entry of breedNames needs a key here.
     */
    private Map<String, Integer> breedNameImage;

    private ImageView back;
    private TextView scoreLabel;
    private ImageView dogImage;
    private AppCompatButton answerButton1;
    private AppCompatButton answerButton2;
    private AppCompatButton answerButton3;
    private AppCompatButton answerButton4;
    /**
     * Rebuilt each round by initButtonBredMap, so a tap is judged against the name currently on
     * that button, not against the button's position.
     */
    private Map<AppCompatButton, String> buttonBreedName;


    /**
     * Created once in init and reused every round. Its dismiss listener drives progression to the
     * next question.
     */
    public Dialog victorinaDialog;
    /**
     * Index into breedNames with valid range 0..breedNames.size()-1. next() wraps it to 0 past the
     * end.
     */
    private int currentNumberOfQuestion = 0;

    private TextView questionLabel;

    /**
     * Boxed so it can be rendered with toString. Kept only in memory, starting at 0 each time the
     * activity is created.
     */
    private Integer score = 0;

    private List<String> dialogResultPhrasesList;

    /**
     * The value under this key is read as a decimal string, not an int, hence getString plus
     * parseInt in init.
     */
    private static final String CURRENT_QUESTION = "CURRENT_QUESTION";
    private SharedPreferences prefs;
    private List<String> questionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_victorina_game);
        // Must be assigned before init(), which reads the stored question index from it.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        init();
        // Runs after init because it attaches a dismiss listener to victorinaDialog, which init
        // creates.
        setListeners();
        initAppodeal();
    }

    /**
     * Each ad type gets its own Appodeal.initialize call. The banner is bound to R.id.adView and
     * shown once its initialization reports finished, whatever the errors list holds. Interstitial
     * callbacks are registered immediately, while rewarded video callbacks are registered only
     * inside that type's completion callback. All their bodies are empty, so ad events change
     * nothing in the quiz.
     */
    private void initAppodeal() {
        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {
                Appodeal.setBannerViewId(R.id.adView);
                Appodeal.show(VictorinaGameActivity.this, Appodeal.BANNER_VIEW);
            }
        });

        Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.INTERSTITIAL, new ApdInitializationCallback() {
            @Override
            public void onInitializationFinished(List<ApdInitializationError> errors) {

            }
        });
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean isPrecache) {

            }

            @Override
            public void onInterstitialFailedToLoad() {

            }

            @Override
            public void onInterstitialShown() {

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
            public void onInitializationFinished(List<ApdInitializationError> errors) {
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
                    public void onRewardedVideoShowFailed() {

                    }

                    @Override
                    public void onRewardedVideoFinished(double amount, String name) {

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
                });
            }
        });

    }

    @Override
    public void onBackPressed() {
        // nextInt(100) yields 0..99, so only 88..99 pass: a 12 in 100 chance of trying an ad.
        // Rewarded video is preferred, interstitial is the fallback, and if neither is loaded
        // nothing is shown.
        int randomInt = new Random().nextInt(100);
        if (randomInt > 87) {
            if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                Appodeal.show(this, Appodeal.REWARDED_VIDEO);
            } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                Appodeal.show(this, Appodeal.INTERSTITIAL);
            }
        }
        // Opens MainActivity in place of the default back handling. CLEAR_TOP finishes this
        // activity above it.
        Intent intent = new Intent(VictorinaGameActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Looks up views, then reads the question index before building anything that uses it. The
     * stored string must parse as an int (otherwise NumberFormatException) and be below the breed
     * count of 40, or the get calls in initButtonBredMap and initCurrentImage throw. Because
     * breedNames is reshuffled afterwards, the stored index selects a position, not a particular
     * breed.
     */
    private void init() {
        back = findViewById(R.id.back);
        dogImage = findViewById(R.id.dogImage);
        scoreLabel = findViewById(R.id.scoreValue);
        questionLabel = findViewById(R.id.questionLabel);
        answerButton1 = findViewById(R.id.answer1);
        answerButton2 = findViewById(R.id.answer2);
        answerButton3 = findViewById(R.id.answer3);
        answerButton4 = findViewById(R.id.answer4);
        // buttons holds the same four views so they can be shuffled, while the answerButtonN
        // fields keep fixed references for the click listeners.
        buttons = new ArrayList<>();
        buttons.add(answerButton1);
        buttons.add(answerButton2);
        buttons.add(answerButton3);
        buttons.add(answerButton4);
        String question = prefs.getString(CURRENT_QUESTION, "0");
        currentNumberOfQuestion = Integer.parseInt(question);

        // Order matters here. breedNames must exist before the button map and image are chosen,
        // the image map before initCurrentImage looks up a drawable, and questionList before
        // nextQuestionLabel shuffles it.
        initBreedNames();
        initBreedNameImageMap();
        initButtonBredMap();
        initCurrentImage();
        initQuestionList();
        nextQuestionLabel();
        victorinaDialog = new Dialog(this);
        victorinaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        victorinaDialog.setContentView(R.layout.victorina_yes_layout);
        // A transparent window background leaves only the custom layout's own shapes visible
        // around the dialog content.
        victorinaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initDialogResultPhrasesList();
    }

    /**
     * Four result phrases. showDialog picks one per answer by shuffling the list and taking index
     * 0.
     */
    private void initDialogResultPhrasesList() {
        dialogResultPhrasesList = new ArrayList<>();
        dialogResultPhrasesList.add(getString(R.string.drp1));
        dialogResultPhrasesList.add(getString(R.string.drp2));
        dialogResultPhrasesList.add(getString(R.string.drp3));
        dialogResultPhrasesList.add(getString(R.string.drp4));
    }

    /**
     * Picks a random prompt by shuffling all six and taking the first, so the same prompt can
     * repeat on consecutive rounds.
     */
    private void nextQuestionLabel() {
        Collections.shuffle(questionList);
        questionLabel.setText(questionList.get(0));
    }

    private void initQuestionList() {
        questionList = new ArrayList<>();
        questionList.add(getString(R.string.ql1));
        questionList.add(getString(R.string.ql2));
        questionList.add(getString(R.string.ql3));
        questionList.add(getString(R.string.ql4));
        questionList.add(getString(R.string.ql5));
        questionList.add(getString(R.string.ql6));
    }

    private void initCurrentImage() {
        // The image id is auto-unboxed for setImageResource, so a name missing from breedNameImage
        // would throw NullPointerException. Both collections are built from the same bv1..bv40
        // strings, which keeps them aligned.
        String breedName = breedNames.get(currentNumberOfQuestion);
        Integer imageId = breedNameImage.get(breedName);
        dogImage.setImageResource(imageId);
    }

    /**
     * Shuffling the buttons puts the correct answer on a random one of the four. The wrong answers
     * come from breedNames minus the correct one, so breed names must be distinct, or a duplicate
     * could appear as both right and wrong. The loop reads otherBreedNames indices 1..3, so at least
     * five breed names are needed.
     */
    private void initButtonBredMap() {
        // A fresh map each round, so entries for the previous round's names never linger.
        buttonBreedName = new HashMap<>();
        Collections.shuffle(buttons);
        String correctAnswer = breedNames.get(currentNumberOfQuestion);
        List<String> otherBreedNames = new ArrayList<>(breedNames);
        // remove(Object) drops only the first equal string. With 40 distinct names,
        // otherBreedNames keeps 39 entries, and after shuffling any three of them are equally
        // likely.
        otherBreedNames.remove(correctAnswer);
        Collections.shuffle(otherBreedNames);
        buttons.get(0).setText(correctAnswer);
        buttonBreedName.put(buttons.get(0), correctAnswer);
        for (int i = 1; i < buttons.size(); i++) {
            buttons.get(i).setText(otherBreedNames.get(i));
            buttonBreedName.put(buttons.get(i), otherBreedNames.get(i));
        }
    }

    /**
     * Keys are the localized strings, so a lookup succeeds only with the exact text getString
     * gives for the same resource, which is what breedNames holds. If two resources resolved to
     * equal text, the later put would replace the earlier drawable.
     */
    private void initBreedNameImageMap() {
        breedNameImage = new HashMap<>();
        breedNameImage.put(getString(R.string.bv1), R.drawable.v_av);
        breedNameImage.put(getString(R.string.bv2), R.drawable.v_akita);
        breedNameImage.put(getString(R.string.bv3), R.drawable.v_am);
        breedNameImage.put(getString(R.string.bv4), R.drawable.v_haund);
        breedNameImage.put(getString(R.string.bv5), R.drawable.v_zen);
        breedNameImage.put(getString(R.string.bv6), R.drawable.v_bigl);
        breedNameImage.put(getString(R.string.bv7), R.drawable.v_korgi);
        breedNameImage.put(getString(R.string.bv8), R.drawable.v_ovch);
        breedNameImage.put(getString(R.string.bv9), R.drawable.v_bishop);
        breedNameImage.put(getString(R.string.bv10), R.drawable.v_dolmatin);
        breedNameImage.put(getString(R.string.bv11), R.drawable.v_doberman);
        breedNameImage.put(getString(R.string.bv12), R.drawable.v_laika);
        breedNameImage.put(getString(R.string.bv13), R.drawable.v_retr);
        breedNameImage.put(getString(R.string.bv14), R.drawable.v_volkodav);
        breedNameImage.put(getString(R.string.bv15), R.drawable.v_mastif);
        breedNameImage.put(getString(R.string.bv16), R.drawable.v_iork);
        breedNameImage.put(getString(R.string.bv17), R.drawable.v_kane_korso);
        breedNameImage.put(getString(R.string.bv18), R.drawable.comodor_i);
        breedNameImage.put(getString(R.string.bv19), R.drawable.labrador_i);
        breedNameImage.put(getString(R.string.bv20), R.drawable.leonberger_i);
        breedNameImage.put(getString(R.string.bv21), R.drawable.bolonka_i);
        breedNameImage.put(getString(R.string.bv22), R.drawable.mops_i);
        breedNameImage.put(getString(R.string.bv23), R.drawable.bokser_i);
        breedNameImage.put(getString(R.string.bv24), R.drawable.dog_i);
        breedNameImage.put(getString(R.string.bv25), R.drawable.new_i);
        breedNameImage.put(getString(R.string.bv26), R.drawable.shpic_i);
        breedNameImage.put(getString(R.string.bv27), R.drawable.pudel_i);
        breedNameImage.put(getString(R.string.bv28), R.drawable.rizen_i);
        breedNameImage.put(getString(R.string.bv29), R.drawable.rotv_i);
        breedNameImage.put(getString(R.string.bv30), R.drawable.borzaia_i);
        breedNameImage.put(getString(R.string.bv31), R.drawable.toi_i);
        breedNameImage.put(getString(R.string.bv32), R.drawable.samoed_i);
        breedNameImage.put(getString(R.string.bv33), R.drawable.senbernar_i);
        breedNameImage.put(getString(R.string.bv34), R.drawable.taksa_i);
        breedNameImage.put(getString(R.string.bv35), R.drawable.uippet_i);
        breedNameImage.put(getString(R.string.bv36), R.drawable.hovavart_i);
        breedNameImage.put(getString(R.string.bv37), R.drawable.cverg_i);
        breedNameImage.put(getString(R.string.bv38), R.drawable.chau_i);
        breedNameImage.put(getString(R.string.bv39), R.drawable.sharp_i);
        breedNameImage.put(getString(R.string.bv40), R.drawable.erdel_i);


    }

    private void initBreedNames() {
        breedNames = new ArrayList<>();
        breedNames.add(getString(R.string.bv1));
        breedNames.add(getString(R.string.bv2));
        breedNames.add(getString(R.string.bv3));
        breedNames.add(getString(R.string.bv4));
        breedNames.add(getString(R.string.bv5));
        breedNames.add(getString(R.string.bv6));
        breedNames.add(getString(R.string.bv7));
        breedNames.add(getString(R.string.bv8));
        breedNames.add(getString(R.string.bv9));
        breedNames.add(getString(R.string.bv10));
        breedNames.add(getString(R.string.bv11));
        breedNames.add(getString(R.string.bv12));
        breedNames.add(getString(R.string.bv13));
        breedNames.add(getString(R.string.bv14));
        breedNames.add(getString(R.string.bv15));
        breedNames.add(getString(R.string.bv16));
        breedNames.add(getString(R.string.bv17));
        breedNames.add(getString(R.string.bv18));
        breedNames.add(getString(R.string.bv19));
        breedNames.add(getString(R.string.bv20));
        breedNames.add(getString(R.string.bv21));
        breedNames.add(getString(R.string.bv22));
        breedNames.add(getString(R.string.bv23));
        breedNames.add(getString(R.string.bv24));
        breedNames.add(getString(R.string.bv25));
        breedNames.add(getString(R.string.bv26));
        breedNames.add(getString(R.string.bv27));
        breedNames.add(getString(R.string.bv28));
        breedNames.add(getString(R.string.bv29));
        breedNames.add(getString(R.string.bv30));
        breedNames.add(getString(R.string.bv31));
        breedNames.add(getString(R.string.bv32));
        breedNames.add(getString(R.string.bv33));
        breedNames.add(getString(R.string.bv34));
        breedNames.add(getString(R.string.bv35));
        breedNames.add(getString(R.string.bv36));
        breedNames.add(getString(R.string.bv37));
        breedNames.add(getString(R.string.bv38));
        breedNames.add(getString(R.string.bv39));
        breedNames.add(getString(R.string.bv40));
        // Shuffled once per onCreate, so each launch walks the 40 breeds in a new order. next()
        // never reshuffles, so a full cycle shows every breed once before wrapping.
        Collections.shuffle(breedNames);
    }

    private void setListeners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as onBackPressed but with > 86, so 87..99 pass: a 13 in 100 chance
                // of trying an ad before returning to MainActivity.
                int randomInt = new Random().nextInt(100);
                if (randomInt > 86) {
                    if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                        Appodeal.show(VictorinaGameActivity.this, Appodeal.REWARDED_VIDEO);
                    } else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                        Appodeal.show(VictorinaGameActivity.this, Appodeal.INTERSTITIAL);
                    }
                }
                Intent intent = new Intent(VictorinaGameActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // Each handler passes its own fixed field, and buttonBreedName resolves which name that
        // view shows this round.
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAnswerButton(answerButton1);
            }
        });

        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAnswerButton(answerButton2);
            }
        });
        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAnswerButton(answerButton3);
            }
        });
        answerButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedAnswerButton(answerButton4);
            }
        });
        // Cancelling a Dialog also dismisses it. This therefore fires whether the player taps
        // next, taps the image or backs out of the dialog, so every answer advances exactly one
        // question.
        victorinaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                next();
            }
        });

    }

    private void clickedAnswerButton(AppCompatButton answerButton) {
        showDialog(answerButton);
    }

    /**
     * Fills the shared dialog for the current round and shows it. The image always shows the
     * correct breed, even after a wrong answer. The score rises by one only when the tapped
     * button's mapped name equals the correct name, and scoreLabel is updated in the same step.
     * The winImage and nextButton listeners are replaced on each call, so they do not stack.
     */
    private void showDialog(AppCompatButton answerButton) {
        String correctAnswer = breedNames.get(currentNumberOfQuestion);
        ImageView winImage = victorinaDialog.findViewById(R.id.winImage);
        TextView questionDialogLabel = victorinaDialog.findViewById(R.id.questionDialogLabel);
        TextView answerDialogLabel = victorinaDialog.findViewById(R.id.answerDialogLabel);
        TextView nextButton = victorinaDialog.findViewById(R.id.nextButton);
        // The animation is loaded and restarted on every display, so the next button pulses again
        // each round.
        Animation animation = AnimationUtils.loadAnimation(VictorinaGameActivity.this, R.anim.pulse_slow);
        nextButton.startAnimation(animation);
        winImage.setImageResource(breedNameImage.get(correctAnswer));
        if (buttonBreedName.get(answerButton).equals(correctAnswer)) {
            score = score + 1;
            scoreLabel.setText(score.toString());
            questionDialogLabel.setText(R.string.yes_v);
        } else {
            questionDialogLabel.setText(R.string.error_v);
        }
        Collections.shuffle(dialogResultPhrasesList);
        // The phrase is placed directly before the breed name with no separator added, so any
        // spacing has to come from the string resource.
        answerDialogLabel.setText(dialogResultPhrasesList.get(0) + correctAnswer);
        winImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                victorinaDialog.dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                victorinaDialog.dismiss();
            }
        });

        victorinaDialog.show();
    }

    /**
     * Advances and wraps: with 40 breeds, index 39 becomes 40, which resets to 0. It then rebuilds
     * buttons, image and prompt in the same order as init. An interstitial is triggered when the
     * new index is 10 or the last index, 39.
     */
    private void next() {
        currentNumberOfQuestion = currentNumberOfQuestion + 1;
        if (currentNumberOfQuestion >= breedNames.size()) {
            currentNumberOfQuestion = 0;
        }
        initButtonBredMap();
        initCurrentImage();
        nextQuestionLabel();
        if (currentNumberOfQuestion == 10 || currentNumberOfQuestion == (breedNames.size() - 1)) {
            showInterAds();
        }
    }

    /**
     * Shows an interstitial only if one is already loaded; otherwise the round continues with no
     * ad.
     */
    private void showInterAds() {
        if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(this, Appodeal.INTERSTITIAL);
        }
    }

    /**
     * Same loaded check as showInterAds but for rewarded video, with no fallback to another ad
     * type.
     */
    private void showVideoAd() {
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(this, Appodeal.REWARDED_VIDEO);
        }
    }
}
