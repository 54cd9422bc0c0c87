package com.talmevel.learning.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The image slider's pager (Home's recent posts, a college's pictures).
 */
public class SliderPager extends ViewPager {

    public SliderPager(Context context) {
        super(context);
    }

    public SliderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
