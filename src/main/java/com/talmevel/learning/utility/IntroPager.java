package com.talmevel.learning.utility;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the intro pages, used in its layout.
 */
public class IntroPager extends ViewPager {

    public IntroPager(Context context) {
        super(context);
    }

    public IntroPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
