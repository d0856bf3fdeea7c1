/*
 * Shows and sends chat messages for one party, stored in the Firebase Realtime Database under
 * messages/partyId, with each message keyed by its send time in milliseconds. onCreate either
 * signs the user in with FirebaseUI or calls setUp directly. When the state is "out",
 * onActivityResult looks up the user's invitation and takes its stored value as the new state
 * before calling setUp. setUp wires the send button and a child listener whose onChildAdded feeds
 * addMessage. addMessage builds the ChatAdapter lazily on the first message, so adapter stays null
 * until then. ChatAdapter and ChatHolder render each message and its report dialog.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; partyId names the database node for both reading and
     * writing messages.
     */
    public static final String PARTY_ID_EXTRA = "partyid";
    public static final String STATE_EXTRA = "state";
    public static final String PARTY_INFO_EXTRA = "partyinfo";

    /**
     * Request code that onActivityResult matches to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 342;

    private TextView chatInfoText;
    private RecyclerView recyclerView;
    private EditText editText;
    private ImageView sendButton;

    /**
     * False until addMessage receives its first message and creates the adapter; it decides
     * whether addMessage appends or builds the list.
     */
    boolean hasStarted;

    String partyId;
    /**
     * Taken from the intent, then replaced by the invitation value after an "out" sign-in; it is
     * written into every sent message.
     */
    String state;

    FirebaseUser user;
    FirebaseDatabase database;

    ChildEventListener childEventListener;

    ChatAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        chatInfoText = (TextView) findViewById(R.id.chat_party_info);
        recyclerView = (RecyclerView) findViewById(R.id.chat_recycler_view);
        editText = (EditText) findViewById(R.id.message_edit_text);
        sendButton = (ImageView) findViewById(R.id.send_button);

        Intent intent = getIntent();
        partyId = intent.getStringExtra(PARTY_ID_EXTRA);
        state = intent.getStringExtra(STATE_EXTRA);
        String info = intent.getStringExtra(PARTY_INFO_EXTRA);

        chatInfoText.setText(info);

        user = FirebaseAuth.getInstance().getCurrentUser();

        // A signed-in user whose state is "out" is still sent through sign-in, so that
        // onActivityResult runs the invitation lookup.
        if (user == null || state.equals("out")) {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.FacebookBuilder().build());

            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .build(),
                    RC_SIGN_IN);
        } else {
            setUp();
        }
    }

    void addMessage(Message message) {
        if (hasStarted) {
            // Appends to the adapter's own list and notifies only the new index; for example, with
            // 3 messages shown, the 4th is inserted and scrolled to at index 3.
            adapter.list.add(message);
            adapter.notifyItemInserted(adapter.list.size() - 1);
            recyclerView.smoothScrollToPosition(adapter.list.size() - 1);
        } else {
            // The first message creates the adapter, layout manager and animator in one go; later
            // messages reuse them.
            ArrayList<Message> list = new ArrayList<>();
            list.add(message);
            adapter = new ChatAdapter(list);
            hasStarted = true;
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
        }
    }

    public void setUp() {
        // Re-read because setUp can run after sign-in completes, when the user taken in onCreate
        // was still null.
        user = FirebaseAuth.getInstance().getCurrentUser();
        database = FirebaseDatabase.getInstance();

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adapter is null before any message arrives, so the limit applies only once
                // messages exist; with 1001 shown, the send is refused and the input is cleared.
                if (adapter != null && adapter.getItemCount() > 1000) {
                    Toast.makeText(ChatActivity.this, R.string.chat_out_of_space, Toast.LENGTH_SHORT).show();
                    editText.setText("");
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                } else if (editText.getText().toString().length() > 0) {
                    // The millisecond timestamp becomes the child key, and onChildAdded parses it
                    // back with Long.parseLong, so keys must stay numeric strings.
                    String time = String.valueOf(System.currentTimeMillis());

                    Map<String, Object> updates = new HashMap<>(4);
                    updates.put("message", editText.getText().toString());
                    updates.put("state", state);
                    updates.put("uid", user.getUid());
                    updates.put("name", user.getDisplayName());

                    // Writes the whole message map at messages/partyId/time; the listener below
                    // then delivers it back through onChildAdded, which is how the sender's own
                    // message appears.
                    database.getReference().child("messages")
                            .child(partyId)
                            .child(time)
                            .setValue(updates);

                    editText.setText("");
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });

        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                // Each child is read field by field into a Message; a key that is not a number
                // makes parseLong throw.
                long time = Long.parseLong(dataSnapshot.getKey());
                String userId = (String) dataSnapshot.child("uid").getValue();
                String name = (String) dataSnapshot.child("name").getValue();
                String status = (String) dataSnapshot.child("state").getValue();
                String message = (String) dataSnapshot.child("message").getValue();

                Message messageObj = new Message(name, userId, time, message, status);
                addMessage(messageObj);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // orderByKey sorts the string keys; millisecond timestamps of equal digit count sort the
        // same way as strings as they do as numbers, so messages arrive oldest first.
        Query sortedMessages = database.getReference().child("messages")
                .child(partyId)
                .orderByKey();
        sortedMessages.addChildEventListener(childEventListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only sign-in results are handled here; other request codes just reach the superclass.
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == RESULT_OK) {
                user = FirebaseAuth.getInstance().getCurrentUser();
                // A user whose state is "out" may only enter if users/uid/invitations/partyId
                // exists; its value becomes the state.
                if (state.equals("out")) {
                    database = FirebaseDatabase.getInstance();
                    DatabaseReference ref = database.getReference().child("users")
                            .child(user.getUid())
                            .child("invitations")
                            .child(partyId);
                    ref.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // A missing invitation, like a cancelled read, sends the user to
                            // MainActivity and finishes this activity without calling setUp.
                            if (!dataSnapshot.exists()) {
                                // No invitation for this user, send to MainActivity
                                Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Invitation exists, proceed with user's designated state
                                state = (String) dataSnapshot.getValue();
                                setUp();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Intent intent = new Intent(ChatActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    setUp();
                }
            } else {
                // Sign in failed, return to main
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens EventsListActivity and finishes this one, in place of the default back
        // behaviour.
        Intent intent = new Intent(this, EventsListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // childEventListener is set only by setUp, which may never run (for example, when sign-in
        // fails), and database may then be null too, so the null check guards both.
        if (childEventListener != null) {
            database.getReference().child("messages")
                    .child(partyId)
                    .removeEventListener(childEventListener);
        }
    }

    /**
     * Caches the views of one message row; both message_in and message_out must contain every id
     * looked up here, because binding uses all of them.
     */
    class ChatHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView messageText;
        TextView timeText;
        ImageButton flagButton;
        ImageView acceptImage;
        CardView cardView;

        public ChatHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.message_name_text_view);
            messageText = (TextView) view.findViewById(R.id.message_text_view);
            timeText = (TextView) view.findViewById(R.id.message_time_text_view);
            flagButton = (ImageButton) view.findViewById(R.id.message_flag_button);
            acceptImage = (ImageView) view.findViewById(R.id.accepted_indicator_image_view);
            cardView = (CardView) view.findViewById(R.id.message_card_view);
        }
    }

    /**
     * Holds the messages shown, in arrival order; addMessage appends to list directly and then
     * notifies the adapter.
     */
    class ChatAdapter extends RecyclerView.Adapter<ChatHolder> {
        ArrayList<Message> list;

        /**
         * View types returned by getItemViewType: OUT for the current user's own messages, IN for
         * everyone else's.
         */
        final static int IN = 1;
        final static int OUT = 2;

        public ChatAdapter(ArrayList<Message> list) {
            this.list = list;
        }

        @Override
        public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View messageView;

            // An unknown view type falls back to the incoming layout.
            switch (viewType) {
                case IN:
                    messageView = inflater.inflate(R.layout.message_in, parent, false);
                    break;
                case OUT:
                    messageView = inflater.inflate(R.layout.message_out, parent, false);
                    break;
                default:
                    messageView = inflater.inflate(R.layout.message_in, parent, false);
                    break;
            }

            ChatHolder viewHolder = new ChatHolder(messageView);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ChatHolder viewHolder, int position) {
            final Message message = list.get(position);

            viewHolder.nameText.setText(message.getName());
            viewHolder.messageText.setText(message.getMessage());
            // The time is set but hidden below; it appears only after the card is tapped.
            viewHolder.timeText.setText(message.getTime(getApplicationContext()));

            // Holders are recycled, so every bind resets the time and flag to hidden, and each
            // branch below sets acceptImage visibility and the name listener again.
            viewHolder.timeText.setVisibility(View.GONE);
            viewHolder.flagButton.setVisibility(View.GONE);

            // Owner status takes precedence: an owner gets the lime card and the owner toast, and
            // isVip and isAccepted are then not checked.
            if (message.isOwner()) {
                viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.lime));

                viewHolder.acceptImage.setVisibility(View.VISIBLE);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(ChatActivity.this, R.string.this_person_owner, Toast.LENGTH_SHORT).show();
                    }
                };

                viewHolder.acceptImage.setOnClickListener(onClickListener);
                viewHolder.nameText.setOnClickListener(onClickListener);
            } else {
                // For non-owners, the card colour comes from isVip and the indicator from
                // isAccepted independently, so a VIP may be shown as either accepted or not.
                if (message.isVip()) {
                    viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_blue));
                } else {
                    viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_gray));
                }

                if (message.isAccepted()) {
                    viewHolder.acceptImage.setVisibility(View.VISIBLE);

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(ChatActivity.this, R.string.this_person_accepted, Toast.LENGTH_SHORT).show();
                        }
                    };

                    viewHolder.acceptImage.setOnClickListener(onClickListener);
                    viewHolder.nameText.setOnClickListener(onClickListener);
                } else {
                    // INVISIBLE, not GONE, keeps the indicator's space in the layout; its old
                    // click listener is not replaced here.
                    viewHolder.acceptImage.setVisibility(View.INVISIBLE);

                    viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(ChatActivity.this, R.string.this_person_not_accepted, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            // A tap toggles the time and the flag button together, based on the time view's
            // current visibility.
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.timeText.getVisibility() == View.VISIBLE) {
                        viewHolder.timeText.setVisibility(View.GONE);
                        viewHolder.flagButton.setVisibility(View.GONE);
                    } else {
                        viewHolder.timeText.setVisibility(View.VISIBLE);
                        viewHolder.flagButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            viewHolder.flagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater layoutInflater = LayoutInflater.from(ChatActivity.this);
                    // The report dialog is built fresh on each flag tap, and the message is
                    // captured from the bind.
                    View promptView = layoutInflater.inflate(R.layout.report_user, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChatActivity.this);
                    alertDialogBuilder.setView(promptView);

                    final EditText reportText = (EditText) promptView.findViewById(R.id.report_edit_text);

                    alertDialogBuilder.setTitle("Report " + message.getName() + "'s Message")
                            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only reports of four or more characters are written; shorter
                                    // text closes the dialog without saving anything.
                                    if (reportText.getText().toString().length() > 3) {
                                        String now = String.valueOf(System.currentTimeMillis());
                                        // Stored as complaints/reportedUid/reporterUid/millis, so
                                        // one reporter can file several reports against the same
                                        // user, each under its own timestamp.
                                        database.getReference().child("complaints")
                                                .child(message.getUserId())
                                                .child(user.getUid())
                                                .child(now)
                                                .setValue(reportText.getText().toString());
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Compares the message's uid with the signed-in user's uid, so the view type depends
            // on who is signed in, not on the stored state.
            return list.get(position).getUserId().equals(user.getUid()) ? OUT : IN;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
