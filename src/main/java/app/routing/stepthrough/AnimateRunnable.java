/*
 * Runs one batch of pending add animations for a RecyclerView item animator. Each holder is
 * entered in the animator's addAnimations before its animation starts. Timeline rows slide down
 * into place over the move duration. Other rows fade to full opacity over the add duration. Both
 * kinds get a listener that holds the holder and the animator. After every animation in the batch
 * is started, the batch is emptied and removed from the animator's additionsList.
 */
package app.routing.stepthrough;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class AnimateRunnable implements Runnable {

    public final RouteItemAnimator itemAnimator;
    public final ArrayList pendingHolders;

    @Override
    public final void run() {
        for (RecyclerView.ViewHolder holder : (ArrayList<RecyclerView.ViewHolder>) pendingHolders) {
            itemAnimator.addAnimations.add(holder);
            if (holder instanceof TimelineAdapter.TimelineHolder) {
                // Timeline rows slide down from above their final position
                TimelineAdapter.TimelineHolder timelineHolder = (TimelineAdapter.TimelineHolder) holder;
                TextView text = timelineHolder.textView;
                View itemView = timelineHolder.itemView;
                ViewPropertyAnimator animator = itemView.animate();
                int height = timelineHolder.itemView.getHeight();
                // The row starts shifted up by one row height per position, counting from one. For
                // example, index 2 with a height of 80 starts at -240 and animates by +240 back to
                // its laid-out position.
                int offset = (timelineHolder.index + 1) * height;
                itemView.setTranslationY(-offset);
                animator.setDuration(itemAnimator.getMoveDuration()).translationYBy(offset)
                        .setListener(new MoveAnimationListener(itemAnimator, holder, text, itemView, animator)).start();
            } else {
                View itemView = holder.itemView;
                ViewPropertyAnimator animator = itemView.animate();
                animator.alpha(1.0F).setDuration(itemAnimator.getAddDuration()).setListener(new AddAnimationListener(itemAnimator, holder, itemView, animator))
                        .start();
            }
        }
        pendingHolders.clear();
        itemAnimator.additionsList.remove(pendingHolders);
    }

    public AnimateRunnable(RouteItemAnimator itemAnimator, ArrayList pendingHolders) {
        this.itemAnimator = itemAnimator;
        this.pendingHolders = pendingHolders;
    }
}
