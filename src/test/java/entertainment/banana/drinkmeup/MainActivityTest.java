/*
 * Launches the menu with the same intent a home-screen launcher uses, then checks that the ad-free
 * card and all seven game play buttons are shown and each has a click listener.
 */
package entertainment.banana.drinkmeup;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheAdFreeCardAndEveryGame() {
        // The intent comes from the package manager, so this relies on the manifest declaring a
        // launcher entry for this package.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("entertainment.banana.drinkmeup");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_free_card_view).getVisibility());
        // Adding a game to the menu means adding its play button id here.
        int[] plays = {R.id.never_have_i_ever_play, R.id.drink_or_dare_play, R.id.pyramid_play,
                R.id.ring_of_fire_play, R.id.horse_race_play, R.id.panda_play, R.id.pregame_finder_play};
        for (int id : plays) {
            View play = activity.findViewById(id);
            assertNotNull(play);
            assertEquals(View.VISIBLE, play.getVisibility());
            // This only shows that a listener is set; MenuAdsBillingTest checks where the clicks
            // lead.
            assertEquals(true, play.hasOnClickListeners());
        }
    }
}
