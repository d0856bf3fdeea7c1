/*
 * Runs the home screen of a set of party games, where each game card has a play button and a
 * learn-more link, and a play tap may first show a full-screen ad. onCreate starts billing setup,
 * which registers a purchase-update receiver and queries inventory. A valid monthly or yearly
 * subscription, or a watched rewarded video, sets the shared static adFree flag and hides the
 * ad-free card. The tapped game is stored in whichGame before any interstitial shows, and
 * startGameActivity reads it either at once or when the ad closes. The pregame entry needs a
 * Firebase user and goes through a Facebook sign-in flow whose result returns to onActivityResult.
 */
package entertainment.banana.drinkmeup;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import entertainment.banana.drinkmeup.util.IabBroadcastReceiver;
import entertainment.banana.drinkmeup.util.IabHelper;
import entertainment.banana.drinkmeup.util.IabResult;
import entertainment.banana.drinkmeup.util.Inventory;
import entertainment.banana.drinkmeup.util.Purchase;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own rewarded-video listener and as the billing broadcast listener, so the
 * IabBroadcastReceiver built during setup calls back into receivedBroadcast here.
 */
public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener,
        IabBroadcastReceiver.IabBroadcastListener{

    Button videoPlay, neverEverPlay, pyramidPlay, ringFirePlay, drinkDarePlay, horseRacePlay, pandaPlay,
        pregamePlay;

    /**
     * Each of these links opens LearnMoreActivity with a key naming its game, and videoMore does
     * the same for the ad-free offer.
     */
    TextView videoMore, neverEverMore, pyramidMore, ringFireMore, drinkDareMore, horseRaceMore, pandaMore,
        pregameMore;

    CardView addFreeCardView;

    LinearLayout linearLayout;

    /**
     * Static, so MobileAds is initialized once per process even when the activity is destroyed and
     * created again.
     */
    static boolean hasInitializedAdmob = false;
    /**
     * Static and never set back to false here: once a subscription is found or a reward is earned,
     * every later instance in the same process skips ad loading and interstitials.
     */
    static boolean adFree = false;

    /**
     * Either SKU alone is enough to turn ads off; the inventory listener checks both.
     */
    private static final String SKU_MONTHLY_SUB = "monthsub";
    private static final String SKU_YEARLY_SUB = "yearsub";

    private IabHelper mHelper;
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    private IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Ties the sign-in launch in signInPregame to the check in onActivityResult; any value works
     * as long as both places use this constant.
     */
    private static final int RC_SIGN_IN = 123;

    RewardedVideoAd mRewardedVideoAd;

    InterstitialAd mInterstitialAd;

    /**
     * Only startGameActivity compares these ids, so the values need only be distinct; whichGame
     * starts at 0, which matches no case, so startGameActivity does nothing before a play button
     * is tapped.
     */
    final int NEVER_EVER=1, DRINK_DARE=2, HORSE_RACE=3, PANDA=4, PYRAMID=5, RING_FIRE=6, PREGAME=7;
    int whichGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkPJqHrgnLoJwfNfVuac2l90cNN1Rke54GgB027P1o16/iT39QHMbpF87DL6TGecT/1lIpvj2wDlJOww9fKA0NKdmLDHiLSerlymCEosSrLn4JDQ66Ab5E+gdnzvxt2ggjrRfxntw+aS8RTZX68FaQegNZ2z1Z8ej5Mw1BlAbdfufeoCM6AUKVnkHG0g870oXf6k1tfmAgoiaTmQHzGBwy8Xpk9cKkKVfDgUeqtcjWaxxLi1ZIdKU6TTWChPjZ8WyeOsXZUvRVlxiDlonvRiytvxjjxG7SgwkLbJ1DT0r8aC8lNzYruqHfArXocXhYsc6u+Q7AgJAKl2DpDcuVQ71RQIDAQAB";

        mHelper = new IabHelper(this, base64EncodedPublicKey);

        mHelper.enableDebugLogging(false);

        // Built once and reused for both the first query after setup and every later purchase
        // broadcast.
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Is it a failure?
                if (result.isFailure()) {
                    // A failed query leaves adFree as it was, so ads stay on.
                    return;
                }

                Purchase monthlyPurchase = inv.getPurchase(SKU_MONTHLY_SUB);
                Purchase yearlyPurchase = inv.getPurchase(SKU_YEARLY_SUB);
                // A subscription counts only if it exists and its payload passes
                // verifyDeveloperPayload; for example, a yearly purchase with a matching payload
                // is enough even when no monthly purchase exists.
                boolean hasPurchase =
                        (monthlyPurchase != null && verifyDeveloperPayload(monthlyPurchase)) ||
                                (yearlyPurchase != null && verifyDeveloperPayload(yearlyPurchase));
                if (hasPurchase){
                    adFree = true;
                    addFreeCardView.setVisibility(View.GONE);
                }
            }
        };

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On failure no receiver is registered, so mBroadcastReceiver stays null and
                // onDestroy skips unregistering it.
                if (!result.isSuccess()){
                    return;
                }


                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases,
                // then query the current inventory.
                mBroadcastReceiver = new IabBroadcastReceiver(MainActivity.this);
                // Listens for the Play Store's purchases-updated broadcast for as long as the
                // activity lives; onDestroy unregisters it.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                try {
                    // If a query is already running, this request is dropped by the empty catch;
                    // the running query reports through the same listener anyway.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                }
            }
        });

        if(!hasInitializedAdmob){
            hasInitializedAdmob = true;
            MobileAds.initialize(this, getString(R.string.admob_app_id));
        }

        // Checked once per onCreate, before the async inventory query can finish, so it reflects
        // only what an earlier instance already set. When true, neither ad object is created and
        // both stay null, which is why the lifecycle methods null-check mRewardedVideoAd and the
        // play handlers test adFree before touching mInterstitialAd.
        if(!adFree) {

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
                @Override
                public void onAdOpened() {
                }
                @Override
                public void onAdLeftApplication() {
                }
                @Override
                public void onAdClosed() {
                    // When an interstitial was shown, closing it is the only path into the game,
                    // so whichGame must already hold the tapped game.
                    startGameActivity();
                }
            });


            // Use an activity context to get the rewarded video instance.
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            // This activity receives the callbacks, so onRewarded and the reload in
            // onRewardedVideoAdClosed run here.
            mRewardedVideoAd.setRewardedVideoAdListener(this);
            loadRewardedVideoAd();
        }

        videoPlay = (Button) findViewById(R.id.ad_free_play);
        videoMore = (TextView) findViewById(R.id.ad_free_more);

        neverEverPlay = (Button) findViewById(R.id.never_have_i_ever_play);
        neverEverMore = (TextView) findViewById(R.id.never_have_i_ever_more);

        pyramidPlay = (Button) findViewById(R.id.pyramid_play);
        pyramidMore = (TextView) findViewById(R.id.pyramid_more);

        ringFirePlay = (Button) findViewById(R.id.ring_of_fire_play);
        ringFireMore = (TextView) findViewById(R.id.ring_of_fire_more);

        drinkDarePlay = (Button) findViewById(R.id.drink_or_dare_play);
        drinkDareMore = (TextView) findViewById(R.id.drink_or_dare_more);

        horseRacePlay = (Button) findViewById(R.id.horse_race_play);
        horseRaceMore = (TextView) findViewById(R.id.horse_race_more);

        pandaPlay = (Button) findViewById(R.id.panda_play);
        pandaMore = (TextView) findViewById(R.id.panda_more);

        pregamePlay = (Button) findViewById(R.id.pregame_finder_play);
        pregameMore = (TextView) findViewById(R.id.pregame_finder_more);

        addFreeCardView = (CardView) findViewById(R.id.add_free_card_view);

        linearLayout = (LinearLayout) findViewById(R.id.main_linear_layout);

        // Hides the ad-free offer when an earlier instance already found a subscription or granted
        // a reward.
        if(adFree) {
            addFreeCardView.setVisibility(View.GONE);
        }

        // Each learn-more handler differs only in the learnMoreExtra value it passes.
        pregameMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "pregame");
                startActivity(intent);
            }
        });

        videoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "video");
                startActivity(intent);
            }
        });

        neverEverMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "neverEver");
                startActivity(intent);
            }
        });

        pyramidMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "pyramid");
                startActivity(intent);
            }
        });

        ringFireMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "ringFire");
                startActivity(intent);
            }
        });

        drinkDareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "drinkDare");
                startActivity(intent);
            }
        });

        horseRaceMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "horseRace");
                startActivity(intent);
            }
        });

        pandaMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), LearnMoreActivity.class);
                intent.putExtra("learnMoreExtra", "panda");
                startActivity(intent);
            }
        });

        pregamePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before showing the ad because onAdClosed calls startGameActivity later. With
                // adFree true the && stops before mInterstitialAd is touched, so a null ad is
                // never reached; an ad that has not loaded yet also lets the game start at once.
                whichGame=PREGAME;
                if(!adFree && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                else{
                    startGameActivity();
                }

            }
        });

        videoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reward itself arrives through onRewarded; an unloaded video only shows a
                // toast and grants nothing.
                if (mRewardedVideoAd.isLoaded()){
                    mRewardedVideoAd.show();
                }
                else{
                    Toast.makeText(MainActivity.this, R.string.ad_didnt_load, Toast.LENGTH_SHORT).show();
                }
            }
        });

        neverEverPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the pregame button: remember the game, then show the ad or start
                // at once.
                whichGame=NEVER_EVER;
                if(!adFree && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                else{
                    startGameActivity();
                }
            }
        });

        pyramidPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichGame=PYRAMID;
                if(!adFree && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                else{
                    startGameActivity();
                }
            }
        });

        ringFirePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichGame=RING_FIRE;
                if(!adFree && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                else{
                    startGameActivity();
                }
            }
        });

        drinkDarePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichGame=DRINK_DARE;
                if(!adFree && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                else{
                    startGameActivity();
                }
            }
        });

        horseRacePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the other play buttons.
                whichGame=HORSE_RACE;
                if(!adFree && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                else{
                    startGameActivity();
                }
            }
        });
        pandaPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichGame=PANDA;
                if(!adFree && mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                else{
                    startGameActivity();
                }
            }
        });
    }

    /**
     * Called from onCreate and after each close, so a fresh video is requested whenever the
     * previous one has been used.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_id),
                new AdRequest.Builder().build());

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Toast.makeText(MainActivity.this, R.string.ad_reward, Toast.LENGTH_SHORT).show();
        // Lasts for the rest of the process because the flag is static, so later play taps skip
        // the interstitial.
        adFree = true;
        addFreeCardView.setVisibility(View.GONE);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloads so the next tap on the video button has an ad ready.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onResume() {
        // mRewardedVideoAd is null when onCreate saw adFree already true, so it is resumed only if
        // it was created.
        if(mRewardedVideoAd != null) {
            mRewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if(mRewardedVideoAd != null) {
            mRewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
        catch (IabHelper.IabAsyncInProgressException e){
        }
    }

    // The payload must be the signed-in user's id followed by "kk"; without a user it is accepted.
    private boolean verifyDeveloperPayload(Purchase p) {
        boolean result;
        String payload = p.getDeveloperPayload();
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser mCurrentUser = mAuth.getCurrentUser();

        if(mCurrentUser != null) {
            String userId = mCurrentUser.getUid();
            // For a user id of abc the payload must be exactly abckk; any other value makes the
            // purchase not count.
            String s = userId + "kk";

            if (!payload.equals(s)) {
                result = false;
            } else {
                result = true;
            }
        }
        else{
            result = true;
        }


        return result;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered only if setup succeeded and registered it. Setting mHelper
        // to null makes setup and inventory callbacks that arrive later return early through their
        // null checks.
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }
        if(mRewardedVideoAd != null) {
            mRewardedVideoAd.destroy(this);
        }
    }


    /**
     * Dispatches on the game stored by the last play tap; it is called straight from a play
     * handler or from onAdClosed after an interstitial.
     */
    public void startGameActivity(){

        switch(whichGame){
            case PREGAME:
                // Pregame needs a signed-in user, so it goes through the sign-in check instead of
                // starting its activity directly.
                signInPregame();
                break;
            case NEVER_EVER:
                Intent intent = new Intent(getBaseContext(), NeverEverActivity.class);
                startActivity(intent);
                break;
            case DRINK_DARE:
                Intent intent1 = new Intent(getBaseContext(), DrinkDareActivity.class);
                startActivity(intent1);
                break;
            case HORSE_RACE:
                Intent intent2 = new Intent(getBaseContext(), HorseRaceActivity.class);
                startActivity(intent2);
                break;
            case PANDA:
                Intent intent3 = new Intent(getBaseContext(), PandaActivity.class);
                startActivity(intent3);
                break;
            case PYRAMID:
                Intent intent4 = new Intent(getBaseContext(), PyramidActivity.class);
                startActivity(intent4);
                break;
            case RING_FIRE:
                Intent intent5 = new Intent(getBaseContext(), RingFireActivity.class);
                startActivity(intent5);
                break;

        }

    }

    /**
     * A user who is already signed in goes straight to PregameFinder; otherwise the FirebaseUI
     * sign-in screen opens and the outcome arrives in onActivityResult under RC_SIGN_IN.
     */
    public void signInPregame(){
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            Intent intent = new Intent(getBaseContext(), PregameFinder.class);
            startActivity(intent);
        }
        else {
            // Facebook is the only provider offered on the sign-in screen.
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.FacebookBuilder().build());
            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .build(),
                    RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data);

            // Any result other than RESULT_OK, including the user backing out, shows the failure
            // toast and does not open PregameFinder.
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                Intent intent = new Intent(getBaseContext(), PregameFinder.class);
                startActivity(intent);
            } else {
                Toast.makeText(getBaseContext(), R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
