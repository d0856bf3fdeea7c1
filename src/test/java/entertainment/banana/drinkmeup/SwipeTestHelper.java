package entertainment.banana.drinkmeup;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Drags the top card of a swipe stack the way a finger does.
 */
class SwipeTestHelper {

    /**
     * The last child is drawn on top; an empty stack gives null.
     */
    static View topCard(ViewGroup swipeView) {
        return swipeView.getChildAt(swipeView.getChildCount() - 1);
    }

    static String topText(ViewGroup swipeView, int textId) {
        return ((TextView) topCard(swipeView).findViewById(textId)).getText().toString();
    }

    static void touch(View card, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y stays at 100, so the drag is horizontal.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        card.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the top card by dx pixels and lets go: right swipes it in, left out. */
    static void swipe(ViewGroup swipeView, float dx) {
        View card = topCard(swipeView);
        // All three events go to one card, so a dx of -200 drags it from 300 to 100.
        touch(card, MotionEvent.ACTION_DOWN, 300);
        touch(card, MotionEvent.ACTION_MOVE, 300 + dx);
        touch(card, MotionEvent.ACTION_UP, 300 + dx);
    }
}
