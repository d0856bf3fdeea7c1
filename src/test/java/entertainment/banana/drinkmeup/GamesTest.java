/*
 * Exercises the main menu and each drinking game in Robolectric: the menu's links to learn-more
 * pages and game screens, the swipe decks, the pyramid's look, climb, claim and end phases, a full
 * ring of fire deck, the horse race's timing and layout, and the panda dice rules. Timed
 * animations are finished by advancing the main looper's clock by set amounts instead of waiting.
 * Several tests read the activities' fields (bigCard, deck, size, rolling, victimPresent)
 * directly. Some overwrite game state, such as a player's cards, to force one outcome. Card swipes
 * and touches go through SwipeTestHelper.
 */
package entertainment.banana.drinkmeup;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mindorks.placeholderview.SwipePlaceHolderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static List<String> array(int id) {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(id));
    }

    /**
     * Moves the main looper's clock forward by millis and runs everything due in that span, so
     * timed handlers and animations complete without real waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clicks a view of the menu and returns the activity it starts. */
    private static Intent clickOnMenu(MainActivity menu, int id) {
        // Idling lets any work queued by the click run first. getNextStartedActivity then takes
        // the intent off Robolectric's queue, so each click in the loops is checked against its
        // own intent.
        menu.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(menu).getNextStartedActivity();
    }

    private static MainActivity menu() {
        // adFree is static and outlives a single activity, so it is set to false before each menu
        // is built rather than left from earlier code.
        MainActivity.adFree = false;
        return Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    @Test
    public void everyMoreOpensItsLearnMoreAndEveryPlayItsGame() {
        MainActivity menu = menu();
        // Each row holds the "more" view to click, the title string expected on the learn-more
        // page and the body string expected under it.
        int[][] more = {
                {R.id.ad_free_more, R.string.why_ad, R.string.ads_more},
                {R.id.never_have_i_ever_more, R.string.never_have_i_ever, R.string.never_ever_more},
                {R.id.pyramid_more, R.string.pyramid, R.string.pyramid_more},
                {R.id.ring_of_fire_more, R.string.ring_of_fire, R.string.ring_fire_more},
                {R.id.drink_or_dare_more, R.string.drink_or_dare, R.string.drink_dare_more},
                {R.id.horse_race_more, R.string.horse_race, R.string.horse_race_more},
                {R.id.panda_more, R.string.panda, R.string.panda_more},
                {R.id.pregame_finder_more, R.string.pregame_finder, R.string.pregame_more}};
        for (int[] m : more) {
            Intent intent = clickOnMenu(menu, m[0]);
            assertEquals(LearnMoreActivity.class.getName(), intent.getComponent().getClassName());
            LearnMoreActivity learnMore = Robolectric.buildActivity(LearnMoreActivity.class, intent).setup().get();
            TextView title = (TextView) learnMore.findViewById(R.id.learn_more_title);
            assertEquals(string(m[1]), title.getText().toString());
            assertEquals(string(m[2]), ((TextView) learnMore.findViewById(R.id.learn_more_text)).getText().toString());
            // Every page except the ad-free one shows a drawable at index 0 of the title's
            // compound drawables, the left-hand one.
            assertEquals(m[0] != R.id.ad_free_more, title.getCompoundDrawables()[0] != null);
            boolean pregame = m[0] == R.id.pregame_finder_more;
            // Only the pregame finder page shows the extra info layout, and on it the privacy
            // policy and terms texts handle their links through LinkMovementMethod.
            assertEquals(pregame ? View.VISIBLE : View.GONE, learnMore.findViewById(R.id.extra_info_layout).getVisibility());
            if (pregame) {
                assertTrue(((TextView) learnMore.findViewById(R.id.privacy_policy_text_view)).getMovementMethod() instanceof LinkMovementMethod);
                assertTrue(((TextView) learnMore.findViewById(R.id.terms_of_use_text_view)).getMovementMethod() instanceof LinkMovementMethod);
            }
        }
        Object[][] play = {
                {R.id.never_have_i_ever_play, NeverEverActivity.class}, {R.id.drink_or_dare_play, DrinkDareActivity.class},
                {R.id.pyramid_play, PyramidActivity.class}, {R.id.ring_of_fire_play, RingFireActivity.class},
                {R.id.horse_race_play, HorseRaceActivity.class}, {R.id.panda_play, PandaActivity.class}};
        for (Object[] p : play) {
            assertEquals(((Class<?>) p[1]).getName(), clickOnMenu(menu, (Integer) p[0]).getComponent().getClassName());
        }
    }

    @Test
    public void neverEverShowsFiveShuffledCardsAndSwipesThem() {
        NeverEverActivity activity = Robolectric.buildActivity(NeverEverActivity.class).setup().visible().get();
        SwipePlaceHolderView swipeView = (SwipePlaceHolderView) activity.findViewById(R.id.swipeView);
        List<String> statements = array(R.array.never_ever_array);
        // The stack shows five cards, and it still holds five after two swipes.
        assertEquals(5, swipeView.getChildCount());
        String first = SwipeTestHelper.topText(swipeView, R.id.never_ever_description);
        assertTrue(statements.contains(first));

        // A 200 px drag to either side is a swipe and brings a different statement to the top. The
        // 30 px drag below is not.
        SwipeTestHelper.swipe(swipeView, 200);
        String second = SwipeTestHelper.topText(swipeView, R.id.never_ever_description);
        assertNotEquals(first, second);
        SwipeTestHelper.swipe(swipeView, -200);
        assertNotEquals(second, SwipeTestHelper.topText(swipeView, R.id.never_ever_description));
        assertEquals(5, swipeView.getChildCount());

        // A short drag is no swipe: the card stays
        String third = SwipeTestHelper.topText(swipeView, R.id.never_ever_description);
        SwipeTestHelper.swipe(swipeView, 30);
        assertEquals(third, SwipeTestHelper.topText(swipeView, R.id.never_ever_description));
    }

    @Test
    public void drinkDareShowsShotsAndSwipingInPutsTheCardBack() {
        DrinkDareActivity activity = Robolectric.buildActivity(DrinkDareActivity.class).setup().visible().get();
        SwipePlaceHolderView swipeView = (SwipePlaceHolderView) activity.findViewById(R.id.swipeView);
        List<String> dares = array(R.array.dares_array);
        String first = SwipeTestHelper.topText(swipeView, R.id.dare_description);
        // Swipes once per dare. Each dare string starts with one digit giving its shot count, and
        // the rest is the text the card shows. For example, "2Drink twice" shows "Drink twice"
        // with the first and second shot icons visible and the third hidden.
        for (int i = 0; i < dares.size(); i++) {
            View card = SwipeTestHelper.topCard(swipeView);
            String text = SwipeTestHelper.topText(swipeView, R.id.dare_description);
            int shots = 0;
            for (String dare : dares) {
                if (dare.substring(1).equals(text)) {
                    shots = Integer.parseInt(dare.substring(0, 1));
                }
            }
            assertTrue(shots >= 1 && shots <= 3);
            assertEquals(View.VISIBLE, card.findViewById(R.id.first_shot).getVisibility());
            assertEquals(shots > 1, card.findViewById(R.id.second_shot).getVisibility() == View.VISIBLE);
            assertEquals(shots > 2, card.findViewById(R.id.third_shot).getVisibility() == View.VISIBLE);
            SwipeTestHelper.swipe(swipeView, 200);
        }
        // Every card was swiped in and went back at the end, so the first is on top again
        assertEquals(first, SwipeTestHelper.topText(swipeView, R.id.dare_description));

        // While dragging, the swipe-in and swipe-out messages show
        ViewGroup card = (ViewGroup) SwipeTestHelper.topCard(swipeView);
        // Pressing at 300 and moving to 500 shows child 1. Moving to 100, left of the start, hides
        // it and shows child 2. Coming back to 300 and lifting there hides child 2 and leaves the
        // same card on top, since the net drag is zero.
        SwipeTestHelper.touch(card, MotionEvent.ACTION_DOWN, 300);
        SwipeTestHelper.touch(card, MotionEvent.ACTION_MOVE, 500);
        assertEquals(View.VISIBLE, card.getChildAt(1).getVisibility());
        SwipeTestHelper.touch(card, MotionEvent.ACTION_MOVE, 100);
        assertEquals(View.GONE, card.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, card.getChildAt(2).getVisibility());
        SwipeTestHelper.touch(card, MotionEvent.ACTION_MOVE, 300);
        SwipeTestHelper.touch(card, MotionEvent.ACTION_UP, 300);
        assertEquals(View.GONE, card.getChildAt(2).getVisibility());
        assertEquals(card, SwipeTestHelper.topCard(swipeView));
    }

    /** Taps a card and then the enlarged card, to put it away again. */
    private static void look(PyramidGameActivity game, View card) {
        // Fails at once if the tap did not enlarge the card. Taps that should be refused are
        // checked separately, by expecting bigCard to stay GONE.
        card.performClick();
        assertEquals(View.VISIBLE, game.bigCard.getVisibility());
        game.bigCard.performClick();
    }

    @Test
    public void pyramidFromPickerToGameOver() {
        PyramidActivity picker = Robolectric.buildActivity(PyramidActivity.class).setup().get();
        ((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(2);
        picker.findViewById(R.id.pyramid_button).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        // The picker's value travels as the EXTRA int. The default of 0 would only show if the
        // extra were missing.
        assertEquals(2, intent.getIntExtra(PyramidGameActivity.EXTRA, 0));

        PyramidGameActivity game = Robolectric.buildActivity(PyramidGameActivity.class, intent).setup().get();
        // With two players, the hands of players three and four are GONE.
        assertEquals(View.GONE, game.playerThreeOne.getVisibility());
        assertEquals(View.GONE, game.playerFourOne.getVisibility());
        TextView text = game.textView;

        // Look phase: player one looks at the three cards, then player two
        look(game, game.playerOneOne);
        // Player two cannot look while player one still has unseen cards, so the tap leaves
        // bigCard hidden.
        game.playerTwoOne.performClick();
        assertEquals(View.GONE, game.bigCard.getVisibility());
        look(game, game.playerOneTwo);
        look(game, game.playerOneThree);
        assertEquals(string(R.string.pyramid_second), text.getText().toString());
        look(game, game.playerTwoOne);
        look(game, game.playerTwoTwo);
        look(game, game.playerTwoThree);
        assertEquals(string(R.string.pyramid_step_one), text.getText().toString());

        // The second row stays closed until the whole bottom row is open
        game.rowTwo[0].performClick();
        assertEquals(View.GONE, game.bigCard.getVisibility());
        ImageView[][] rows = {game.rowOne, game.rowTwo, game.rowThree, game.rowFour, game.rowFive};
        // rowOne is the first row to open. After each of its cards, and through to rowFive, the
        // text reads step_two, the 1-based row number and step_three, e.g. "<step_two> 3
        // <step_three>" while rowThree is being opened.
        for (int row = 0; row < 5; row++) {
            for (ImageView card : rows[row]) {
                look(game, card);
                assertEquals(string(R.string.pyramid_step_two) + " " + (row + 1) + " " + string(R.string.pyramid_step_three),
                        text.getText().toString());
            }
        }
        assertEquals(View.VISIBLE, game.endButton.getVisibility());

        game.endButton.performClick();
        assertEquals(string(R.string.pyramid_end_instruction), text.getText().toString());
        View[] hands = {game.playerOneOne, game.playerOneTwo, game.playerOneThree,
                game.playerTwoOne, game.playerTwoTwo, game.playerTwoThree};
        // In the end phase, each hand card that is tapped and closed again becomes INVISIBLE. Once
        // all six are gone the text reads "Game Over".
        for (View card : hands) {
            card.performClick();
            game.bigCard.performClick();
            assertEquals(View.INVISIBLE, card.getVisibility());
        }
        assertEquals("Game Over", text.getText().toString());
    }

    @Test
    public void pyramidClaimSaysBluffOrNoBluffAndGivesANewCard() {
        // The intent is built directly with two players, skipping the picker screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PyramidGameActivity.class)
                .putExtra(PyramidGameActivity.EXTRA, 2);
        PyramidGameActivity game = Robolectric.buildActivity(PyramidGameActivity.class, intent).setup().get();
        for (View card : new View[]{game.playerOneOne, game.playerOneTwo, game.playerOneThree,
                game.playerTwoOne, game.playerTwoTwo, game.playerTwoThree}) {
            look(game, card);
        }
        // With all hands seen, opening rowOne[0] makes it game.clickedCard, the card any claim is
        // compared against.
        look(game, game.rowOne[0]);

        // Player one claims with the same rank: no bluff
        game.playerOneCards[0] = new Card(game.clickedCard.id, game.clickedCard.nr);
        Card old = game.playerOneCards[0];
        look(game, game.playerOneOne);
        assertEquals(string(R.string.pyramid_no_bluff), game.textView.getText().toString());
        assertNotEquals(old, game.playerOneCards[0]);
        // Until the new card is looked at, only that card can be tapped
        game.rowOne[1].performClick();
        assertEquals(View.GONE, game.bigCard.getVisibility());
        look(game, game.playerOneOne);
        assertEquals(string(R.string.pyramid_step_one), game.textView.getText().toString());

        // Player two claims with another rank: bluff
        game.playerTwoCards[1] = new Card(R.drawable.ace_spades, game.clickedCard.nr % 13 + 1);
        look(game, game.playerTwoTwo);
        assertEquals(string(R.string.pyramid_bluff), game.textView.getText().toString());
    }

    @Test
    public void ringOfFireDrawsEveryCardWithItsRuleThenResets() {
        RingFireActivity activity = Robolectric.buildActivity(RingFireActivity.class).setup().get();
        RelativeLayout ring = activity.relativeLayout;
        TextView text = activity.textView;
        // 53 children at the start. After the i-th draw the ring holds 53 - i children, with the
        // drawn face as the last child. Tapping the face before the next draw leaves one fewer
        // child each round.
        assertEquals(53, ring.getChildCount());
        assertEquals(string(R.string.ring_fire_first), text.getText().toString());
        // Indexed by rank 1 to 12; entry 0 is never read. Rank 13 is handled apart, since the
        // fourth king shows ring_fire_king_last instead of ring_fire_king.
        int[] rules = {0, R.string.ring_fire_ace, R.string.ring_fire_two, R.string.ring_fire_three,
                R.string.ring_fire_four, R.string.ring_fire_five, R.string.ring_fire_six, R.string.ring_fire_seven,
                R.string.ring_fire_eight, R.string.ring_fire_nine, R.string.ring_fire_ten, R.string.ring_fire_jack,
                R.string.ring_fire_queen};
        int kings = 0;
        for (int i = 0; i < 52; i++) {
            ring.getChildAt(1).performClick();
            if (i < 51) {
                // One card at a time: the next back does nothing while a card is up
                ring.getChildAt(1).performClick();
                assertEquals(53 - i, ring.getChildCount());
            }
            // After a draw, deck[size] is the card just drawn, so its rank picks the expected rule
            // text.
            Card drawn = activity.deck[activity.size];
            if (drawn.nr == 13) {
                kings++;
                assertEquals(string(kings < 4 ? R.string.ring_fire_king : R.string.ring_fire_king_last), text.getText().toString());
            } else {
                assertEquals(string(rules[drawn.nr]), text.getText().toString());
            }
            View face = ring.getChildAt(ring.getChildCount() - 1);
            // The face's drawable must have been created from the drawn card's resource id.
            assertEquals(drawn.id, shadowOf(((ImageView) face).getDrawable()).getCreatedFromResId());
            face.performClick();
            assertEquals(string(i < 51 ? R.string.next_player : R.string.ring_fire_end), text.getText().toString());
        }
        // All 52 draws are made, so exactly four kings appear. The last child is then a Reset
        // button, and tapping it restores 53 children and the opening text.
        assertEquals(4, kings);
        Button reset = (Button) ring.getChildAt(ring.getChildCount() - 1);
        assertEquals(string(R.string.reset), reset.getText().toString());
        reset.performClick();
        assertEquals(53, ring.getChildCount());
        assertEquals(string(R.string.ring_fire_first), text.getText().toString());
    }

    @Test
    public void horseRaceRunsUntilAWinnerAndResets() {
        HorseRaceActivity activity = Robolectric.buildActivity(HorseRaceActivity.class).setup().visible().get();
        activity.button.performClick();
        assertEquals(View.INVISIBLE, activity.button.getVisibility());
        assertTrue(activity.blackHorse.isRunning());
        // Sixty seconds of looper time is enough for the race to end. At the end the button is
        // back and the black horse's animation is no longer running.
        idleFor(60000);
        assertEquals(View.VISIBLE, activity.button.getVisibility());
        assertFalse(activity.blackHorse.isRunning());
        String result = activity.instructionView.getText().toString();
        assertTrue(result, result.endsWith(" " + string(R.string.horse_race_end)));
        float best = 0;
        for (View horse : new View[]{activity.blackHorseGif, activity.grayHorseGif, activity.brownHorseGif, activity.whiteHorseGif}) {
            best = Math.max(best, horse.getTranslationX());
        }
        // The winner has moved at least 800 px to the right.
        assertTrue(best >= 800);
        // The winner text and the Reset button lie whole on the screen
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        for (View view : new View[]{activity.instructionView, activity.button}) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            assertTrue(location[0] >= 0 && location[0] + view.getWidth() <= screenWidth);
        }

        // A second tap on the button resets the race: start text, black horse back at 0 and the
        // button reading start.
        activity.button.performClick();
        assertEquals(string(R.string.horse_race_start), activity.instructionView.getText().toString());
        assertEquals(0f, activity.blackHorseGif.getTranslationX(), 0f);
        assertEquals(string(R.string.start), activity.button.getText().toString());
    }

    @Test
    public void pandaRollsOnATapAndMoreTapsRollLonger() {
        PandaActivity activity = Robolectric.buildActivity(PandaActivity.class).setup().get();
        activity.topDice.performClick();
        // The first tap shows "..." while the dice roll.
        assertEquals("...", activity.instructionView.getText().toString());
        activity.bottomDice.performClick();
        // Five frames of 100 ms end after 400 ms; the second tap adds one
        idleFor(400);
        // Still rolling after 400 ms, stopped after 500 ms. The result text then replaces "..."
        // and the top die has a drawable.
        assertTrue(activity.rolling);
        idleFor(100);
        assertFalse(activity.rolling);
        assertNotEquals("...", activity.instructionView.getText().toString());
        assertNotNull(activity.topDice.getDrawable());
    }

    /**
     * Calls result with fixed dice instead of a random roll, so each rule can be checked exactly.
     */
    private static String panda(PandaActivity activity, int one, int two) {
        activity.result(one, two);
        return activity.instructionView.getText().toString();
    }

    @Test
    public void pandaResultRules() {
        PandaActivity activity = Robolectric.buildActivity(PandaActivity.class).setup().get();
        // The rolls run in order, since victimPresent carries over between calls. (2,1) makes a
        // victim, and each of the next four rolls contains a 3 and gets panda_victim_drink plus a
        // newline in front of its own rule. (3,1) has no other rule and shows only that line.
        assertEquals(string(R.string.panda_next), panda(activity, 1, 3));
        assertEquals(string(R.string.panda_three_double), panda(activity, 3, 3));
        assertEquals(string(R.string.panda_victim), panda(activity, 2, 1));
        assertTrue(activity.victimPresent);
        String drink = string(R.string.panda_victim_drink) + "\n";
        assertEquals(drink + string(R.string.panda_three_double), panda(activity, 3, 3));
        assertEquals(drink + string(R.string.panda_yell), panda(activity, 3, 4));
        assertEquals(drink + string(R.string.panda_right), panda(activity, 5, 3));
        assertEquals(drink, panda(activity, 3, 1));
        // The remaining cases: double sixes through double ones each have their own text, (1,4)
        // gives nose, (4,5) left and (5,6) next.
        assertEquals(string(R.string.panda_king), panda(activity, 6, 6));
        assertEquals(string(R.string.panda_five_double), panda(activity, 5, 5));
        assertEquals(string(R.string.panda_four_double), panda(activity, 4, 4));
        assertEquals(string(R.string.panda_two_double), panda(activity, 2, 2));
        assertEquals(string(R.string.panda_one_double), panda(activity, 1, 1));
        assertEquals(string(R.string.panda_nose), panda(activity, 1, 4));
        assertEquals(string(R.string.panda_left), panda(activity, 4, 5));
        assertEquals(string(R.string.panda_next), panda(activity, 5, 6));
    }
}
