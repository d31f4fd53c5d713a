/*
 * Starts one queued batch of RecyclerView item moves for RouteItemAnimator. For each MoveInfo it
 * animates the item view's translation toward zero on each axis whose position changed, adds the
 * holder to the animator's moving set, and starts the animation with the animator's move duration
 * and a MoveAnimatorListener. The batch is then emptied and dropped from the animator's pending
 * list.
 */
package app.routing.stepthrough;

import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class PendingMoveRunnable implements Runnable {
    public PendingMoveRunnable(RouteItemAnimator animator, ArrayList pendingMoves){
        this.animator = animator;
        this.pendingMoves = pendingMoves;
    }

    @Override
    public final void run() {
        Iterator iterator = pendingMoves.iterator();

        while(iterator.hasNext()) {
            RouteItemAnimator.MoveInfo info = (RouteItemAnimator.MoveInfo)iterator.next();
            RecyclerView.ViewHolder holder = info.holder;
            int fromX = info.fromX;
            int fromY = info.fromY;
            int toX = info.toX;
            int toY = info.toY;
            View view = holder.itemView;

            int deltaX = toX - fromX;
            int deltaY = toY - fromY;

            // An axis with no position change is not animated.
            if (deltaX != 0) {
                view.animate().translationX(0);
            }

            if (deltaY != 0) {
                view.animate().translationY(0);
            }

            ViewPropertyAnimator animation = view.animate();
            animator.movingHolders.add(holder);
            animation.setDuration(animator.getMoveDuration()).setListener(new MoveAnimatorListener(animator, holder, deltaX, view, deltaY, animation)).start();
        }

        pendingMoves.clear();
        animator.pendingMoveList.remove(pendingMoves);
    }

    public final RouteItemAnimator animator;
    public final ArrayList pendingMoves;
}
