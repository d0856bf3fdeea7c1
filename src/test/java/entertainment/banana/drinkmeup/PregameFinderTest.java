/*
 * Exercises the Pregame Finder home screen against the Firebase database, Storage, messaging and
 * auth, reset before each test with user u1 signed in. The screen follows the user's party,
 * looking timestamp and invitations, and uses them to route its three buttons and to relabel the
 * create button. Tests write those values under users/u1, then idle so the listeners deliver them.
 * The screen also clears out a looking entry that has grown too old, and handles signing out and
 * deleting the account, both of which return to the menu.
 */
package entertainment.banana.drinkmeup;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static entertainment.banana.drinkmeup.PregameTestHelper.db;
import static entertainment.banana.drinkmeup.PregameTestHelper.idle;
import static entertainment.banana.drinkmeup.PregameTestHelper.read;
import static entertainment.banana.drinkmeup.PregameTestHelper.started;
import static entertainment.banana.drinkmeup.PregameTestHelper.stored;
import static entertainment.banana.drinkmeup.PregameTestHelper.string;
import static entertainment.banana.drinkmeup.PregameTestHelper.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PregameFinderTest {
    /**
     * One hour in milliseconds, the unit System.currentTimeMillis uses, so ages are written as now
     * minus a multiple of it.
     */
    private static final long HOUR = 3600000;

    @Before
    public void signIn() {
        PregameTestHelper.reset("u1", "Ann");
    }

    private static PregameFinder home() {
        return Robolectric.buildActivity(PregameFinder.class).setup().get();
    }

    /**
     * Returns the class name of the activity the click started, or null if it started none.
     */
    private static String click(PregameFinder home, int id) {
        home.findViewById(id).performClick();
        return started(home);
    }

    @Test
    public void homeStoresTheTokenAndRoutesItsButtonsByTheFlags() {
        ActivityController<PregameFinder> controller = Robolectric.buildActivity(PregameFinder.class);
        // Pausing the main looper keeps posted tasks from running, so right after create() the
        // screen has no data yet and a click on My parties only shows the loading toast.
        shadowOf(android.os.Looper.getMainLooper()).pause();
        PregameFinder home = controller.get();
        controller.create();
        home.findViewById(R.id.my_parties_button).performClick();
        assertEquals(string(R.string.loading), toast());
        controller.start().resume().visible();
        idle();
        // Once the tasks run, the device's messaging token is expected at users/u1/key.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("users/u1/key"));

        // With no party and no looking value, create opens CreatePartyActivity, find opens
        // CreateProfileActivity, and My parties starts nothing and shows a toast.
        assertEquals(CreatePartyActivity.class.getName(), click(home, R.id.create_party_button));
        assertEquals(CreateProfileActivity.class.getName(), click(home, R.id.find_party_button));
        assertNull(click(home, R.id.my_parties_button));
        assertEquals(string(R.string.no_parties_yet), toast());

        // Giving the user a party and a current looking time changes every route: create is
        // relabelled and opens the swipe screen, My parties opens the events list, and find is
        // refused because the user is already looking.
        db().child("users/u1/party").setValue("p1");
        db().child("users/u1/looking").setValue(System.currentTimeMillis());
        idle();
        assertEquals(string(R.string.invite_people), ((Button) home.findViewById(R.id.create_party_button)).getText().toString());
        assertEquals(ProfileSwipeActivity.class.getName(), click(home, R.id.create_party_button));
        assertEquals(EventsListActivity.class.getName(), click(home, R.id.my_parties_button));
        assertNull(click(home, R.id.find_party_button));
        assertEquals(string(R.string.already_looking), toast());

        // Back leaves for the main menu instead of simply finishing.
        home.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(home));
    }

    @Test
    public void aLiveInvitationOpensMyParties() {
        // A looking time one hour old still counts as live, and an invitation is enough for My
        // parties to open the events list while create keeps its normal label.
        db().child("users/u1/looking").setValue(System.currentTimeMillis() - HOUR);
        db().child("users/u1/invitations/p1").setValue("I");
        PregameFinder home = home();
        idle();
        assertEquals(EventsListActivity.class.getName(), click(home, R.id.my_parties_button));
        assertEquals(string(R.string.create_party), ((Button) home.findViewById(R.id.create_party_button)).getText().toString());
        assertNull(click(home, R.id.find_party_button));
        assertEquals(string(R.string.already_looking), toast());
    }

    @Test
    public void anExpiredLookingIsCleanedUp() {
        // At thirteen hours old the looking entry counts as expired. On load the screen is
        // expected to delete the picture, the topic subscription of each invited party, the
        // invitations and the looking value.
        long looking = System.currentTimeMillis() - 13 * HOUR;
        db().child("users/u1/looking").setValue(looking);
        db().child("users/u1/invitations/p1").setValue("IA");
        FirebaseMessaging.getInstance().subscribeToTopic("p1");
        // The picture path joins the looking timestamp and the uid, as in users/<time>u1.jpg.
        FirebaseStorage.getInstance().getReference().child("users/" + looking + "u1.jpg").putBytes(new byte[]{1, 2});
        ActivityController<PregameFinder> controller = Robolectric.buildActivity(PregameFinder.class).setup();
        PregameFinder home = controller.get();
        idle();
        assertFalse(stored("users/" + looking + "u1.jpg"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("p1"));
        assertNull(read("users/u1/invitations"));
        assertNull(read("users/u1/looking"));
        assertEquals(CreateProfileActivity.class.getName(), click(home, R.id.find_party_button));
        assertNull(click(home, R.id.my_parties_button));

        // Once closed, the home no longer follows the user
        controller.pause().stop().destroy();
        // Writing the old value back after destroy leaves it in place, which shows that the
        // screen's listener was removed when it closed.
        db().child("users/u1/looking").setValue(looking);
        idle();
        assertEquals(looking, read("users/u1/looking"));
    }

    @Test
    public void signOutAndDeleteAccountGoBackToTheMenu() {
        PregameFinder home = home();
        // Signing out clears the current user and returns to the menu.
        assertEquals(MainActivity.class.getName(), click(home, R.id.sign_out_button));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        PregameTestHelper.reset("u1", "Ann");
        home = home();
        home.findViewById(R.id.delete_account_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the account and the user stays signed in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("u1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        home.findViewById(R.id.delete_account_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), started(home));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // A failed delete asks to sign in again
        PregameTestHelper.reset("u1", "Ann");
        home = home();
        home.findViewById(R.id.delete_account_button).performClick();
        // Signing out between opening the dialog and confirming makes the delete fail, and the
        // screen then shows an error toast and starts AuthUI sign-in for a result.
        FirebaseAuth.getInstance().signOut();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.error), toast());
        assertEquals(AuthUI.ACTION_SIGN_IN, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
