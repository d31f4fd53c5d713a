/*
 * Follows a row's add animation for RouteItemAnimator. It reports the start and restores full
 * opacity on cancel. On end it detaches itself, reports the add finished, drops the holder from
 * the running adds and has the animator check whether all animations are done.
 */
package app.routing.stepthrough;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Ends a row's fade-in: the row is shown whole and the animator told.
 */
public final class AddAnimationListener extends AnimatorListenerAdapter {
    public final RouteItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final View view;
    public final ViewPropertyAnimator animation;

    public AddAnimationListener(RouteItemAnimator animator, RecyclerView.ViewHolder holder, View view, ViewPropertyAnimator animation) {
        this.animator = animator;
        this.holder = holder;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animator.dispatchAddStarting(holder);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled fade could leave the row partly transparent, so this sets it back to full
        // opacity.
        view.setAlpha(1f);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Clears the listener first so that a later animation on the same view's
        // ViewPropertyAnimator does not call back into this one.
        animation.setListener(null);
        // The parameter named animator shadows the field, so the field is reached through this.
        this.animator.dispatchAddFinished(holder);
        this.animator.addAnimations.remove(holder);
        this.animator.dispatchFinishedWhenDone();
    }
}
