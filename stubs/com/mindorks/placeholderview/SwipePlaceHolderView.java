// Stand-in for PlaceHolderView's SwipePlaceHolderView: a stack of swipe cards. Each card object
// names its layout with @Layout and its views with @View; the view calls its @Resolve method once
// bound, shows up to the display count, and a drag of the top card right or left past a third of
// its width swipes it in or out (@SwipeIn / @SwipeOut; @SwipeInState, @SwipeOutState and
// @SwipeCancelState while dragging).
package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.mindorks.placeholderview.annotations.Layout;
import com.mindorks.placeholderview.annotations.Resolve;
import com.mindorks.placeholderview.annotations.swipe.SwipeCancelState;
import com.mindorks.placeholderview.annotations.swipe.SwipeIn;
import com.mindorks.placeholderview.annotations.swipe.SwipeInState;
import com.mindorks.placeholderview.annotations.swipe.SwipeOut;
import com.mindorks.placeholderview.annotations.swipe.SwipeOutState;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the whole deck in cards and the bound views of its first displayViewCount entries in
 * shown, in the same order, so index 0 of both is the top card. Only that card gets a drag
 * listener, and a finished swipe drops index 0 from both lists before refresh binds the next card.
 */
public class SwipePlaceHolderView extends FrameLayout {
    private final List<Object> cards = new ArrayList<>();
    private final List<View> shown = new ArrayList<>();
    private int displayViewCount = 20;
    private SwipeDecor decor = new SwipeDecor();

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeViewBuilder getBuilder() {
        return new SwipeViewBuilder();
    }

    public SwipePlaceHolderView addView(Object card) {
        cards.add(card);
        refresh();
        return this;
    }

    /** Shows the first cards of the deck, the first on top, each lower one offset and smaller. */
    private void refresh() {
        int count = Math.min(displayViewCount, cards.size());
        while (shown.size() < count) {
            View view = bind(cards.get(shown.size()));
            shown.add(view);
            addView(view, 0);
        }
        for (int i = 0; i < shown.size(); i++) {
            View view = shown.get(i);
            view.setTranslationY(decor.paddingTop * i);
            view.setScaleX(1f - decor.relativeScale * i);
            view.setScaleY(1f - decor.relativeScale * i);
            view.setOnTouchListener(i == 0 ? new DragListener(cards.get(0)) : null);
        }
    }

    private View bind(Object card) {
        FrameLayout frame = new FrameLayout(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View cardView = inflater.inflate(card.getClass().getAnnotation(Layout.class).value(), frame, false);
        frame.addView(cardView);
        frame.addView(message(inflater, frame, decor.swipeInMsgLayoutId));
        frame.addView(message(inflater, frame, decor.swipeOutMsgLayoutId));
        try {
            for (Field field : card.getClass().getDeclaredFields()) {
                com.mindorks.placeholderview.annotations.View bound =
                        field.getAnnotation(com.mindorks.placeholderview.annotations.View.class);
                if (bound != null) {
                    field.setAccessible(true);
                    field.set(card, cardView.findViewById(bound.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        call(card, Resolve.class);
        frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return frame;
    }

    private View message(LayoutInflater inflater, FrameLayout frame, int layoutId) {
        View view = layoutId == 0 ? new View(getContext()) : inflater.inflate(layoutId, frame, false);
        view.setVisibility(View.GONE);
        return view;
    }

    private static void call(Object card, Class<? extends Annotation> annotation) {
        for (Method method : card.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                try {
                    method.setAccessible(true);
                    method.invoke(card);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public class SwipeViewBuilder {
        public SwipeViewBuilder setDisplayViewCount(int count) {
            displayViewCount = count;
            return this;
        }

        public SwipeViewBuilder setSwipeDecor(SwipeDecor swipeDecor) {
            decor = swipeDecor;
            return this;
        }
    }

    private class DragListener implements OnTouchListener {
        private final Object card;
        private float downX;
        private int state;

        DragListener(Object card) {
            this.card = card;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            float dx = event.getRawX() - downX;
            float threshold = Math.max(view.getWidth(), getWidth()) / 3f;
            int now = dx > threshold ? 1 : dx < -threshold ? -1 : 0;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    state = 0;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    view.setTranslationX(dx);
                    if (now != state) {
                        state = now;
                        FrameLayout frame = (FrameLayout) view;
                        frame.getChildAt(1).setVisibility(now == 1 ? View.VISIBLE : View.GONE);
                        frame.getChildAt(2).setVisibility(now == -1 ? View.VISIBLE : View.GONE);
                        call(card, now == 1 ? SwipeInState.class : now == -1 ? SwipeOutState.class : SwipeCancelState.class);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (now == 0 || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                        // The card snaps back at once, where the library animates it back into
                        // place.
                        view.setTranslationX(0);
                        ((FrameLayout) view).getChildAt(1).setVisibility(View.GONE);
                        ((FrameLayout) view).getChildAt(2).setVisibility(View.GONE);
                        if (state != 0) {
                            call(card, SwipeCancelState.class);
                        }
                        return true;
                    }
                    // The card is removed at once, with no animation of it leaving the screen as
                    // the library shows.
                    cards.remove(0);
                    shown.remove(0);
                    removeView(view);
                    call(card, now == 1 ? SwipeIn.class : SwipeOut.class);
                    refresh();
                    return true;
                default:
                    return false;
            }
        }
    }
}
