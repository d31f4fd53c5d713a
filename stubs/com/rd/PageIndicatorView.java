/*
 * Stand-in for com.romandanylyk:pageindicatorview, which no registry here serves: a view that keeps
 * its page count, selected page, animation type and RTL mode, and draws nothing.
 */
package com.rd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;
import com.rd.draw.data.RtlMode;

public class PageIndicatorView extends View {
    private int count;
    private int selection;
    private AnimationType animationType;
    private RtlMode rtlMode = RtlMode.Off;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public int getSelection() {
        return selection;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void setRtlMode(RtlMode rtlMode) {
        this.rtlMode = rtlMode;
    }
}
