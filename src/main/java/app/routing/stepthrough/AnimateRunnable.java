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
        RouteItemAnimator item = this.itemAnimator;
        ArrayList holders = this.pendingHolders;
        for (RecyclerView.ViewHolder holder : (ArrayList<RecyclerView.ViewHolder>) holders) {
            item.addAnimations.add(holder);
            if (holder instanceof TimelineAdapter.TimelineHolder) {
                // Timeline rows slide down from above their final position
                TimelineAdapter.TimelineHolder timelineHolder = (TimelineAdapter.TimelineHolder) holder;
                TextView text = timelineHolder.textView;
                View itemView = timelineHolder.itemView;
                ViewPropertyAnimator animator = itemView.animate();
                int height = timelineHolder.itemView.getHeight();
                int offset = (timelineHolder.index + 1) * height;
                itemView.setTranslationY(-offset);
                animator.setDuration(item.getMoveDuration()).translationYBy(offset)
                        .setListener(new MoveAnimationListener(item, holder, text, itemView, animator)).start();
            } else {
                View itemView = holder.itemView;
                ViewPropertyAnimator animator = itemView.animate();
                animator.alpha(1.0F).setDuration(item.getAddDuration()).setListener(new AddAnimationListener(item, holder, itemView, animator))
                        .start();
            }
        }
        holders.clear();
        item.additionsList.remove(holders);
    }

    public AnimateRunnable(RouteItemAnimator itemAnimator, ArrayList pendingHolders) {
        this.itemAnimator = itemAnimator;
        this.pendingHolders = pendingHolders;
    }
}
