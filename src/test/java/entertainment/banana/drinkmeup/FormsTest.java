/*
 * Drives the party and profile forms the way a user would (typing into fields, picking spinner
 * entries, answering the time picker and the "type it" dialogs, choosing a picture) and then
 * checks either the values read back at the expected paths or the error shown for the field that
 * was left wrong. Each test starts from the state that reset sets up for user "u1" named "Ann".
 * The helpers find views in a window's view tree and fill them in. select, typeInDialog and the
 * form builders call idle before returning, so the work their clicks or selections queue has run
 * before the next assertion.
 */
package entertainment.banana.drinkmeup;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import entertainment.banana.drinkmeup.util.IabHelper;
import entertainment.banana.drinkmeup.util.Purchase;

import static entertainment.banana.drinkmeup.PregameTestHelper.choosePicture;
import static entertainment.banana.drinkmeup.PregameTestHelper.idle;
import static entertainment.banana.drinkmeup.PregameTestHelper.read;
import static entertainment.banana.drinkmeup.PregameTestHelper.started;
import static entertainment.banana.drinkmeup.PregameTestHelper.stored;
import static entertainment.banana.drinkmeup.PregameTestHelper.string;
import static entertainment.banana.drinkmeup.PregameTestHelper.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Runs before each test, so each starts signed in as "u1"/"Ann". The assertions on "name" and
     * "uid" and every path such as users/u1/party depend on these two values.
     */
    @Before
    public void signIn() {
        PregameTestHelper.reset("u1", "Ann");
    }

    /** Picks from the list as a user does: one selection event, on the next layout. */
    private static void select(View activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position, false);
        // Without idling, the spinner's listener may not yet have updated the form when the caller
        // goes on to assert or click create.
        idle();
    }

    private static void type(View activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The newest open "type it" dialog with this title. */
    private static AlertDialog dialog(int title) {
        // Walks the shown dialogs newest first, so when several dialogs with the same title have
        // been shown, the most recent one that is still showing wins. Dismissed ones are skipped
        // through isShowing. If none matches, the AssertionError fails the test and names the
        // title text.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), TextView.class, string(title)) != null) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog " + string(title));
    }

    /** Types a name into the "type it" dialog and confirms it. */
    private static void typeInDialog(int title, String text) {
        AlertDialog dialog = dialog(title);
        // Passing null as the text matches any EditText, so the first one found depth-first in the
        // dialog's tree receives the name.
        find(dialog.getWindow().getDecorView(), EditText.class, null).setText(text);
        // Clicking the positive button is what confirms the name. A dismissed dialog, as used in
        // the field checks, leaves the choice unmade.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search. It returns the view itself if it is an instance of type and either text
     * is null or its shown text equals text exactly, otherwise the first match among the children
     * in child order, otherwise null. For example, find(decor, TextView.class, "State") returns
     * the first TextView in the tree that shows exactly "State".
     */
    private static <T extends TextView> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CreatePartyActivity partyForm() {
        // setup takes the activity through its start-up lifecycle, and visible attaches its window
        // so that views can be laid out and clicked.
        CreatePartyActivity form = Robolectric.buildActivity(CreatePartyActivity.class).setup().visible().get();
        idle();
        return form;
    }

    private static void setTime(CreatePartyActivity form) {
        form.findViewById(R.id.set_time_button).performClick();
        // The cast assumes the time button's click made a TimePickerDialog the latest shown
        // dialog. 22:30 is set and confirmed, which is why the first test finds "30" in the shown
        // time.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(22, 30);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void createPartyWritesThePartyAndOpensInvitePeople() {
        CreatePartyActivity form = partyForm();
        View root = form.getWindow().getDecorView();
        setTime(form);
        TextView shownTime = (TextView) form.findViewById(R.id.show_time_text);
        assertTrue(shownTime.getText().toString().contains("30"));
        // State position 6 is expected to map to "texas", as countriesAndStatesMapToTheirKeys also
        // checks for the profile form. The country spinner keeps its default, which maps to "usa".
        select(root, R.id.party_state_spinner, 6);
        type(root, R.id.party_city_edit_text, "Austin");
        type(root, R.id.party_address_edit_text, "1 Main St");
        type(root, R.id.party_description_edit_text, "Bring ice");
        choosePicture(form, R.id.party_image_view);
        form.findViewById(R.id.create_party_button).performClick();
        idle();

        // The party's id is stored under the user. The same id then keys the party record, the
        // messaging topic and the picture's storage path.
        String id = (String) read("users/u1/party");
        assertNotNull(id);
        Map<?, ?> party = (Map<?, ?>) read("parties/" + id);
        // Country, state and city are expected in lower case ("Austin" becomes "austin"), while
        // address and description keep the case they were typed in.
        assertEquals("usa", party.get("country"));
        assertEquals("texas", party.get("state"));
        assertEquals("austin", party.get("city"));
        assertEquals("1 Main St", party.get("address"));
        assertEquals("Bring ice", party.get("description"));
        // Without a subscription the host gets 25 guys, 25 girls and 1 VIP. The next test covers
        // the subscribed case.
        assertEquals(25L, party.get("guys"));
        assertEquals(25L, party.get("girls"));
        assertEquals(1L, party.get("vips"));
        assertEquals("Ann", party.get("name"));
        assertEquals("u1", party.get("uid"));
        assertEquals(0L, party.get("accepted"));
        // 22:30 must turn into a moment after now, so the stored time is greater than the current
        // clock.
        assertTrue((Long) party.get("time") > System.currentTimeMillis());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(id));
        assertTrue(stored("locations/" + id + ".jpg"));
        assertEquals(ProfileSwipeActivity.class.getName(), started(form));
    }

    @Test
    public void aSubscribedHostGetsUnlimitedInvitations() {
        // The purchase is added before the form is built, so the form sees it when it starts. Guys
        // and girls then become Long.MAX_VALUE and VIPs 10.
        IabHelper.addTestPurchase(new Purchase("monthsub", "u1kk"));
        CreatePartyActivity form = partyForm();
        View root = form.getWindow().getDecorView();
        setTime(form);
        type(root, R.id.party_city_edit_text, "Austin");
        type(root, R.id.party_address_edit_text, "1 Main St");
        choosePicture(form, R.id.party_image_view);
        form.findViewById(R.id.create_party_button).performClick();
        idle();
        Map<?, ?> party = (Map<?, ?>) read("parties/" + read("users/u1/party"));
        assertEquals(Long.MAX_VALUE, party.get("guys"));
        assertEquals(Long.MAX_VALUE, party.get("girls"));
        assertEquals(10L, party.get("vips"));
    }

    @Test
    public void createPartyChecksEachField() {
        // Each block breaks one field, clicks create and checks the message, then restores the
        // field so that the next block starts from an otherwise valid form.
        CreatePartyActivity form = partyForm();
        View root = form.getWindow().getDecorView();
        View create = form.findViewById(R.id.create_party_button);

        // Nothing but the time missing
        type(root, R.id.party_city_edit_text, "Austin");
        type(root, R.id.party_address_edit_text, "1 Main St");
        choosePicture(form, R.id.party_image_view);
        create.performClick();
        // The missing time is reported as the error of the time text view, not as a toast.
        assertEquals(string(R.string.set_time), ((TextView) form.findViewById(R.id.show_time_text)).getError().toString());
        setTime(form);

        // A two-letter address is rejected with an error on the address field. Likewise a
        // one-letter city at the next block.
        type(root, R.id.party_address_edit_text, "ab");
        create.performClick();
        assertEquals(string(R.string.address_error), ((EditText) form.findViewById(R.id.party_address_edit_text)).getError().toString());
        type(root, R.id.party_address_edit_text, "1 Main St");

        type(root, R.id.party_city_edit_text, "A");
        create.performClick();
        assertEquals(string(R.string.city_error), ((EditText) form.findViewById(R.id.party_city_edit_text)).getError().toString());
        type(root, R.id.party_city_edit_text, "Austin");

        // "Other" state picked but no name typed
        select(root, R.id.party_state_spinner, 7);
        // State position 7 opens the state dialog. Dismissing it without confirming leaves no
        // state, so create shows spinner_error as a toast and nothing is written under parties or
        // users/u1/party.
        dialog(R.string.state).dismiss();
        create.performClick();
        assertEquals(string(R.string.spinner_error), toast());
        assertNull(read("parties"));
        assertNull(read("users/u1/party"));

        // A country without a state list asks for the state at once
        select(root, R.id.party_country_spinner, 5);
        // The toast shows the country key and the typed state, lower-cased and joined by ", ".
        typeInDialog(R.string.state, "Ontario");
        assertEquals("canada, ontario", toast());
        type(root, R.id.party_city_edit_text, "St. Louis");
        create.performClick();
        // "St. Louis" passes the length check but is refused with characters_error, and still
        // nothing is written.
        assertEquals(string(R.string.characters_error), toast());
        assertNull(read("parties"));
        // Going back to country 0 brings back the state list, and the city is set valid again
        // before the final create.
        select(root, R.id.party_country_spinner, 0);
        type(root, R.id.party_city_edit_text, "Austin");

        select(root, R.id.party_state_spinner, 7);
        // A typed state is stored lower-cased, so "Ohio" ends up as "ohio" in the party record.
        typeInDialog(R.string.state, "Ohio");
        assertEquals("usa, ohio", toast());
        create.performClick();
        idle();
        assertEquals("ohio", ((Map<?, ?>) read("parties/" + read("users/u1/party"))).get("state"));
    }

    @Test
    public void createPartyNeedsAPicture() {
        CreatePartyActivity form = partyForm();
        View root = form.getWindow().getDecorView();
        setTime(form);
        type(root, R.id.party_city_edit_text, "Austin");
        type(root, R.id.party_address_edit_text, "1 Main St");
        form.findViewById(R.id.create_party_button).performClick();
        // Without a picture the party form shows the same create_profile_not_done toast as the
        // profile form, and writes no party.
        assertEquals(string(R.string.create_profile_not_done), toast());
        assertNull(read("parties"));
    }

    @Test
    public void countriesAndStatesMapToTheirKeys() {
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class).setup().visible().get();
        idle();
        View root = form.getWindow().getDecorView();
        // The default selections map to "usa" and "georgia". Country 1 then state 1 give "germany"
        // and "berlin", while state 2 asks for a typed name.
        assertEquals("usa", form.getCountry());
        assertEquals("georgia", form.getState());
        select(root, R.id.state_spinner, 6);
        assertEquals("texas", form.getState());
        select(root, R.id.country_spinner, 1);
        select(root, R.id.state_spinner, 1);
        assertEquals("germany", form.getCountry());
        assertEquals("berlin", form.getState());
        select(root, R.id.state_spinner, 2);
        typeInDialog(R.string.state, "Bayern");
        assertEquals("bayern", form.getState());
        // Country 3 maps to "rest" with no dialog. Country 14 maps to "australia" and asks for the
        // state at once. Country 15 asks for the country name and then for the state.
        select(root, R.id.country_spinner, 3);
        assertEquals("rest", form.getCountry());
        select(root, R.id.country_spinner, 14);
        assertEquals("australia", form.getCountry());
        typeInDialog(R.string.state, "Victoria");
        assertEquals("victoria", form.getState());
        select(root, R.id.country_spinner, 15);
        typeInDialog(R.string.country, "Peru");
        assertEquals("peru", toast());
        typeInDialog(R.string.state, "Lima");
        assertEquals("peru, lima", toast());
        assertEquals("peru", form.getCountry());
        assertEquals("lima", form.getState());
    }

    private static CreateProfileActivity profileForm() {
        CreateProfileActivity form = Robolectric.buildActivity(CreateProfileActivity.class).setup().visible().get();
        idle();
        return form;
    }

    @Test
    public void createProfileWritesTheProfileAndGoesHome() {
        CreateProfileActivity form = profileForm();
        View root = form.getWindow().getDecorView();
        ((CheckBox) form.findViewById(R.id.female_box)).setChecked(true);
        ((NumberPicker) form.findViewById(R.id.age_number_picker)).setValue(24);
        select(root, R.id.state_spinner, 6);
        type(root, R.id.city_edit_text, "Austin");
        type(root, R.id.description_edit_text, "Up for anything");
        choosePicture(form, R.id.profile_image_view);
        form.findViewById(R.id.create_profile_button).performClick();
        idle();

        // users/u1/looking holds a Long that is reused as the profile's "time" and in the picture
        // path, e.g. "users/" + looking + "u1.jpg".
        Long looking = (Long) read("users/u1/looking");
        assertNotNull(looking);
        // The profile path is built from the lower-cased country, state and city keys, followed by
        // the uid.
        Map<?, ?> profile = (Map<?, ?>) read("partygoers/usa/texas/austin/u1");
        assertEquals("Ann", profile.get("name"));
        assertEquals("Up for anything", profile.get("description"));
        // Ticking only the female box stores male as false. Age 24 from the picker is stored as
        // 24L.
        assertEquals(false, profile.get("male"));
        assertEquals(looking, profile.get("time"));
        assertEquals(24L, profile.get("age"));
        assertTrue(stored("users/" + looking + "u1.jpg"));
        assertEquals(PregameFinder.class.getName(), started(form));
    }

    @Test
    public void createProfileChecksEachField() {
        CreateProfileActivity form = profileForm();
        View root = form.getWindow().getDecorView();
        View create = form.findViewById(R.id.create_profile_button);
        CheckBox male = (CheckBox) form.findViewById(R.id.male_box);
        CheckBox female = (CheckBox) form.findViewById(R.id.female_box);
        type(root, R.id.city_edit_text, "Austin");

        // With no box ticked, gender_error is set on the male box. With both boxes ticked it is
        // set again; the error is cleared first so that the second assertion proves the click set
        // it anew.
        create.performClick();
        assertEquals(string(R.string.gender_error), male.getError().toString());
        male.setChecked(true);
        female.setChecked(true);
        male.setError(null);
        create.performClick();
        assertEquals(string(R.string.gender_error), male.getError().toString());
        female.setChecked(false);

        // With the gender valid but no picture chosen yet, the form shows the
        // create_profile_not_done toast.
        create.performClick();
        assertEquals(string(R.string.create_profile_not_done), toast());
        choosePicture(form, R.id.profile_image_view);

        type(root, R.id.city_edit_text, "A");
        create.performClick();
        assertEquals(string(R.string.city_error), ((EditText) form.findViewById(R.id.city_edit_text)).getError().toString());
        type(root, R.id.city_edit_text, "St. Louis");
        create.performClick();
        assertEquals(string(R.string.characters_error), toast());
        type(root, R.id.city_edit_text, "Austin");

        // A dismissed state dialog leaves no state. create then shows spinner_error, writes
        // neither users/u1/looking nor partygoers, and the activity keeps running.
        select(root, R.id.state_spinner, 7);
        dialog(R.string.state).dismiss();
        create.performClick();
        assertEquals(string(R.string.spinner_error), toast());
        assertNull(read("users/u1/looking"));
        assertNull(read("partygoers"));
        assertFalse(form.isFinishing());
    }
}
