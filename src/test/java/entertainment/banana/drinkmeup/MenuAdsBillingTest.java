/*
 * Drives the main menu through its ad, billing and sign-in paths under Robolectric: an
 * interstitial before each game, a rewarded video that removes ads, subscription purchases checked
 * against the signed-in user, and sign-in before Pregame Finder. MainActivity.adFree is static,
 * test purchases are held in IabHelper, and the current user is held in FirebaseAuth. All three
 * outlive a single activity, so they are reset around every test. Purchase queries, broadcasts and
 * ad reloads are delivered through the main looper, so tests call idle() before checking their
 * effects.
 */
package entertainment.banana.drinkmeup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import entertainment.banana.drinkmeup.util.IabHelper;
import entertainment.banana.drinkmeup.util.Purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuAdsBillingTest {

    /**
     * Running reset both before and after each test keeps a failing test from leaving adFree set,
     * purchases queued or a user signed in for the next one.
     */
    @Before
    @After
    public void reset() {
        MainActivity.adFree = false;
        IabHelper.clearTestPurchases();
        FirebaseAuth.getInstance().signOut();
    }

    private static MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    /**
     * Runs every task queued on the main looper so that posted callbacks have finished before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void playShowsTheInterstitialAndTheGameStartsWhenItCloses() {
        MainActivity menu = menu();
        // The interstitial is expected to be loaded as soon as setup ends, without idling.
        assertTrue(menu.mInterstitialAd.isLoaded());
        menu.findViewById(R.id.panda_play).performClick();
        // The click shows the ad, which then no longer reads as loaded, and the game activity is
        // expected once the ad has closed, all within the click.
        assertFalse(menu.mInterstitialAd.isLoaded());
        assertEquals(PandaActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adFreePlayStartsTheGameAtOnce() {
        MainActivity.adFree = true;
        MainActivity menu = menu();
        // Because adFree is set before the menu is created, the interstitial is never made, and
        // the card that offers the video is hidden.
        assertNull(menu.mInterstitialAd);
        assertEquals(View.GONE, menu.addFreeCardView.getVisibility());
        menu.findViewById(R.id.horse_race_play).performClick();
        assertEquals(HorseRaceActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardedVideoMakesTheAppAdFreeAndLoadsTheNext() {
        MainActivity menu = menu();
        menu.findViewById(R.id.ad_free_play).performClick();
        // A single click plays the video and grants the reward at once, which the toast and the
        // static flag both show.
        assertEquals(string(R.string.ad_reward), toast());
        assertTrue(MainActivity.adFree);
        assertEquals(View.GONE, menu.addFreeCardView.getVisibility());

        // Closing the video asked for the next one, which hasn't loaded yet
        menu.findViewById(R.id.ad_free_play).performClick();
        // A second click before idling finds no video loaded and only shows a toast; idling then
        // lets the reload that started when the video closed finish.
        assertEquals(string(R.string.ad_didnt_load), toast());
        idle();
        assertTrue(menu.mRewardedVideoAd.isLoaded());
    }

    @Test
    public void unpaidUntilAPurchaseWithTheUsersPayloadIsUpdated() {
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "Ann"));
        // The payload "someoneelsekk" does not belong to the signed-in user u1, so this purchase
        // alone leaves the ads on.
        IabHelper.addTestPurchase(new Purchase("monthsub", "someoneelsekk"));
        MainActivity menu = menu();
        idle();
        assertFalse(MainActivity.adFree);
        assertEquals(View.VISIBLE, menu.addFreeCardView.getVisibility());

        // This purchase is added after the menu has queried purchases, so it is only seen once the
        // billing update broadcast makes the menu query again.
        IabHelper.addTestPurchase(new Purchase("yearsub", "u1kk"));
        menu.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertTrue(MainActivity.adFree);
        assertEquals(View.GONE, menu.addFreeCardView.getVisibility());
    }

    @Test
    public void withNobodySignedInAnyPayloadIsAccepted() {
        // With nobody signed in, the payload is not matched against a user, so any purchase makes
        // the app ad-free.
        IabHelper.addTestPurchase(new Purchase("monthsub", "anykk"));
        menu();
        idle();
        assertTrue(MainActivity.adFree);
    }

    @Test
    public void pregameFinderSignsInFirst() {
        MainActivity menu = menu();
        menu.findViewById(R.id.pregame_finder_play).performClick();
        // Without a user, the click starts AuthUI sign-in for a result; clearing the queue stops
        // this intent from being read as a later started activity.
        Intent signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).clearNextStartedActivities();
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.getAction());
        assertEquals("facebook.com", signIn.getStringArrayListExtra(AuthUI.EXTRA_PROVIDERS).get(0));

        // A cancelled sign-in only shows a toast and starts nothing.
        shadowOf(menu).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.sign_in_failed), toast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        menu.findViewById(R.id.pregame_finder_play).performClick();
        signIn = shadowOf(menu).getNextStartedActivityForResult().intent;
        shadowOf(menu).clearNextStartedActivities();
        // The user must be set before the OK result is delivered, because the result handler is
        // expected to find a signed-in user before it opens Pregame Finder.
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("u1", "Ann"));
        shadowOf(menu).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertEquals(PregameFinder.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Signed in: straight to Pregame Finder
        idle();
        // While the user stays signed in, the click skips AuthUI and opens Pregame Finder
        // directly.
        menu.findViewById(R.id.pregame_finder_play).performClick();
        assertEquals(PregameFinder.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
