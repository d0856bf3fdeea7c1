/*
 * Robolectric tests for ChatActivity and MyFirebaseMessagingService, run against the in-memory
 * backend that PregameTestHelper provides. Chat tests seed messages under messages/p1 and open the
 * chat with a party id, an invitation state and party info as extras. They then act through its
 * views and read the stored data back. Push tests hand the service one message map and inspect the
 * notifications it posts and the intents they open. Each test starts from reset with uid guest and
 * name Gus, the sender identity the assertions expect.
 */
package entertainment.banana.drinkmeup;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static entertainment.banana.drinkmeup.PregameTestHelper.db;
import static entertainment.banana.drinkmeup.PregameTestHelper.idle;
import static entertainment.banana.drinkmeup.PregameTestHelper.read;
import static entertainment.banana.drinkmeup.PregameTestHelper.started;
import static entertainment.banana.drinkmeup.PregameTestHelper.string;
import static entertainment.banana.drinkmeup.PregameTestHelper.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatAndPushTest {

    @Before
    public void guest() {
        PregameTestHelper.reset("guest", "Gus");
    }

    /**
     * Builds a stored message with the four fields that lastMessage reads back.
     */
    private static Map<String, Object> message(String text, String state, String uid, String name) {
        Map<String, Object> message = new HashMap<>();
        message.put("message", text);
        message.put("state", state);
        message.put("uid", uid);
        message.put("name", name);
        return message;
    }

    /**
     * setup().visible() runs the lifecycle through resume and attaches the window so views can be
     * clicked; idle() follows, as after every action in these tests, before anything is read.
     */
    static ChatActivity chat(String state) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("partyid", "p1").putExtra("state", state).putExtra("partyinfo", "In Austin");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible().get();
        idle();
        return chat;
    }

    /**
     * The click sends whatever text is in the box, so an empty string tests the send path with
     * nothing to post.
     */
    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_edit_text)).setText(text);
        chat.findViewById(R.id.send_button).performClick();
        idle();
    }

    static String lastMessage(String partyId) {
        Map<?, ?> messages = (Map<?, ?>) read("messages/" + partyId);
        Object last = null;
        // Keeps the final entry in iteration order, so the assertions rely on read returning
        // entries in key order, with the newest last.
        for (Object message : messages.values()) {
            last = message;
        }
        // Flattens the entry as text/state/uid/name, e.g. hello/V/guest/Gus.
        return ((Map<?, ?>) last).get("message") + "/" + ((Map<?, ?>) last).get("state") + "/"
                + ((Map<?, ?>) last).get("uid") + "/" + ((Map<?, ?>) last).get("name");
    }

    private static View row(ChatActivity chat, int position) {
        return PregameTestHelper.item((RecyclerView) chat.findViewById(R.id.chat_recycler_view), position);
    }

    private static int color(View row) {
        return ((CardView) row.findViewById(R.id.message_card_view)).getCardBackgroundColor().getDefaultColor();
    }

    private static int gravity(View row) {
        return ((FrameLayout.LayoutParams) row.findViewById(R.id.message_card_view).getLayoutParams()).gravity;
    }

    @Test
    public void messagesShowInKeyOrderWithTheirLooksAndSendingWritesOne() {
        // Written out of key order: the adapter must list them by key, 1000, 2000, 3000, i.e.
        // first, second, third.
        db().child("messages/p1/3000").setValue(message("third", "IA", "bob", "Bob"));
        db().child("messages/p1/1000").setValue(message("first", "O", "host", "Hank"));
        db().child("messages/p1/2000").setValue(message("second", "V", "guest", "Gus"));
        ChatActivity chat = chat("V");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(3, chat.adapter.getItemCount());
        // Row 0 is the host's message in state O: a lime card with the indicator shown, placed
        // left.
        View owner = row(chat, 0);
        assertEquals("first", ((android.widget.TextView) owner.findViewById(R.id.message_text_view)).getText().toString());
        assertEquals(ContextCompat.getColor(context, R.color.lime), color(owner));
        assertEquals(View.VISIBLE, owner.findViewById(R.id.accepted_indicator_image_view).getVisibility());
        assertEquals(Gravity.LEFT, gravity(owner));
        // Row 1 is the reader's own message, so it sits right in light blue; its state V shows no
        // indicator.
        View own = row(chat, 1);
        assertEquals(Gravity.RIGHT, gravity(own));
        assertEquals(ContextCompat.getColor(context, R.color.light_blue), color(own));
        assertEquals(View.INVISIBLE, own.findViewById(R.id.accepted_indicator_image_view).getVisibility());
        // Row 2 comes from someone else in state IA: a gray card with the indicator shown.
        View accepted = row(chat, 2);
        assertEquals(ContextCompat.getColor(context, R.color.light_gray), color(accepted));
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.accepted_indicator_image_view).getVisibility());

        send(chat, "hello");
        // The sent message carries the chat's state extra V and the signed-in guest's uid and
        // name.
        assertEquals("hello/V/guest/Gus", lastMessage("p1"));
        assertEquals("", ((EditText) chat.findViewById(R.id.message_edit_text)).getText().toString());
        assertEquals(4, chat.adapter.getItemCount());
        // An empty message writes nothing, so the stored count stays at four.
        send(chat, "");
        assertEquals(4, ((Map<?, ?>) read("messages/p1")).size());

        // A tap shows the time and the flag, which reports the message
        owner.findViewById(R.id.message_card_view).performClick();
        assertEquals(View.VISIBLE, owner.findViewById(R.id.message_time_text_view).getVisibility());
        owner.findViewById(R.id.message_flag_button).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.report_edit_text)).setText("Rude");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The complaint is stored under the author's uid, then the reporter's; its first value is
        // the typed text.
        assertEquals("Rude", ((Map<?, ?>) read("complaints/host/guest")).values().iterator().next());
    }

    @Test
    public void aFullChatIsOutOfSpace() {
        Map<String, Object> messages = new HashMap<>();
        // Seeds 1001 messages with keys 1000 to 2000.
        for (int i = 0; i < 1001; i++) {
            messages.put(String.valueOf(1000 + i), message("m" + i, "I", "bob", "Bob"));
        }
        db().child("messages/p1").setValue(messages);
        ChatActivity chat = chat("I");
        send(chat, "one more");
        assertEquals(string(R.string.chat_out_of_space), toast());
        // The refused send leaves the count at 1001.
        assertEquals(1001, ((Map<?, ?>) read("messages/p1")).size());
    }

    @Test
    public void anOutChatSignsInThenTakesTheInvitationsState() {
        db().child("users/guest/invitations/p1").setValue("VA");
        // State out makes the chat start the sign-in flow for a result before anything else.
        ChatActivity chat = chat("out");
        Intent signIn = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(AuthUI.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(chat).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        idle();
        send(chat, "hi");
        // After sign-in, the state comes from users/guest/invitations/p1, so VA replaces out in
        // the message.
        assertEquals("hi/VA/guest/Gus", lastMessage("p1"));

        db().child("users/guest/invitations/p1").removeValue();
        chat = chat("out");
        signIn = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Clears recorded starts, so started() reports the activity launched after the sign-in
        // result.
        shadowOf(chat).clearNextStartedActivities();
        shadowOf(chat).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // Without an invitation, the chat sends the user to MainActivity, and its send writes
        // nothing: only the earlier hi remains.
        assertEquals(MainActivity.class.getName(), started(chat));
        send(chat, "let me in");
        assertEquals(1, ((Map<?, ?>) read("messages/p1")).size());
    }

    /** Clears the shade, hands the service one push and returns what it posted. */
    private static List<Notification> push(String title, String sender, String partyId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes getAllNotifications return only what this push posted.
        manager.cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", "Hey");
        data.put("partyId", partyId);
        data.put("userId", sender);
        data.put("city", "Austin");
        data.put("address", "1 Main St");
        data.put("time", "0");
        data.put("sender", "Hank");
        data.put("accepted", "Bob");
        // setupService creates the service through onCreate before the message is delivered.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        idle();
        return shadowOf(manager).getAllNotifications();
    }

    /** Taps the notification: what it opens. */
    private static Intent opens(Notification notification) throws Exception {
        // The intent is read from the shadow before send() fires the pending intent.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        notification.contentIntent.send();
        return intent;
    }

    @Test
    public void pushesPostNotificationsThatOpenTheirScreen() throws Exception {
        List<Notification> posted = push("New invitation", "host", "p1");
        // A title of New invitation opens the events list.
        assertEquals(EventsListActivity.class.getName(), opens(posted.get(0)).getComponent().getClassName());

        // The reader's invitation state decides what the chat shows of the party
        String[][] states = {{null, "O", "\nBob"}, {"IA", "IA", "Host: Hank\n1 Main St"}, {"I", "I", "Host: Hank"}};
        for (String[] state : states) {
            db().child("users/guest/invitations/p1").setValue(state[0]);
            posted = push("New Message from Hank", "host", "p1");
            Intent chat = opens(posted.get(0));
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("p1", chat.getStringExtra("partyid"));
            assertEquals(state[1], chat.getStringExtra("state"));
            assertTrue(chat.getStringExtra("partyinfo"), chat.getStringExtra("partyinfo").endsWith(state[2]));
        }
        // A push sent from the reader's own uid posts nothing.
        assertEquals(0, push("New Message from Gus", "guest", "p1").size());

        FirebaseAuth.getInstance().signOut();
        posted = push("New Message from Hank", "host", "p1");
        // When signed out, the chat is opened in state out.
        assertEquals("out", opens(posted.get(0)).getStringExtra("state"));

        // Two chats' pushes, neither tapped yet: each opens its own party
        Notification first = push("New Message from Hank", "host", "p1").get(0);
        Notification second = push("New Message from Hank", "host", "p2").get(0);
        assertEquals("p2", opens(second).getStringExtra("partyid"));
        // Opened newest first, so a second pending intent that overwrote the first one's extras
        // would show p2 here.
        assertEquals("p1", opens(first).getStringExtra("partyid"));
    }
}
