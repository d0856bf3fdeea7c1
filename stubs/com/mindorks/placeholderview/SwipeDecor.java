// Stand-in for PlaceHolderView's SwipeDecor: how the stacked cards are offset and scaled, and the
// message layouts shown while the top card is dragged.
package com.mindorks.placeholderview;

public class SwipeDecor {
    int paddingTop;
    float relativeScale;
    int swipeInMsgLayoutId;
    int swipeOutMsgLayoutId;

    public SwipeDecor setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public SwipeDecor setRelativeScale(float relativeScale) {
        this.relativeScale = relativeScale;
        return this;
    }

    public SwipeDecor setSwipeInMsgLayoutId(int swipeInMsgLayoutId) {
        this.swipeInMsgLayoutId = swipeInMsgLayoutId;
        return this;
    }

    public SwipeDecor setSwipeOutMsgLayoutId(int swipeOutMsgLayoutId) {
        this.swipeOutMsgLayoutId = swipeOutMsgLayoutId;
        return this;
    }
}
