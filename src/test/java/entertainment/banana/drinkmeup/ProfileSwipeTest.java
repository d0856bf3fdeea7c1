/*
 * Checks the host's swipe screen, which deals cards for people looking in the party's city and
 * turns a swipe in into an invitation. The setup gives host a party p1 in austin with 25 guys', 0
 * girls' and 1 VIP invitations, and marks "done" as already invited. It then writes seven profiles
 * so that each filter can be seen, and only bob, carl and dana should become cards. Cards are read
 * and swiped through SwipeTestHelper, and each result is read back from the database.
 */
package entertainment.banana.drinkmeup;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.mindorks.placeholderview.SwipePlaceHolderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static entertainment.banana.drinkmeup.PregameTestHelper.db;
import static entertainment.banana.drinkmeup.PregameTestHelper.idle;
import static entertainment.banana.drinkmeup.PregameTestHelper.read;
import static entertainment.banana.drinkmeup.PregameTestHelper.started;
import static entertainment.banana.drinkmeup.PregameTestHelper.string;
import static entertainment.banana.drinkmeup.PregameTestHelper.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileSwipeTest {
    private static final long HOUR = 3600000;
    /**
     * Taken once so that the profile times and bob's picture path, which is built from his time,
     * agree.
     */
    private long now;

    @Before
    public void hostWithAParty() {
        PregameTestHelper.reset("host", "Hank");
        now = System.currentTimeMillis();
        db().child("users/host/party").setValue("p1");
        Map<String, Object> party = new HashMap<>();
        party.put("country", "usa");
        party.put("state", "texas");
        party.put("city", "austin");
        party.put("guys", 25);
        party.put("girls", 0);
        party.put("vips", 1);
        db().child("parties/p1").setValue(party);
        // A uid already under innvited should not be dealt again.
        db().child("parties/p1/innvited/done").setValue(true);
        // Bob and carl are men who started looking one and two hours ago, and dana is a woman.
        // Host is the signed-in user, done is already invited, old is thirteen hours old, and eve
        // is in dallas, so these four are expected to be left out.
        looking("austin", "bob", true, now - HOUR);
        looking("austin", "carl", true, now - 2 * HOUR);
        looking("austin", "dana", false, now);
        looking("austin", "host", true, now);
        looking("austin", "done", true, now);
        looking("austin", "old", true, now - 13 * HOUR);
        looking("dallas", "eve", false, now);
    }

    /**
     * The name is the upper-cased uid, so a card shows the name and age together, for example
     * "BOB, 21".
     */
    private static void looking(String city, String uid, boolean male, long time) {
        Map<String, Object> profile = new HashMap<>();
        profile.put("name", uid.toUpperCase());
        profile.put("description", "Hi from " + uid);
        profile.put("male", male);
        profile.put("time", time);
        profile.put("age", 21);
        db().child("partygoers/usa/texas/" + city + "/" + uid).setValue(profile);
    }

    private static String topName(SwipePlaceHolderView swipeView) {
        return SwipeTestHelper.topText(swipeView, R.id.profile_name_age_text_view);
    }

    @Test
    public void showsWhoLooksInThePartysCityAndInvitesBySwipingIn() throws Exception {
        // The path joins bob's looking time and uid, the form the screen loads pictures from.
        PregameTestHelper.putPicture("users/" + (now - HOUR) + "bob.jpg");

        ProfileSwipeActivity activity = Robolectric.buildActivity(ProfileSwipeActivity.class).setup().visible().get();
        idle();
        SwipePlaceHolderView swipeView = (SwipePlaceHolderView) activity.findViewById(R.id.swipeView);
        // There are three cards, bob, carl and dana, once host, done, old and eve have been
        // filtered out.
        assertEquals(3, swipeView.getChildCount());
        assertEquals("BOB, 21", topName(swipeView));
        assertEquals("Hi from bob", SwipeTestHelper.topText(swipeView, R.id.profile_description_text_view));

        // The picture comes from Storage through the app's Glide loader
        ImageView picture = (ImageView) SwipeTestHelper.topCard(swipeView).findViewById(R.id.profile_picture_view);
        Drawable placeholder = picture.getDrawable();
        // This polls up to 250 times at 20 ms intervals, about five seconds, while Glide decodes
        // on its own threads.
        Drawable loaded = PregameTestHelper.loaded(picture);
        assertNotSame(placeholder, loaded);
        assertTrue(loaded instanceof BitmapDrawable);

        // A positive distance swipes in, which writes invitation "I" to bob and sets his innvited
        // flag, and because bob is male the guys' count drops from 25 to 24.
        SwipeTestHelper.swipe(swipeView, 200);
        assertEquals("I", read("users/bob/invitations/p1"));
        assertEquals(true, read("parties/p1/innvited/bob"));
        assertEquals(24L, read("parties/p1/guys"));
        assertEquals("CARL, 21", topName(swipeView));

        // Swiping out skips
        SwipeTestHelper.swipe(swipeView, -200);
        // Swiping out writes nothing for carl and moves on to dana.
        assertNull(read("users/carl"));
        assertEquals("DANA, 21", topName(swipeView));

        activity.onBackPressed();
        assertEquals(PregameFinder.class.getName(), started(activity));
    }

    @Test
    public void vipInvitationsAndEmptyCountsAreRefused() {
        ProfileSwipeActivity activity = Robolectric.buildActivity(ProfileSwipeActivity.class).setup().visible().get();
        idle();
        SwipePlaceHolderView swipeView = (SwipePlaceHolderView) activity.findViewById(R.id.swipeView);

        ((CheckBox) SwipeTestHelper.topCard(swipeView).findViewById(R.id.profile_vip_box)).setChecked(true);
        // With VIP checked, bob's invitation is "V" and the VIP count drops from 1 to 0, while the
        // guys' count stays at 25.
        SwipeTestHelper.swipe(swipeView, 200);
        assertEquals("V", read("users/bob/invitations/p1"));
        assertEquals(0L, read("parties/p1/vips"));
        assertEquals(25L, read("parties/p1/guys"));

        ((CheckBox) SwipeTestHelper.topCard(swipeView).findViewById(R.id.profile_vip_box)).setChecked(true);
        // A second VIP invitation, for carl, finds none left: it shows a toast and writes nothing,
        // yet the deck still moves on to dana.
        SwipeTestHelper.swipe(swipeView, 200);
        assertEquals(string(R.string.no_invitations_left), toast());
        assertNull(read("users/carl"));

        // No girls' invitations left
        SwipeTestHelper.swipe(swipeView, 200);
        // Dana is a woman and the party has no girls' invitations, so the swipe is refused without
        // writing an invitation or an innvited flag.
        assertEquals(string(R.string.no_invitations_left), toast());
        assertNull(read("users/dana"));
        assertNull(read("parties/p1/innvited/dana"));
    }
}
