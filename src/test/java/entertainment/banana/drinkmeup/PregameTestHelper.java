package entertainment.banana.drinkmeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.storage.FirebaseStorage;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import entertainment.banana.drinkmeup.util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the Pregame Finder tests: a clean database, a signed-in user, reads of the
 * tree and Storage, and the answers a phone gives to the app's intents.
 */
class PregameTestHelper {

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Passing a null uid leaves nobody signed in. The final idle runs the callbacks the reset
     * queued before the test starts.
     */
    static void reset(String uid, String name) {
        // A phone creates the manifest's content providers when the app's process starts;
        // Robolectric doesn't. Each test is a new process, with a new database and storage.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Drops the previous test's Glide instance so it can't carry into the new process.
        GlideApp.tearDown();
        MainActivity.adFree = false;
        IabHelper.clearTestPurchases();
        FirebaseAuth.getInstance().setCurrentUser(uid == null ? null : new FirebaseUser(uid, name));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A party as CreatePartyActivity writes it. */
    static void party(String id, String host, String hostName, long time) {
        // guys, girls and vips are the invitations left for each kind; inviting someone lowers the
        // matching count.
        Map<String, Object> party = new HashMap<>();
        party.put("country", "usa");
        party.put("state", "texas");
        party.put("city", "austin");
        party.put("time", time);
        party.put("address", "1 Main St");
        party.put("description", "Bring ice");
        party.put("guys", 25);
        party.put("girls", 25);
        party.put("vips", 1);
        party.put("name", hostName);
        party.put("uid", host);
        party.put("accepted", 0);
        db().child("parties/" + id).setValue(party);
    }

    /**
     * Reads synchronously: the single-value listener fires during idle, so the value is set by
     * return. Gives null for an absent path or a cancelled read.
     */
    static Object read(String path) {
        final Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    static boolean stored(String path) {
        // Long.MAX_VALUE lifts the download size limit; the task is checked without waiting for
        // it.
        return FirebaseStorage.getInstance().getReference().child(path).getBytes(Long.MAX_VALUE).isSuccessful();
    }

    /** Lays a list out on a tall screen and returns the view of one of its items. */
    static View item(RecyclerView list, int position) {
        // An exact 320 by 4000 layout binds enough items; findViewHolderForAdapterPosition returns
        // null for an item not laid out, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void putPicture(String path) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 8 by 8 JPEG, so Glide has bytes it can decode.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        FirebaseStorage.getInstance().getReference().child(path).putBytes(jpeg.toByteArray());
    }

    /** Waits for Glide, on its own threads, to replace what the view shows. */
    static Drawable loaded(ImageView view) throws InterruptedException {
        Drawable before = view.getDrawable();
        // At most 250 waits of 20 ms, about 5 seconds; the drawable is then returned even if
        // unchanged.
        for (int i = 0; i < 250 && view.getDrawable() == before; i++) {
            Thread.sleep(20);
            idle();
        }
        return view.getDrawable();
    }

    static String toast() {
        // Null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String started(Activity activity) {
        // Idles first so starts posted to the main looper are recorded. Takes the intent off the
        // queue and returns null when nothing was started.
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Taps the picture view and answers the chooser with a camera picture. */
    static void choosePicture(Activity activity, int imageViewId) {
        activity.findViewById(imageViewId).performClick();
        // The chooser is cleared from the queue so a later started() does not return it.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A bitmap in the "data" extra is how a camera returns its picture.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        idle();
    }
}
