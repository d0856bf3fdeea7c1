/*
 * Robolectric tests for EventsListActivity, which lists the signed-in user's own party and the
 * invitations they hold. Each test seeds parties and invitation states in the in-memory backend
 * and opens the list. It then checks the cards, what the buttons write and the removal of old
 * parties. Tests start from reset with guest Gus unless they switch user.
 */
package entertainment.banana.drinkmeup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static entertainment.banana.drinkmeup.PregameTestHelper.db;
import static entertainment.banana.drinkmeup.PregameTestHelper.idle;
import static entertainment.banana.drinkmeup.PregameTestHelper.party;
import static entertainment.banana.drinkmeup.PregameTestHelper.read;
import static entertainment.banana.drinkmeup.PregameTestHelper.started;
import static entertainment.banana.drinkmeup.PregameTestHelper.stored;
import static entertainment.banana.drinkmeup.PregameTestHelper.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsListTest {
    /**
     * One hour in milliseconds; party times are set relative to now in multiples of it.
     */
    private static final long HOUR = 3600000;

    @Before
    public void guest() {
        PregameTestHelper.reset("guest", "Gus");
    }

    /**
     * Builds the list through resume and idles before returning, so the assertions see the loaded
     * views.
     */
    static EventsListActivity myParties() {
        EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class).setup().visible().get();
        idle();
        return activity;
    }

    static View card(EventsListActivity activity, int position) {
        return PregameTestHelper.item(activity.recyclerView, position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theHostSeesTheOwnPartyAndItsChat() {
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("host", "Hank"));
        EventsListActivity activity = myParties();
        // With nothing stored under users/host/party, the no-party text shows.
        assertEquals(View.VISIBLE, activity.noPartyTextView.getVisibility());

        // The party helper stores p1, hosted by Hank, an hour ahead; the assertions below show it
        // also stores Austin, 1 Main St and the description Bring ice.
        party("p1", "host", "Hank", System.currentTimeMillis() + HOUR);
        db().child("parties/p1/accepted").setValue(2);
        db().child("users/host/party").setValue("p1");
        activity = myParties();
        assertEquals(View.VISIBLE, activity.myPartyCardView.getVisibility());
        String info = activity.myPartyTextView.getText().toString();
        assertTrue(info, info.startsWith("In Austin 1 Main St " + string(R.string.at)));
        // The info ends with the accepted count, here the 2 written above.
        assertTrue(info, info.endsWith(string(R.string.accepted_invitations) + 2));
        activity.myChatButton.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("p1", chat.getStringExtra("partyid"));
        // The host opens its own chat in state O, with the same info text as the card.
        assertEquals("O", chat.getStringExtra("state"));
        assertEquals(info, chat.getStringExtra("partyinfo"));

        activity.onBackPressed();
        // Back opens PregameFinder.
        assertEquals(PregameFinder.class.getName(), started(activity));
    }

    @Test
    public void anInvitationIsAcceptedMutedAndReported() throws Exception {
        party("p1", "host", "Hank", System.currentTimeMillis() + HOUR);
        db().child("users/guest/invitations/p1").setValue("I");
        PregameTestHelper.putPicture("locations/p1.jpg");
        EventsListActivity activity = myParties();
        View card = card(activity, 0);
        ImageView picture = (ImageView) card.findViewById(R.id.party_picture_view);
        // Captured before the load, so the assertion can tell the placeholder from the bitmap
        // fetched from locations/p1.jpg through the StorageReference loader.
        Drawable placeholder = picture.getDrawable();
        Drawable loaded = PregameTestHelper.loaded(picture);
        assertNotSame(placeholder, loaded);
        assertTrue(loaded instanceof BitmapDrawable);
        assertTrue(text(card, R.id.under_image_text_view).endsWith("Host: Hank"));
        assertEquals("Bring ice", text(card, R.id.party_description_text_view));
        // Before accepting, the address is replaced by a notice.
        assertEquals(string(R.string.address_not_showing), text(card, R.id.address_text_view));
        assertEquals(View.GONE, card.findViewById(R.id.vip_text_view).getVisibility());

        card.findViewById(R.id.invitation_accept_button).performClick();
        idle();
        assertEquals("1 Main St", text(card, R.id.address_text_view));
        assertEquals("IA", read("users/guest/invitations/p1"));
        assertEquals(1L, read("parties/p1/accepted"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("p1"));
        // The first accept asks for a rating, and never again
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The asked flag in the DATA preferences is what keeps the rating prompt from coming back.
        assertTrue(activity.getSharedPreferences("DATA", Activity.MODE_PRIVATE).getBoolean("asked", false));

        View bell = card.findViewById(R.id.invitation_notification_button);
        assertEquals(View.VISIBLE, bell.getVisibility());
        // The bell mutes: IA becomes IOA and the topic is dropped; a second tap restores both.
        bell.performClick();
        assertEquals("IOA", read("users/guest/invitations/p1"));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("p1"));
        bell.performClick();
        assertEquals("IA", read("users/guest/invitations/p1"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("p1"));

        card.findViewById(R.id.flag_party_button).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.report_edit_text)).setText("Fake party");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Stored under the host's uid, then the reporter's, as with the chat report.
        Map<?, ?> complaints = (Map<?, ?>) read("complaints/host/guest");
        assertEquals("Fake party", complaints.values().iterator().next());
    }

    @Test
    public void aCardReusedForAnotherInvitationShowsThatOne() {
        party("p1", "host", "Hank", System.currentTimeMillis() + HOUR);
        party("p2", "host", "Hank", System.currentTimeMillis() + HOUR);
        db().child("users/guest/invitations/p1").setValue("IA");
        db().child("users/guest/invitations/p2").setValue("I");
        EventsListActivity activity = myParties();
        // One holder is bound to both positions in turn, as recycling would do; the second bind
        // must undo what the first set for the accepted invitation.
        EventsListActivity.PartyViewHolder holder = activity.adapter.onCreateViewHolder(activity.recyclerView, 0);
        activity.adapter.onBindViewHolder(holder, 0);
        activity.adapter.onBindViewHolder(holder, 1);
        // The holder ends on the unaccepted invitation, so accept shows and the bell is hidden.
        assertEquals(View.VISIBLE, holder.acceptButton.getVisibility());
        assertEquals(View.GONE, holder.notificationButton.getVisibility());
    }

    @Test
    public void aVipInvitationShowsTheBadge() {
        party("p1", "host", "Hank", System.currentTimeMillis() + HOUR);
        db().child("users/guest/invitations/p1").setValue("VA");
        View card = card(myParties(), 0);
        // VA shows the badge and the address and hides accept, since VA is already accepted.
        assertEquals(View.VISIBLE, card.findViewById(R.id.vip_text_view).getVisibility());
        assertEquals("1 Main St", text(card, R.id.address_text_view));
        assertEquals(View.GONE, card.findViewById(R.id.invitation_accept_button).getVisibility());
    }

    @Test
    public void partiesThreeHoursPastArePurged() {
        // Both parties started four hours ago.
        long past = System.currentTimeMillis() - 4 * HOUR;
        // p1 is the guest's own party and p2 one they accepted, so the test covers both ways a
        // party can be purged.
        party("p1", "guest", "Gus", past);
        party("p2", "host", "Hank", past);
        db().child("users/guest/party").setValue("p1");
        db().child("users/guest/invitations/p2").setValue("IA");
        for (String id : new String[]{"p1", "p2"}) {
            db().child("messages/" + id + "/1").setValue("hi");
            FirebaseMessaging.getInstance().subscribeToTopic(id);
            FirebaseStorage.getInstance().getReference().child("locations/" + id + ".jpg").putBytes(new byte[]{1});
        }
        // Opening the list is enough to run the purge.
        myParties();
        for (String id : new String[]{"p1", "p2"}) {
            assertNull(read("parties/" + id));
            assertNull(read("messages/" + id));
            assertFalse(stored("locations/" + id + ".jpg"));
            assertFalse(FirebaseMessaging.getInstance().getTopics().contains(id));
        }
        // With its party and its only invitation removed, the guest's user node has nothing left
        // and reads as null.
        assertNull(read("users/guest"));
    }

    @Test
    public void nobodySignedInSignsInFirst() {
        FirebaseAuth.getInstance().signOut();
        party("p1", "host", "Hank", System.currentTimeMillis() + HOUR);
        db().child("users/guest/invitations/p1").setValue("I");
        EventsListActivity activity = myParties();
        // When signed out, the list starts the sign-in flow for a result first.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.getAction());
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser("guest", "Gus"));
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        // The list loads the guest's invitation only after a successful result.
        assertEquals("Bring ice", text(card(activity, 0), R.id.party_description_text_view));
    }
}
