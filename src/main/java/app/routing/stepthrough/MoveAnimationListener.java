/*
 * Follows a timeline row's add animation that moves it along Y. At start the row is shown at full
 * opacity with its text hidden, and a cancel drops the Y offset. On end the text is shown, the
 * listener detached and the add reported finished to RouteItemAnimator, with the holder removed
 * from its running adds.
 */
package app.routing.stepthrough;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Ends a timeline row's slide-in: the row and its text stand in place and the animator is told.
 */
public final class MoveAnimationListener extends AnimatorListenerAdapter {
    public final RouteItemAnimator animator;
    public final RecyclerView.ViewHolder holder;
    public final TextView text;
    public final View view;
    public final ViewPropertyAnimator animation;

    public MoveAnimationListener(RouteItemAnimator animator, RecyclerView.ViewHolder holder, TextView text, View view, ViewPropertyAnimator animation) {
        this.animator = animator;
        this.holder = holder;
        this.text = text;
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setAlpha(1f);
        // The text stays hidden through the whole motion and appears only in onAnimationEnd.
        text.setAlpha(0f);
        animator.dispatchAddStarting(holder);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only the Y offset is reset here; the text alpha comes back in onAnimationEnd, which
        // Android's animators also call after a cancel.
        view.setTranslationY(0f);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        text.setAlpha(1f);
        // Reports an add, not a move, and clears addAnimations, which is the same bookkeeping
        // AddAnimationListener does.
        animation.setListener(null);
        this.animator.dispatchAddFinished(holder);
        this.animator.addAnimations.remove(holder);
        this.animator.dispatchFinishedWhenDone();
    }
}
