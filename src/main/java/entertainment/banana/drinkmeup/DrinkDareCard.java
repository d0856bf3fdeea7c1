/*
 * Binds one dare to a swipe card. The constructor splits the resource string into a shot count and
 * the dare text, and onResolved shows the text with one to three shot icons. Swiping in adds the
 * card back through the stored swipe view, and the other swipe callbacks do nothing.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;

@Layout(R.layout.drink_dare_card)
public class DrinkDareCard {

    @View(R.id.dare_description)
    private TextView dareView;

    @View(R.id.first_shot)
    private ImageView firstShot;

    @View(R.id.second_shot)
    private ImageView secondShot;

    @View(R.id.third_shot)
    private ImageView thirdShot;

    private Context mContext;
    private SwipePlaceHolderView mSwipeView;
    private String mCard;
    private int mShots;

    // The first character of a card is its shot count, the rest is the dare text
    public DrinkDareCard(Context context, String card, SwipePlaceHolderView swipeView) {
        mContext = context;
        // For example, "2Do a handstand" gives mShots 2 and the text "Do a handstand". A non-digit
        // first character makes parseInt throw, and an empty string makes substring throw.
        mCard = card.substring(1);
        mShots = Integer.parseInt(card.substring(0, 1));
        mSwipeView = swipeView;
    }

    /**
     * Called when the card's views are bound. The first icon always shows, the second from 2 shots
     * and the third from 3, so 0 or 1 shows one icon and any count of 3 or more shows three.
     */
    @Resolve
    private void onResolved(){
        dareView.setText(mCard);
        firstShot.setVisibility(android.view.View.VISIBLE);
        if(mShots > 1)
            secondShot.setVisibility(android.view.View.VISIBLE);
        else
            secondShot.setVisibility(android.view.View.INVISIBLE);
        if(mShots > 2)
            thirdShot.setVisibility(android.view.View.VISIBLE);
        else
            thirdShot.setVisibility(android.view.View.INVISIBLE);

        }

    @SwipeOut
    private void onSwipedOut(){
    }

    @SwipeCancelState
    private void onSwipeCancelState(){

    }

    /**
     * Adding this same card again puts it back in the deck, so a dare swiped in comes round again
     * instead of being discarded.
     */
    @SwipeIn
    private void onSwipeIn(){
        mSwipeView.addView(this);
    }

    @SwipeInState
    private void onSwipeInState(){

    }

    @SwipeOutState
    private void onSwipeOutState(){

    }
}
