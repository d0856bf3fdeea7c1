/*
 * Shows the signed-in user's own party and the parties they are invited to, read from the Firebase
 * Realtime Database, and lets them act on each invitation. onCreate either starts the sign-in flow
 * or calls setUp. setUp also runs when sign-in succeeds in onActivityResult. setUp reads
 * users/<uid>/party once and passes it through getMyParty to setUpMyParty. It also listens on
 * users/<uid>/invitations, and each invitation goes through getParty into the PartyAdapter list.
 * Expired parties are purged together with their messages, picture and topic subscription. Each
 * invitation card lets the user accept, toggle notifications, open the chat or report the host,
 * and writes status changes back to the database.
 */
package entertainment.banana.drinkmeup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView noPartyTextView;
    TextView noInvitationTextView;
    CardView myPartyCardView;
    TextView myPartyTextView;
    Button myChatButton;
    /**
     * False until the first invitation arrives. getParty then builds the adapter and sets this
     * flag, so later invitations are appended to that adapter instead of replacing it.
     */
    boolean hasStarted;
    FirebaseDatabase database;
    FirebaseStorage storage;
    /**
     * Set only by setUp, so onDestroy can take a non-null value as proof that database and user
     * are also set before detaching it.
     */
    ChildEventListener childEventListener;
    /**
     * Null until getParty receives the first unexpired invitation. With no invitations, the list
     * never gets an adapter.
     */
    PartyAdapter adapter;
    ContentLoadingProgressBar progressBar;
    FirebaseUser user;
    /**
     * Request code passed to the sign-in activity and matched in onActivityResult to recognise its
     * result.
     */
    static final int RC_SIGN_IN = 3874;
    /**
     * True once the rate dialog has been shown. Loaded from the "asked" key of the "DATA"
     * preferences and written back there on the first acceptance.
     */
    boolean askRating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);
        recyclerView = findViewById(R.id.invitations_recycler_view);
        noPartyTextView = findViewById(R.id.no_party_text_view);
        noInvitationTextView = findViewById(R.id.no_invitations_text_view);
        myPartyCardView = findViewById(R.id.my_party_card_view);
        myPartyTextView = findViewById(R.id.my_party_text_view);
        myChatButton = findViewById(R.id.view_my_chat_button);
        progressBar = findViewById(R.id.events_progress_bar);
        // The bar stays up until setUpMyParty, a no-party branch or the first invitation hides it.
        progressBar.show();
        SharedPreferences preferences = getSharedPreferences("DATA",MODE_PRIVATE);
        askRating = preferences.getBoolean("asked",false);
        user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user, setUp waits until the sign-in activity reports success. setUp
        // dereferences user, so it must not run before then.
        if(user==null){
            // Facebook is the only sign-in provider offered.
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.FacebookBuilder().build()
            );
            startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(providers).build(),RC_SIGN_IN);
        }
        else{
            setUp();
        }
    }

    /**
     * Fills the own-party card. accepted is the number of guests who accepted, and it is appended
     * after the accepted_invitations label. This ends the own-party load path, so the progress bar
     * is hidden here.
     */
    void setUpMyParty(final Party party, long accepted){
        progressBar.hide();
        // hide() on a ContentLoadingProgressBar can delay removal to honour a minimum display
        // time, so GONE is also set to take the bar out of the layout at once.
        progressBar.setVisibility(View.GONE);
        myPartyCardView.setVisibility(View.VISIBLE);
        // The same text is shown on the card and passed to the chat as partyinfo.
        final String info = "In "+party.getCity()+" "+party.getAddress()+" "+getString(R.string.at)+" "+party.getTime(getApplicationContext())+"\n"+getString(R.string.accepted_invitations)+accepted;
        myPartyTextView.setText(info);
        myPartyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(EventsListActivity.this,party.getDate(),Toast.LENGTH_SHORT).show();
            }
        });

        myChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EventsListActivity.this,ChatActivity.class);
                intent.putExtra("partyid",party.getPartyId());
                // The own-party chat always passes state "O", while invitation cards build "V" or
                // "I" with an optional "A".
                intent.putExtra("state","O");
                intent.putExtra("partyinfo",info);
                startActivity(intent);
            }
        });
    }


    /**
     * Loads the user's own party once. If the party node is gone, the user's pointer to it and the
     * topic subscription are dropped, and the no-party text is shown.
     */
    void getMyParty(final String partyId) {
        // Read once, so later edits to the party node do not refresh the card.
        database.getReference().child("parties").child(partyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(!dataSnapshot.exists()){
                    database.getReference().child("users").child(user.getUid()).child("party").removeValue();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(partyId);
                    progressBar.hide();
                    noPartyTextView.setVisibility(View.VISIBLE);
                    return;
                }

                final String city = (String) dataSnapshot.child("city").getValue();
                final String address = (String) dataSnapshot.child("address").getValue();
                final String key = dataSnapshot.getKey();
                // Firebase returns whole numbers as Long, so these casts rely on time and accepted
                // being stored as integers.
                final long time = (long) dataSnapshot.child("time").getValue();
                final long accepted = (long) dataSnapshot.child("accepted").getValue();
                // parties are cleaned up three hours after their start time
                if(time+10800000<System.currentTimeMillis()){
                    // The party node, the user's pointer to it, its chat messages, its stored
                    // picture and the topic subscription are dropped together.
                    database.getReference().child("parties").child(key).removeValue();
                    database.getReference().child("users").child(user.getUid()).child("party").removeValue();
                    database.getReference().child("messages").child(key).removeValue();
                    FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/locations/"+key+".jpg").delete();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(key);
                }
                setUpMyParty(new Party(city,address,key,time),accepted);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Loads one invited party once and appends it to the list. status is the value stored under
     * the user's invitation for this party id.
     */
    void getParty(final String partyId,final String status){
        database.getReference().child("parties").child(partyId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A vanished party leaves a dangling invitation, which is removed here. Nothing is
                // added to the list.
                if(!dataSnapshot.exists()){
                    database.getReference().child("users").child(user.getUid()).child("invitations").child(partyId).removeValue();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(partyId);
                    return;
                }
                String city = (String) dataSnapshot.child("city").getValue();
                String address = (String) dataSnapshot.child("address").getValue();
                String key = dataSnapshot.getKey();
                String description = (String) dataSnapshot.child("description").getValue();
                String name = (String) dataSnapshot.child("name").getValue();
                long time = (long) dataSnapshot.child("time").getValue();
                String userId = (String) dataSnapshot.child("uid").getValue();
                Party party = new Party(city, address, description, key, name, time,status,userId);
                // parties are cleaned up three hours after their start time
                if(time+10800000<System.currentTimeMillis()){
                    database.getReference().child("parties").child(key).removeValue();
                    database.getReference().child("users").child(user.getUid()).child("invitations").child(key).removeValue();
                    database.getReference().child("messages").child(key).removeValue();
                    FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/locations/"+key+".jpg").delete();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(key);
                    // Unlike getMyParty, an expired invitation is not displayed after the purge.
                    return;
                }
                // After the first party, each new one is appended at the end and only that row is
                // notified.
                if(hasStarted){
                    adapter.parties.add(party);
                    adapter.notifyItemInserted(adapter.parties.size() - 1);
                }
                else{
                    List<Party> list = new ArrayList<>();
                    list.add(party);
                    // The first party creates the adapter and configures the RecyclerView once.
                    // The application context is what the adapter uses for Glide loads and toasts.
                    adapter = new PartyAdapter(list,getApplicationContext());
                    hasStarted=true;
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(adapter);
                    progressBar.hide();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds the rate prompt in code as a padded vertical layout with the question and two
     * buttons. Either button dismisses the dialog.
     */
    void showRateDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.rate)+" "+getString(R.string.app_name));
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this);
        ll.setPadding(10,10,10,10);
        textView.setText(R.string.rate_question);
        textView.setWidth(240);
        ll.addView(textView);
        Button b1 = new Button(this);
        b1.setText(getString(R.string.rate)+" "+getString(R.string.app_name));
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this app's own package name through the market: URI
                // scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
                dialog.dismiss();
            }
        });
        ll.addView(b1);
        Button b2 = new Button(this);
        b2.setText(R.string.nope);
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);
        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Runs once a user is signed in, either from onCreate or after sign-in. It re-reads the
     * current user, because sign-in may have only just completed. Then it starts both loads: the
     * own party once, and the invitations list live.
     */
    void setUp(){
        user = FirebaseAuth.getInstance().getCurrentUser();
        storage = FirebaseStorage.getInstance();
        database = FirebaseDatabase.getInstance();
        database.getReference().child("users").child(user.getUid()).child("party").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The party child holds the own party's id as a string.
                if(dataSnapshot.exists()){
                    noPartyTextView.setVisibility(View.GONE);
                    getMyParty((String)dataSnapshot.getValue());
                }
                else{
                    progressBar.hide();
                    noPartyTextView.setVisibility(View.VISIBLE);
                    myPartyCardView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each child of users/<uid>/invitations is keyed by party id and holds the status string.
        // The listener gets one onChildAdded per existing child and one per invitation added
        // later, and each of these calls getParty. Changes, removals and moves are not reflected
        // in the list.
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                getParty(dataSnapshot.getKey(),(String)dataSnapshot.getValue());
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
        database.getReference().child("users").child(user.getUid()).child("invitations").addChildEventListener(childEventListener);
    }

    @Override
    public void onBackPressed() {
        // Back opens PregameFinder as a new activity instead of finishing this one.
        Intent intent = new Intent(this,PregameFinder.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code decides the outcome. Success runs setUp, and anything else,
        // including a cancelled sign-in, opens MainActivity.
        if(requestCode==RC_SIGN_IN){
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if(resultCode==RESULT_OK){
                setUp();
            }
            else{
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Detaches the invitations listener so it stops calling getParty once the activity is
        // gone.
        if(childEventListener!=null){
            database.getReference().child("users").child(user.getUid()).child("invitations").removeEventListener(childEventListener);
        }
    }

    /**
     * Holds one invitation card's views. cardBackground keeps the card's original background so a
     * recycled card can drop the VIP background again.
     */
    class PartyViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView cityAndTimeTextView;
        ImageButton notificationButton;
        TextView addressTextView;
        TextView descriptionTextView;
        ImageButton acceptButton;
        Button chatButton;
        CardView cardView;
        TextView vipTextView;
        ImageButton flagButton;
        Drawable cardBackground;
        public PartyViewHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.party_picture_view);
            cityAndTimeTextView = itemView.findViewById(R.id.under_image_text_view);
            addressTextView = itemView.findViewById(R.id.address_text_view);
            descriptionTextView = itemView.findViewById(R.id.party_description_text_view);
            acceptButton = itemView.findViewById(R.id.invitation_accept_button);
            chatButton = itemView.findViewById(R.id.chat_button);
            cardView = itemView.findViewById(R.id.invitation_card_view);
            vipTextView = itemView.findViewById(R.id.vip_text_view);
            flagButton = itemView.findViewById(R.id.flag_party_button);
            notificationButton = itemView.findViewById(R.id.invitation_notification_button);
            cardBackground = cardView.getBackground();
        }
    }

    /**
     * Backs the invitation list with a mutable list that getParty appends to directly before
     * notifying. Bound cards update their Party objects and write status and acceptance back to
     * Firebase.
     */
    class PartyAdapter extends RecyclerView.Adapter<PartyViewHolder>{
        List<Party> parties;
        Context mContext;

        public PartyAdapter(List<Party> parties, Context context) {
            this.parties = parties;
            mContext = context;
        }
        Context getContext() {
            return mContext;
        }

        @Override
        public PartyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View partyView = inflater.inflate(R.layout.invitation_card, parent, false);
            PartyViewHolder viewHolder = new PartyViewHolder(partyView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final PartyViewHolder viewHolder, int position) {
            final Party party = parties.get(position);
            // The picture is expected at locations/<partyId>.jpg in Storage.
            final StorageReference storageReference = storage.getReferenceFromUrl("gs://YOUR_PROJECT_ID.appspot.com/locations/"+party.getPartyId()+".jpg");
            Glide.with(mContext).load(storageReference).into(viewHolder.imageView);
            viewHolder.cityAndTimeTextView.setText("In "+party.getCity()+" "+getString(R.string.at)+" "+party.getTime(getApplicationContext())+"  Host: "+party.getName());
            viewHolder.cityAndTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext,party.getDate(),Toast.LENGTH_SHORT).show();
                }
            });
            viewHolder.descriptionTextView.setText(party.getDescription());
            viewHolder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EventsListActivity.this,ChatActivity.class);
                    intent.putExtra("partyid",party.getPartyId());
                    // State string for the chat. It starts as "V" or "I" from the VIP flag and
                    // gets "A" once accepted, giving one of V, I, VA or IA.
                    String state;
                    if(party.getVip())
                        state = "V";
                    else
                        state = "I";
                    if(party.getAccepted())
                        state = state+"A";
                    intent.putExtra("state",state);
                    String info = "In "+party.getCity()+" "+getString(R.string.at)+" "+party.getTime(getApplicationContext())+"  Host: "+party.getName();
                    // The address goes to the chat only after acceptance, matching the card, which
                    // hides it until then.
                    if(party.getAccepted())
                        info = info + "\n"+party.getAddress();
                    intent.putExtra("partyinfo",info);
                    startActivity(intent);
                }
            });

            // Bound views are recycled, so both states set the icon.
            if(party.isTurnedOff()) {
                viewHolder.notificationButton.setBackgroundResource(R.mipmap.notification_on_icon);
            } else {
                viewHolder.notificationButton.setBackgroundResource(R.mipmap.notifications_off_icon);
            }
            viewHolder.notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning notifications back on removes the character at index 1, undoing the
                    // insertion in the other branch: "IOA" becomes "IA".
                    if (party.isTurnedOff()) {
                        party.setTurnedOff(false);
                        viewHolder.notificationButton.setBackgroundResource(R.mipmap.notifications_off_icon);
                        FirebaseMessaging.getInstance().subscribeToTopic(party.getPartyId());
                        String status = party.getStatus();
                        status = status.substring(0,1)+status.substring(2);
                        party.setStatus(status);
                        database.getReference().child("users").child(user.getUid()).child("invitations").child(party.getPartyId()).setValue(status);
                        Toast.makeText(mContext,R.string.notification_on,Toast.LENGTH_SHORT).show();
                    } else {
                        party.setTurnedOff(true);
                        viewHolder.notificationButton.setBackgroundResource(R.mipmap.notification_on_icon);
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(party.getPartyId());
                        String status = party.getStatus();
                        // Turning notifications off inserts "O" after the first character: "IA"
                        // becomes "IOA" and "V" becomes "VO". The new status is stored on the
                        // Party and under the user's invitation.
                        status = status.substring(0,1)+"O"+status.substring(1);
                        party.setStatus(status);
                        database.getReference().child("users").child(user.getUid()).child("invitations").child(party.getPartyId()).setValue(status);
                        Toast.makeText(mContext,R.string.notification_off,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Accepted cards show the address in bold and swap the accept button for the
            // notification toggle. Unaccepted cards show placeholder text. Both branches set every
            // value, because views are recycled.
            if(party.getAccepted()){
                viewHolder.addressTextView.setText(party.getAddress());
                viewHolder.addressTextView.setTypeface(viewHolder.addressTextView.getTypeface(),Typeface.BOLD);
                viewHolder.acceptButton.setVisibility(View.GONE);
                viewHolder.notificationButton.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.addressTextView.setText(R.string.address_not_showing);
                // Resets to a normal typeface so a recycled bold row does not keep its bold text.
                viewHolder.addressTextView.setTypeface(null, Typeface.NORMAL);
                viewHolder.acceptButton.setVisibility(View.VISIBLE);
                viewHolder.notificationButton.setVisibility(View.GONE);
                viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting subscribes to the party's topic and updates the card in place,
                        // without a rebind.
                        FirebaseMessaging.getInstance().subscribeToTopic(party.getPartyId());
                        viewHolder.addressTextView.setText(party.getAddress());
                        viewHolder.addressTextView.setTypeface(viewHolder.addressTextView.getTypeface(),Typeface.BOLD);
                        viewHolder.acceptButton.setVisibility(View.GONE);
                        viewHolder.notificationButton.setVisibility(View.VISIBLE);
                        party.setAccepted(true);
                        // Appending "A" marks the status as accepted, so "I" becomes "IA".
                        party.setStatus(party.getStatus()+"A");
                        database.getReference().child("users").child(user.getUid()).child("invitations").child(party.getPartyId()).setValue(party.setAccepted(true));
                        // Increments parties/<id>/accepted atomically. A missing value counts as
                        // 0, so the first acceptance stores 1. Firebase may rerun doTransaction on
                        // conflicting writes, so the new value is derived only from mutableData.
                        database.getReference().child("parties").child(party.getPartyId()).child("accepted").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                long c = 0;
                                if(mutableData.getValue()!=null){
                                    c = (long)mutableData.getValue();
                                }
                                mutableData.setValue(c+1);
                                return Transaction.success(mutableData);
                            }
                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                            }
                        });

                        // The rate prompt appears on the first acceptance only. The flag is kept
                        // in memory and in preferences, so neither this session nor later ones ask
                        // again.
                        if(!askRating){
                            showRateDialog();
                            askRating=true;
                            getSharedPreferences("DATA",MODE_PRIVATE).edit().putBoolean("asked",true).apply();
                        }
                    }
                });
            }
            if(party.getVip()){
                viewHolder.vipTextView.setVisibility(View.VISIBLE);
                // VIP cards get their own background. Recycled non-VIP cards get the card's own
                // one back.
                viewHolder.cardView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.selector,null));
                viewHolder.vipTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, R.string.you_are_vip, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                viewHolder.vipTextView.setVisibility(View.GONE);
                viewHolder.cardView.setBackground(viewHolder.cardBackground);
            }
            // Reporting opens a dialog with a text field. The report is stored under
            // complaints/<host uid>/<reporter uid>/<current millis>, so each report from the same
            // user gets its own key.
            viewHolder.flagButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater li = LayoutInflater.from(EventsListActivity.this);
                    View promptView = li.inflate(R.layout.report_user, null);
// create an alert dialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EventsListActivity.this);
                    alertDialogBuilder.setView(promptView);
                    final EditText reportText = (EditText) promptView.findViewById(R.id.report_edit_text);
// setup a dialog window
                    alertDialogBuilder.setTitle("Report "+party.getName()+"'s Party")
                            .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Reports of three characters or fewer are dropped without a
                                    // message; at least four are needed.
                                    if(reportText.getText().toString().length()>3){
                                        String now = String.valueOf(System.currentTimeMillis());
                                        database.getReference().child("complaints").child(party.getUserId()).child(user.getUid()).child(now).setValue(reportText.getText().toString());
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
             // create an alert dialog
                    AlertDialog alert = alertDialogBuilder.create();
                    alert.show();
                }
            });

        }
        @Override
        public int getItemCount() {
            return parties.size();
        }
    }
}
