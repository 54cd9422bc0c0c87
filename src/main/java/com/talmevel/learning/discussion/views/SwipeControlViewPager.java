/*
 * A ViewPager that neither intercepts nor handles touches while swipeAble is false, so its pages
 * can't be swiped. When swipeAble is true, both checks pass through to ViewPager.
 */
package com.talmevel.learning.discussion.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, e.g. while chats are being selected.
 */
public class SwipeControlViewPager extends ViewPager {

    private boolean swipeAble = true;

    public SwipeControlViewPager(Context context) {
        super(context);
    }

    public SwipeControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeAble(boolean swipeAble) {
        this.swipeAble = swipeAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touches to the child views, so taps on pages still work
        // while swiping is off.
        return swipeAble && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeAble && super.onTouchEvent(event);
    }
}
