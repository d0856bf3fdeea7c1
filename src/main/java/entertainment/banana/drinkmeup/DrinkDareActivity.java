/*
 * Shows the drink-or-dare deck: reads the dare strings from resources, shuffles them, and adds
 * each one as a DrinkDareCard to a swipe view that stacks up to five cards at a time.
 */
package entertainment.banana.drinkmeup;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DrinkDareActivity extends AppCompatActivity {

    private SwipePlaceHolderView mSwipeView;
    private Context mContext;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swiping);

        mSwipeView = (SwipePlaceHolderView) findViewById(R.id.swipeView);

        titleView = (TextView) findViewById(R.id.swipe_title);
        titleView.setText(R.string.drink_or_dare);
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.drink_or_dare_logo, 0, 0, 0);

        mContext = getApplicationContext();
        // SwipeDecor sets the top padding, the scale step between stacked cards and the layouts
        // shown while a card is swiped in or out.
        mSwipeView.getBuilder().setDisplayViewCount(5).setSwipeDecor(
                new SwipeDecor().setPaddingTop(20).setRelativeScale(0.01f)
                .setSwipeInMsgLayoutId(R.layout.dare_swipe_in)
                .setSwipeOutMsgLayoutId(R.layout.dare_swipe_out));
        String[] dareData = getResources().getStringArray(R.array.dares_array);
        // Arrays.asList gives a fixed-size list backed by the array, which shuffle can reorder in
        // place, so each launch gets a fresh order.
        List<String> dares = Arrays.asList(dareData);
        Collections.shuffle(dares);

        for(String dare : dares){
            // Each card receives the swipe view so that it can add itself back when swiped in.
            mSwipeView.addView(new DrinkDareCard(mContext, dare, mSwipeView));
        }

    }

}
