/*
 * Shows one Profile on a swipe card and reports a swipe-in back to the activity that made it.
 * PlaceHolderView binds the annotated views, calls onResolved to fill them, and calls onSwipeIn
 * when the card is swiped in.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;

/**
 * Swipe card of one person looking for a party; swiping it in invites them.
 */
@Layout(R.layout.profile_card)
public class ProfileCard {

    @View(R.id.profile_picture_view)
    private ImageView pictureView;

    @View(R.id.profile_name_age_text_view)
    private TextView nameAgeView;

    @View(R.id.profile_description_text_view)
    private TextView descriptionView;

    @View(R.id.profile_vip_box)
    private CheckBox vipBox;

    /**
     * ProfileSwipeActivity passes the application context, so the Glide load below is tied to the
     * app rather than to the activity.
     */
    private Context mContext;
    private Profile mProfile;
    private ProfileSwipeActivity mActivity;

    public ProfileCard(Context context, Profile profile, ProfileSwipeActivity activity) {
        mContext = context;
        mProfile = profile;
        mActivity = activity;
    }

    @Resolve
    private void onResolved(){
        // Reads as name, comma, age, e.g. "Bea, 21".
        nameAgeView.setText(mProfile.getName() + ", " + mProfile.getAge());
        descriptionView.setText(mProfile.getDescription());
        // The picture is stored under the time the profile was made, see CreateProfileActivity
        Glide.with(mContext).load(FirebaseStorage.getInstance().getReference()
                .child("users/" + mProfile.getTime() + mProfile.getUserId() + ".jpg")).into(pictureView);
    }

    @SwipeIn
    private void onSwipeIn(){
        // The VIP box is read at swipe time, so checking it just before swiping makes this a VIP
        // invitation.
        mActivity.invite(mProfile, vipBox.isChecked());
    }
}
