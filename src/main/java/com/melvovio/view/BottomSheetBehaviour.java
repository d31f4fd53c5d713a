/*
 * Gates the Material bottom sheet's own gesture handling behind draggable and drops collapse
 * requests while preventCollapse is set. Both are plain public fields read on each event or
 * setState call, so flipping them takes effect on the next touch or state request.
 */
package com.melvovio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A BottomSheetBehavior whose dragging can be switched off (draggable) and which can be kept
 * from collapsing (preventCollapse).
 */
public class BottomSheetBehaviour<V extends View> extends BottomSheetBehavior<V> {

    public boolean draggable = true;
    public boolean preventCollapse = false;

    public BottomSheetBehaviour() {
    }

    public BottomSheetBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setState(int state) {
        // The request is dropped silently and the sheet stays in its current state; every other
        // state still reaches the superclass.
        if (preventCollapse && state == STATE_COLLAPSED) {
            return;
        }
        super.setState(state);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // The && short-circuits, so while draggable is false the superclass never sees the event
        // and starts no drag.
        return draggable && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return draggable && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Refusing the nested scroll keeps scrolling content inside the sheet from dragging it.
        return draggable && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
