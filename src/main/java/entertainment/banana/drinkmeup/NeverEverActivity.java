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

public class NeverEverActivity extends AppCompatActivity {
    private SwipePlaceHolderView mSwipeView;
    private Context mContext;
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swiping);

        mSwipeView = (SwipePlaceHolderView)findViewById(R.id.swipeView);
        titleView= (TextView)findViewById(R.id.swipe_title);
        titleView.setText(R.string.never_have_i_ever);
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.never_have_i_ever_logo,0,0,0);
        // The application context, not the activity, is what each card receives.
        mContext = getApplicationContext();

        // Up to five cards are rendered at once, with a top padding of 20 and a relative scale of
        // 0.01 setting how the stacked cards are offset.
        mSwipeView.getBuilder()
                .setDisplayViewCount(5)
                .setSwipeDecor(new SwipeDecor()
                        .setPaddingTop(20)
                        .setRelativeScale(0.01f));

        List<String> neverList = Arrays.asList(getResources().getStringArray(R.array.never_ever_array));
        // Arrays.asList gives a fixed-size list backed by the array, which still allows this
        // in-place shuffle.
        Collections.shuffle(neverList);
        for(String neverEvers : neverList){
            mSwipeView.addView(new NeverEverCard(mContext, neverEvers, mSwipeView));
        }
    }
}
