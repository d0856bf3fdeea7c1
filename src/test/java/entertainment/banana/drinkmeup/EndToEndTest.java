/*
 * Drives both users through the app's activities in one process, switching the signed-in user
 * between steps. Each screen is built from the intent the previous one started. Every step reads
 * and writes the shared in-memory backend, so later steps see what earlier ones stored.
 */
package entertainment.banana.drinkmeup;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static entertainment.banana.drinkmeup.PregameTestHelper.choosePicture;
import static entertainment.banana.drinkmeup.PregameTestHelper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two people in one process: B looks for a party, A hosts one and invites B, B accepts, and they chat.
 */
@RunWith(RobolectricTestRunner.class)
public class EndToEndTest {

    /**
     * Switches which user the app's Firebase calls see as signed in.
     */
    private static void as(String uid, String name) {
        FirebaseAuth.getInstance().setCurrentUser(new FirebaseUser(uid, name));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Starts, as the phone would, the activity that the given one asked for. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Settles pending work first so the start has been recorded, then checks that it targets
        // the expected activity and builds that activity from the same intent.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    private static String lastText(ChatActivity chat) {
        // The last item in the adapter's list, i.e. the newest message shown.
        return chat.adapter.list.get(chat.adapter.list.size() - 1).getMessage();
    }

    @Test
    public void aHostInvitesSomeoneWhoAcceptsAndTheyChat() {
        PregameTestHelper.reset("b", "Bea");
        CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class).setup().visible().get();
        idle();
        ((CheckBox) profile.findViewById(R.id.female_box)).setChecked(true);
        // Bea's profile: female, city Austin, a picture; no age is typed, yet the card later reads
        // 21.
        type(profile, R.id.city_edit_text, "Austin");
        choosePicture(profile, R.id.profile_image_view);
        profile.findViewById(R.id.create_profile_button).performClick();
        next(profile, PregameFinder.class);

        as("a", "Al");
        CreatePartyActivity party = Robolectric.buildActivity(CreatePartyActivity.class).setup().visible().get();
        idle();
        party.findViewById(R.id.set_time_button).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The party city is typed in lower case, yet the swipe stack still finds Bea, who entered
        // Austin.
        type(party, R.id.party_city_edit_text, "austin");
        type(party, R.id.party_address_edit_text, "1 Main St");
        choosePicture(party, R.id.party_image_view);
        party.findViewById(R.id.create_party_button).performClick();
        ProfileSwipeActivity invite = next(party, ProfileSwipeActivity.class);
        SwipePlaceHolderView swipeView = (SwipePlaceHolderView) invite.findViewById(R.id.swipeView);
        // Exactly one card, Bea's; Al's own entry would be filtered out.
        assertEquals(1, swipeView.getChildCount());
        assertEquals("Bea, 21", SwipeTestHelper.topText(swipeView, R.id.profile_name_age_text_view));
        // A swipe of 200 counts as a swipe in, inviting Bea as a plain guest since the VIP box is
        // unchecked.
        SwipeTestHelper.swipe(swipeView, 200);

        as("b", "Bea");
        EventsListActivity bParties = Robolectric.buildActivity(EventsListActivity.class).setup().visible().get();
        idle();
        // Bea accepts from the first card of her parties list.
        EventsListTest.card(bParties, 0).findViewById(R.id.invitation_accept_button).performClick();
        idle();

        as("a", "Al");
        EventsListActivity aParties = Robolectric.buildActivity(EventsListActivity.class).setup().visible().get();
        idle();
        String info = ((TextView) aParties.findViewById(R.id.my_party_text_view)).getText().toString();
        // The host's info ends with the accepted count, now 1.
        assertTrue(info, info.endsWith(" 1"));
        aParties.findViewById(R.id.view_my_chat_button).performClick();
        ChatActivity aChat = next(aParties, ChatActivity.class);
        ChatAndPushTest.send(aChat, "Hi all");

        as("b", "Bea");
        EventsListTest.card(bParties, 0).findViewById(R.id.chat_button).performClick();
        ChatActivity bChat = next(bParties, ChatActivity.class);
        // Bea's newly opened chat already holds Al's message.
        assertEquals("Hi all", lastText(bChat));
        ChatAndPushTest.send(bChat, "Hi Al");
        // Al's chat, opened earlier, shows Bea's reply without reopening, so it follows new
        // messages live.
        assertEquals("Hi Al", lastText(aChat));
        // Bea's message, second in the list, is marked accepted because she accepted before
        // writing it.
        assertTrue(bChat.adapter.list.get(1).isAccepted());
    }
}
