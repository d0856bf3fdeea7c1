/*
 * Loads the signed-in host's party and fills a swipe stack with candidate profiles, then writes an
 * invitation as each card is swiped in. Three single-read listeners form a chain. onCreate reads
 * the party id stored for the user, and getParty reads that party's remaining guy, girl and VIP
 * invitations, its location and its invited set. getProfiles then reads the partygoers under that
 * country, state and city. ProfileCard calls invite back, which checks and lowers the counts held
 * in fields and mirrors them to the database.
 */
package entertainment.banana.drinkmeup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import static entertainment.banana.drinkmeup.Database.AGE;
import static entertainment.banana.drinkmeup.Database.CITY;
import static entertainment.banana.drinkmeup.Database.COUNTRY;
import static entertainment.banana.drinkmeup.Database.DESCRIPTION;
import static entertainment.banana.drinkmeup.Database.GIRLS;
import static entertainment.banana.drinkmeup.Database.GUYS;
import static entertainment.banana.drinkmeup.Database.INVITATIONS;
import static entertainment.banana.drinkmeup.Database.INVITED;
import static entertainment.banana.drinkmeup.Database.MALE;
import static entertainment.banana.drinkmeup.Database.NAME;
import static entertainment.banana.drinkmeup.Database.PARTIES;
import static entertainment.banana.drinkmeup.Database.PARTY;
import static entertainment.banana.drinkmeup.Database.PARTYGOERS;
import static entertainment.banana.drinkmeup.Database.STATE;
import static entertainment.banana.drinkmeup.Database.TIME;
import static entertainment.banana.drinkmeup.Database.USERS;
import static entertainment.banana.drinkmeup.Database.VIPS;

/**
 * The host swipes through the people looking for a party in the party's city: swiping a card in
 * invites that person, swiping it out skips them.
 */
public class ProfileSwipeActivity extends AppCompatActivity {

    // Looking lasts 12 hours, see PregameFinder
    private static final long LOOKING_TIME = 3600000 * 12;

    private SwipePlaceHolderView mSwipeView;
    private DatabaseReference mDatabase;
    private FirebaseUser user;
    TextView titleView;
    /**
     * Set in getParty and used by invite for every write; stays null until the party has loaded.
     */
    String partyId;
    /**
     * Invitations still available per kind, copied from the party when it loads and lowered
     * locally on each invite, so the next check sees the new value without a database read.
     */
    long guys, girls, vips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swiping);

        mSwipeView = (SwipePlaceHolderView) findViewById(R.id.swipeView);
        titleView = (TextView) findViewById(R.id.swipe_title);
        titleView.setText(R.string.invite_people);
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pregame_logo, 0, 0, 0);

        // Up to five cards are stacked at once; the in and out layouts appear over a card while it
        // is dragged.
        mSwipeView.getBuilder().setDisplayViewCount(5).setSwipeDecor(
                new SwipeDecor().setPaddingTop(20).setRelativeScale(0.01f)
                .setSwipeInMsgLayoutId(R.layout.dare_swipe_in)
                .setSwipeOutMsgLayoutId(R.layout.dare_swipe_out));

        user = FirebaseAuth.getInstance().getCurrentUser();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child(USERS).child(user.getUid()).child(PARTY).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    getParty((String) dataSnapshot.getValue());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    void getParty(final String id) {
        mDatabase.child(PARTIES).child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot party) {
                // A party id with no party behind it ends the chain here and leaves the stack
                // empty without a message.
                if (!party.exists()) {
                    return;
                }
                partyId = id;
                guys = (long) party.child(GUYS).getValue();
                girls = (long) party.child(GIRLS).getValue();
                vips = (long) party.child(VIPS).getValue();
                // The invited snapshot is handed on rather than re-read, so the filter uses who
                // was invited when the party loaded.
                getProfiles((String) party.child(COUNTRY).getValue(), (String) party.child(STATE).getValue(),
                        (String) party.child(CITY).getValue(), party.child(INVITED));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Adds a card for everyone looking in the party's city, but the host, those already invited and
     * those whose profile is over 12 hours old.
     */
    void getProfiles(String country, String state, String city, final DataSnapshot invited) {
        mDatabase.child(PARTYGOERS).child(country).child(state).child(city).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Counts only cards actually added, so the toast below shows both when the city
                // has nobody and when every entry was filtered out.
                int count = 0;
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    long time = (long) ds.child(TIME).getValue();
                    // Skips the host's own entry, anyone in the invited snapshot, and entries
                    // whose time is LOOKING_TIME or more ago. 12 × 3,600,000 = 43,200,000 ms, so
                    // an entry written 13 hours ago (46,800,000 ms) is skipped while one from 11
                    // hours ago is shown.
                    if (ds.getKey().equals(user.getUid()) || invited.child(ds.getKey()).exists()
                            || System.currentTimeMillis() - time >= LOOKING_TIME) {
                        continue;
                    }
                    Profile profile = new Profile(ds.getKey(), (boolean) ds.child(MALE).getValue(),
                            (String) ds.child(DESCRIPTION).getValue(), (String) ds.child(NAME).getValue(),
                            time, (long) ds.child(AGE).getValue());
                    mSwipeView.addView(new ProfileCard(getApplicationContext(), profile, ProfileSwipeActivity.this));
                    count++;
                }
                if (count == 0) {
                    Toast.makeText(ProfileSwipeActivity.this, R.string.no_profiles, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Invites the person as a guy, a girl or a VIP, while the party has such invitations left.
     */
    public void invite(Profile profile, boolean vip) {
        // VIP is checked first, so a VIP invitation to a man draws on VIPS, not GUYS. left names
        // the party child to update, and count is its local value.
        String left = vip ? VIPS : profile.isMale() ? GUYS : GIRLS;
        long count = vip ? vips : profile.isMale() ? guys : girls;
        // With the count at zero, nothing is written.
        if (count <= 0) {
            Toast.makeText(this, R.string.no_invitations_left, Toast.LENGTH_SHORT).show();
            return;
        }
        if (vip) {
            vips--;
        } else if (profile.isMale()) {
            guys--;
        } else {
            girls--;
        }
        mDatabase.child(USERS).child(profile.getUserId()).child(INVITATIONS).child(partyId).setValue(vip ? "V" : "I");
        // Recording the person under INVITED keeps getProfiles from offering them again on a later
        // visit.
        mDatabase.child(PARTIES).child(partyId).child(INVITED).child(profile.getUserId()).setValue(true);
        // Writes count - 1 using the value read before the decrement, e.g. guys 3 becomes 2 both
        // here and in the field.
        mDatabase.child(PARTIES).child(partyId).child(left).setValue(count - 1);
        Toast.makeText(this, getString(R.string.invited) + " " + profile.getName(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Starts PregameFinder instead of finishing, since super.onBackPressed is not called.
        Intent intent = new Intent(this, PregameFinder.class);
        startActivity(intent);
    }
}
