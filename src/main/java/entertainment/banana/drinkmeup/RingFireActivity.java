/*
 * Runs a ring-of-cards drinking game: setUp lays out 52 face-down card views in a ring, and a tap
 * on one calls pullCard, which draws a random card, shows it face up and sets the instruction text
 * for its rank. Tapping the face-up card returns to the ring, and after the last card a reset
 * button calls setUp again. The fields size, kings and cardUp carry the game state across these
 * click handlers, and setUp must run before any of them.
 */
package entertainment.banana.drinkmeup;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Random;

public class RingFireActivity extends AppCompatActivity {

    /**
     * Points at the shared Cards.deck array itself, so the in-place swaps in pullCard reorder that
     * array; the next round starts from the order the previous one left.
     */
    Card[] deck;
    Random random;
    RelativeLayout relativeLayout;
    /**
     * size is the count of cards not yet drawn, which sit in deck[0..size-1]; kings counts the
     * kings still to be drawn.
     */
    int size, kings;
    /**
     * True while a drawn card is showing, which blocks taps on the ring until it is dismissed.
     */
    boolean cardUp;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_fire);

        deck = Cards.deck;
        // Seeded with the current time in milliseconds, so each launch draws a different sequence.
        random = new Random(Calendar.getInstance().getTimeInMillis());

        textView = (TextView) findViewById(R.id.ring_fire_instructions);
        relativeLayout = (RelativeLayout) findViewById(R.id.ring_fire_relative_layout);
        setUp();
    }

    public void setUp() {
        textView.setText(R.string.ring_fire_first);
        Resources resources = this.getResources();
        // Resets the counters for a full deck, so a reset after the last card starts a clean
        // round.
        size = 52;
        kings = 4;
        cardUp = false;
        // j and k are the horizontal steps for the left and right halves, and l is the vertical
        // step, starting 20 steps below the center.
        int j = 0, k = 0, l = 20;

        int statusBarHeight = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getIdentifier returns 0 when the dimension is absent, which leaves the status-bar height
        // at 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        // Vertical step: half the usable height minus 300 px, split over 20 steps. For a 1920 px
        // screen with no status bar, (960 - 300) / 20 = 33 px, so the first card sits 20 * 33 =
        // 660 px below center.
        int height = (metrics.heightPixels - statusBarHeight) / 2;
        height -= 300;
        height /= 20;
        // Horizontal step: the width minus one card's 200 px, over 26 steps. For 1080 px this is
        // 880 / 26 = 33 px.
        int width = (metrics.widthPixels - 200);
        width /= 26;

        // Lay the face-down cards out in a ring, alternating between the left and right halves
        for (int i = 0; i < 52; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 400);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.card_back);
            imageView.setLayoutParams(params);
            imageView.setTranslationY(height * l);
            // Even cards move left (j down to -13) for the first half, then back; odd cards mirror
            // this on the right with k. Only even cards lower l, so each odd card shares a row
            // with the even card after it, and l ends at -6 for card 51.
            if (i % 2 == 0) {
                imageView.setTranslationX(width * j);
                l--;
                if (i < 26) {
                    j--;
                } else {
                    j++;
                }
            } else {
                imageView.setTranslationX(width * k);
                if (i < 26) {
                    k++;
                } else {
                    k--;
                }
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the tapped face-down view only when no card is showing, so the 52
                    // views are matched one to one with 52 draws and size stays above zero
                    // whenever pullCard runs.
                    if (!cardUp) {
                        cardUp = true;
                        relativeLayout.removeView(v);
                        pullCard();
                    }
                }
            });
            relativeLayout.addView(imageView);
        }
    }

    public void pullCard() {
        // Pick a random card from the remaining ones and move it behind the remaining range
        int nr = random.nextInt(size);
        Card c = deck[nr];
        size--;
        deck[nr] = deck[size];
        deck[size] = c;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(400, 600);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView image = new ImageView(this);
        image.setImageResource(c.id);
        image.setLayoutParams(params);
        image.setTranslationY(50);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUp = false;
                relativeLayout.removeView(v);
                // size reaches 0 only after the 52nd draw, and only then is the end text and reset
                // button shown instead of the next-player prompt.
                if (size > 0) {
                    textView.setText(R.string.next_player);
                } else {
                    textView.setText(R.string.ring_fire_end);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    Button button = new Button(getBaseContext());
                    button.setLayoutParams(params);
                    button.setText(R.string.reset);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reset button removes itself before setUp rebuilds the ring, so
                            // buttons don't pile up across rounds.
                            relativeLayout.removeView(v);
                            setUp();
                        }
                    });
                    relativeLayout.addView(button);
                }
            }
        });
        relativeLayout.addView(image);
        // Ranks 1 to 13 each pick an instruction string; any other value matches no case and
        // leaves the text unchanged.
        switch (c.nr) {
            case 1:
                textView.setText(R.string.ring_fire_ace);
                break;
            case 2:
                textView.setText(R.string.ring_fire_two);
                break;
            case 3:
                textView.setText(R.string.ring_fire_three);
                break;
            case 4:
                textView.setText(R.string.ring_fire_four);
                break;
            case 5:
                textView.setText(R.string.ring_fire_five);
                break;
            case 6:
                textView.setText(R.string.ring_fire_six);
                break;
            case 7:
                textView.setText(R.string.ring_fire_seven);
                break;
            case 8:
                textView.setText(R.string.ring_fire_eight);
                break;
            case 9:
                textView.setText(R.string.ring_fire_nine);
                break;
            case 10:
                textView.setText(R.string.ring_fire_ten);
                break;
            case 11:
                textView.setText(R.string.ring_fire_jack);
                break;
            case 12:
                textView.setText(R.string.ring_fire_queen);
                break;
            case 13:
                // The count is lowered before the check, so the first three kings show the usual
                // text and the fourth, taking kings from 1 to 0, shows the last-king text.
                kings--;
                if (kings >= 1) {
                    textView.setText(R.string.ring_fire_king);
                } else {
                    textView.setText(R.string.ring_fire_king_last);
                }
                break;
        }
    }

}
