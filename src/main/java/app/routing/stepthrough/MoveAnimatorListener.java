/*
 * Follows a row's move animation for RouteItemAnimator. It reports the start and resets the moved
 * axes on cancel. On end it detaches itself, reports the move finished, removes the holder from
 * movingHolders and has the animator check for completion.
 */
package app.routing.stepthrough;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Ends a row's move: the row stands at its place and the animator is told.
 */
public final class MoveAnimatorListener extends AnimatorListenerAdapter {
    public final RouteItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final int deltaX;
    public final View view;
    public final int deltaY;
    public final ViewPropertyAnimator animation;

    public MoveAnimatorListener(RouteItemAnimator animator, RecyclerView.ViewHolder holder, int deltaX, View view, int deltaY, ViewPropertyAnimator animation) {
        this.animator = animator;
        this.holder = holder;
        this.deltaX = deltaX;
        this.view = view;
        this.deltaY = deltaY;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animator.dispatchMoveStarting(holder);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only the axes that moved are reset: a move with deltaX 0 and deltaY 48 resets the Y
        // translation alone and leaves X as it is.
        if (deltaX != 0) {
            view.setTranslationX(0f);
        }
        if (deltaY != 0) {
            view.setTranslationY(0f);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clearing the listener before dispatching stops a later animation on the same view from
        // calling back into this one.
        animation.setListener(null);
        this.animator.dispatchMoveFinished(holder);
        this.animator.movingHolders.remove(holder);
        this.animator.dispatchFinishedWhenDone();
    }
}
