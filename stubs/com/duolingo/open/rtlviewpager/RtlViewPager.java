/*
 * Stand-in for com.duolingo.open:rtl-viewpager, which no registry here serves: a plain ViewPager
 * (its pages keep their order in right-to-left layouts).
 */
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The library reverses page order in RTL.
 */
public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
