/*
 * One swipe card that shows a single text. The constructor keeps the text, and once
 * PlaceHolderView has bound the layout's view, onResolved writes the text in; the context and
 * swipe view arguments are not kept.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.View;

@Layout(R.layout.never_ever_card)
public class NeverEverCard {

    @View(R.id.never_ever_description)
    private TextView neverEverView;

    private String mCard;

    public NeverEverCard(Context context, String card, SwipePlaceHolderView swipeView) {
        mCard = card;
    }

    @Resolve
    private void onResolved(){
        neverEverView.setText(mCard);
    }
}
