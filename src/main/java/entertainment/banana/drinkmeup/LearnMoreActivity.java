/*
 * Shows a description screen for one game, or for the ad explanation, chosen by a string extra on
 * the launching intent. onCreate matches the extra against the public constants and fills a title
 * and a body text from string resources; each game also gets its logo drawn beside the title. Only
 * the pregame choice also reveals an extra section whose text views respond to tapped links.
 */
package entertainment.banana.drinkmeup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Displays info about a game.
 */

public class LearnMoreActivity extends AppCompatActivity {

    // Here are the constant Strings for game/info to show.
    // Extra
    public static final String LEARN_MORE_EXTRA = "learnMoreExtra"; // The extra for this Activity

    // Variations
    public static final String VIDEO = "video"; // Info on ads
    /**
     * Each constant is a value accepted for LEARN_MORE_EXTRA. The switch in onCreate compares
     * against these exact strings, so callers should pass the constants rather than literals.
     */
    public static final String NEVER_HAVE_I_EVER = "neverEver";
    public static final String PYRAMID = "pyramid";
    public static final String PREGAME = "pregame";
    public static final String RING_OF_FIRE = "ringFire";
    public static final String DRINK_OR_DARE = "drinkDare";
    public static final String HORSE_RACE = "horseRace";
    public static final String PANDA = "panda";

    TextView titleView;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_more);

        Intent intent = getIntent();
        // If the extra is absent this is null, and switching on a null String throws
        // NullPointerException, so every launch must set it. A value matching no case leaves the
        // layout's default text.
        String whichOne = intent.getStringExtra(LEARN_MORE_EXTRA);

        // Findview the TextViews
        titleView = (TextView) findViewById(R.id.learn_more_title);
        textView = (TextView) findViewById(R.id.learn_more_text);


        // Now set the text view to the appropriate strings
        switch(whichOne){
            case VIDEO:
                // The ad info gets no logo, unlike every game case below.
                titleView.setText(R.string.why_ad);
                textView.setText(R.string.ads_more);
                break;
            case NEVER_HAVE_I_EVER:
                titleView.setText(R.string.never_have_i_ever);
                // Places the logo at the left of the title text; the zeros mean no drawable at the
                // top, right and bottom.
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.never_have_i_ever_logo, 0, 0, 0);
                textView.setText(R.string.never_ever_more);
                break;
            case PYRAMID:
                titleView.setText(R.string.pyramid);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pyramid_logo, 0, 0, 0);
                textView.setText(R.string.pyramid_more);
                break;
            case RING_OF_FIRE:
                titleView.setText(R.string.ring_of_fire);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ring_of_fire_logo, 0, 0, 0);
                textView.setText(R.string.ring_fire_more);
                break;
            case DRINK_OR_DARE:
                titleView.setText(R.string.drink_or_dare);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.drink_or_dare_logo, 0, 0, 0);
                textView.setText(R.string.drink_dare_more);
                break;
            case HORSE_RACE:
                titleView.setText(R.string.horse_race);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.horse_race_logo, 0, 0, 0);
                textView.setText(R.string.horse_race_more);
                break;
            case PANDA:
                titleView.setText(R.string.panda);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.panda_logo, 0, 0, 0);
                textView.setText(R.string.panda_more);
                break;
            case PREGAME:
                titleView.setText(R.string.pregame_finder);
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.pregame_logo, 0, 0, 0);
                textView.setText(R.string.pregame_more);
                // There are extra links
                LinearLayout ll = (LinearLayout) findViewById(R.id.extra_info_layout);
                // This section is made visible only in this case; the other cases never touch it.
                ll.setVisibility(View.VISIBLE);
                TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy_text_view);
                // LinkMovementMethod makes links inside these texts respond to taps instead of
                // staying plain text.
                privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
                TextView termsOfUse = (TextView) findViewById(R.id.terms_of_use_text_view);
                termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
    }

}
