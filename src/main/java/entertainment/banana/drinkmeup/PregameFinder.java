/*
 * Main menu for a signed-in user. onCreate stores the device's messaging token and attaches a live
 * listener on users/<uid>. Each update sets looded, hasParty, hasInvitation and isLooking, and the
 * button handlers read these flags to choose a destination or a toast. The listener also expires
 * an old "looking" entry: it deletes the uploaded photo and, within a later window, clears
 * invitations. A signed-in user is required, since user.getUid() is used without a null check, and
 * onDestroy detaches the listener by the same path.
 */
package entertainment.banana.drinkmeup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Arrays;
import java.util.List;

public class PregameFinder extends AppCompatActivity {
    private Button createPartyButton;
    private Button findPartyButton;
    private Button myPartiesButton;
    private  Button signOutButton;
    private Button deleteAccountButton;
    /**
     * This activity, kept for use as a Context inside the anonymous listeners.
     */
    private PregameFinder activity;
    private FirebaseUser user;
    private DatabaseReference mDatabase;
    /**
     * Request code for the sign-in screen launched after a failed account deletion.
     */
    private final int RC_SIGN_IN_AGAIN=5964;
    private boolean hasParty;
    private boolean hasInvitation;
    private boolean isLooking;
    /**
     * False until the first snapshot arrives; until then every menu button only shows a loading
     * toast.
     */
    private boolean looded;
    /**
     * Kept so onDestroy can remove exactly this listener.
     */
    private ValueEventListener userListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregame_finder);
        // Checked first; when Play Services cannot be made available the activity is finished.
        checkPlayServices();
        createPartyButton= (Button) findViewById(R.id.create_party_button);
        findPartyButton=(Button)findViewById(R.id.find_party_button);
        myPartiesButton=(Button)findViewById(R.id.my_parties_button);
        signOutButton = (Button)findViewById(R.id.sign_out_button);
        deleteAccountButton = (Button)findViewById(R.id.delete_account_button);
        user = FirebaseAuth.getInstance().getCurrentUser();
        mDatabase= FirebaseDatabase.getInstance().getReference();
        activity= this;
        String registrationToken = FirebaseInstanceId.getInstance().getToken();
        // Written on every creation of this screen, so users/<uid>/key holds this device's current
        // token.
        mDatabase.child("users").child(user.getUid()).child("key").setValue(registrationToken);


        // Fires once with the current data and again on every change under the user's record,
        // including the removals this listener performs itself.
        userListener = mDatabase.child("users").child(user.getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                looded=true;
                findPartyButton.setText(R.string.find_party);
                myPartiesButton.setText(R.string.my_parties);

                // A "party" child means the user hosts, which also counts as having invitations.
                // Invitations together with a "looking" timestamp under 14 hours old mean invited
                // only. Anything else clears both flags.
                if(dataSnapshot.exists() && dataSnapshot.child("party").exists()){
                    hasParty=true;
                    hasInvitation = true;
                    createPartyButton.setText(R.string.invite_people);
                }else if(dataSnapshot.exists() &&  dataSnapshot.child("invitations").exists() && dataSnapshot.child("looking").exists() && System.currentTimeMillis()- (Long) dataSnapshot.child("looking").getValue()<(3600000*14)){
                    hasInvitation=true;
                    hasParty=false;
                    createPartyButton.setText(R.string.create_party);
                }else{
                    hasInvitation=false;
                    hasParty=false;
                    createPartyButton.setText(R.string.create_party);
                }

                if(dataSnapshot.exists() && dataSnapshot.child("looking").exists()){
                    // Under 12 hours (43,200,000 ms) the user still counts as looking; past that
                    // the profile photo is deleted.
                    if(System.currentTimeMillis()- (Long) dataSnapshot.child("looking").getValue()<(3600000*12)){
                        isLooking=true;
                    }else{
                        isLooking=false;
                        FirebaseStorage storage;
                        StorageReference storageRef;
                        // Create a storage reference from our app
                        storage = FirebaseStorage.getInstance();
                        // The photo name is the looking timestamp followed directly by the uid and
                        // ".jpg", so only a file stored under exactly that name is deleted.
                        storageRef = storage.getReference().child("users/" + dataSnapshot.child("looking").getValue() +  user.getUid()+".jpg");
                        storageRef.delete();
                        // Between 12 and 14 hours the user leaves each invited party's chat topic
                        // (invitation keys are party IDs), and both invitations and looking are
                        // removed. The removal fires this listener again, now without looking.
                        // Past 14 hours nothing is cleaned here.
                        if(System.currentTimeMillis()- (Long) dataSnapshot.child("looking").getValue()<(3600000*14)){//expired but still invited
                            //get all invited parties and unsubscribe from the chat
                            for(DataSnapshot ds : dataSnapshot.child("invitations").getChildren()){
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(ds.getKey());
                            }
                            mDatabase.child("users").child(user.getUid()).child("invitations").removeValue();
                            mDatabase.child("users").child(user.getUid()).child("looking").removeValue();
                        }
                    }
                }else{
                    isLooking=false;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // A host goes to ProfileSwipeActivity to invite people; anyone else goes to
        // CreatePartyActivity.
        createPartyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!looded){
                    Toast.makeText(activity, R.string.loading, Toast.LENGTH_SHORT).show();
                }else{
                    if(hasParty){
                        Intent intent = new Intent(PregameFinder.this, ProfileSwipeActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getBaseContext(), CreatePartyActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // While looking is still fresh, a second profile cannot be started and a toast is shown
        // instead.
        findPartyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!looded){
                    Toast.makeText(activity, R.string.loading, Toast.LENGTH_SHORT).show();
                }else {
                    if (isLooking) {
                        Toast.makeText(activity, R.string.already_looking, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getBaseContext(), CreateProfileActivity.class);
                        startActivity(intent);

                    }
                }
            }
        });

        // The events list opens only when the latest snapshot set hasInvitation.
        myPartiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!looded){
                    Toast.makeText(activity, R.string.loading, Toast.LENGTH_SHORT).show();
                }else {
                    if (hasInvitation) {
                        Intent intent = new Intent(PregameFinder.this, EventsListActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, R.string.no_parties_yet, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity starts only after sign-out succeeds; a failure shows an error toast
                // and stays here.
                AuthUI.getInstance()
                        .signOut(activity)
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                startActivity(intent);
                            }
                        });
            }
        });

        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PregameFinder.this);
                alertDialogBuilder.setMessage(R.string.you_sure);
                alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A successful deletion goes to MainActivity. On failure, an error toast
                        // is shown and the Facebook sign-in screen is launched with
                        // RC_SIGN_IN_AGAIN, since Firebase refuses to delete an account without a
                        // recent sign-in.
                        AuthUI.getInstance()
                                .delete(activity)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                                        // re-authenticate the user
                                        // Choose authentication providers
                                        List<AuthUI.IdpConfig> providers = Arrays.asList(
                                                new AuthUI.IdpConfig.FacebookBuilder().build());
                                        // Create and launch sign-in intent
                                        startActivityForResult(
                                                AuthUI.getInstance()
                                                        .createSignInIntentBuilder()
                                                        .setAvailableProviders(providers)
                                                        .build(),
                                                RC_SIGN_IN_AGAIN);

                                    }
                                })
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                        startActivity(intent);
                                    }
                                });
                    }
                });

                // "No" only dismisses the dialog.
                alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });
    }

    /**
     * When Play Services are missing or outdated, a fixable error prompts the user to install or
     * update them; any other error finishes the activity.
     */
    public void checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.makeGooglePlayServicesAvailable(this);
            } else {
                finish();
            }
        }
    }

    /**
     * super is not called, so back opens MainActivity instead of finishing this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached by the same users/<uid> path it was attached to, using the user captured in
        // onCreate.
        mDatabase.child("users").child(user.getUid()).removeEventListener(userListener);
    }
}
