/*
 * Queues row additions and moves as RecyclerView reports them, then runPendingAnimations copies
 * each queue into a batch, records it in additionsList or pendingMoveList and hands it to
 * AnimateRunnable or PendingMoveRunnable. Removals and changes are reported finished at once and
 * return false, so they never wait for a run. endAnimation and endAnimations settle queued holders
 * at their final alpha and translation and report them finished. isRunning and endAnimations also
 * read addAnimations and movingHolders, which nothing in this class fills.
 */
package app.routing.stepthrough;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;

/**
 * Animates the schematic list: new rows fade in (timeline rows slide down, AnimateRunnable) and
 * moved rows slide to their place (PendingMoveRunnable); removals and changes are immediate.
 */
public class RouteItemAnimator extends SimpleItemAnimator {

    /**
     * One queued move; fromX and fromY already include any translation the view had, so a slide
     * starts from where the row is drawn now.
     */
    public static class MoveInfo {
        public final RecyclerView.ViewHolder holder;
        public final int fromX;
        public final int fromY;
        public final int toX;
        public final int toY;

        public MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    public final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    public final ArrayList<MoveInfo> pendingMoves = new ArrayList<>();
    public final ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsList = new ArrayList<>();
    public final ArrayList<ArrayList<MoveInfo>> pendingMoveList = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    public final ArrayList<RecyclerView.ViewHolder> movingHolders = new ArrayList<>();

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        dispatchRemoveFinished(holder);
        return false;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Cancelling first keeps an earlier, still-running animation from overwriting the alpha
        // set next.
        holder.itemView.animate().cancel();
        // The row stays invisible until its batch runs; endAnimation puts alpha back to 1 if it is
        // cancelled first.
        holder.itemView.setAlpha(0f);
        pendingAdditions.add(holder);
        // Returning true tells RecyclerView to call runPendingAnimations.
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // A row stopped mid-slide starts from its drawn place: a layout fromY of 100 with
        // translationY -30 gives fromY 70.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        // With no net movement, the move is reported finished at once and false keeps it out of
        // any run.
        if (fromX == toX && fromY == toY) {
            dispatchMoveFinished(holder);
            return false;
        }
        // The offset puts the view back at its old spot after layout moved it: fromY 70 and toY
        // 200 give translationY -130, which the slide brings to 0.
        view.setTranslationX(fromX - toX);
        view.setTranslationY(fromY - toY);
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        // The new holder is reported only when it is a different one, so no holder is reported
        // twice.
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // Moves start before additions. The queue is copied before clearing, so the batch stays
        // whole while later calls fill a new queue.
        if (!pendingMoves.isEmpty()) {
            ArrayList<MoveInfo> moves = new ArrayList<>(pendingMoves);
            pendingMoves.clear();
            pendingMoveList.add(moves);
            // run() is called directly, so the batch starts within this call rather than being
            // posted.
            new PendingMoveRunnable(this, moves).run();
        }
        if (!pendingAdditions.isEmpty()) {
            ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
            pendingAdditions.clear();
            additionsList.add(additions);
            new AnimateRunnable(this, additions).run();
        }
    }

    @Override
    public void endAnimation(@NonNull RecyclerView.ViewHolder holder) {
        holder.itemView.animate().cancel();
        // remove returns true only for a holder still queued; a holder whose fade already started
        // is not settled here.
        if (pendingAdditions.remove(holder)) {
            holder.itemView.setAlpha(1f);
            dispatchAddFinished(holder);
        }
        // Going backwards lets an entry be removed by index without skipping the next; a holder
        // queued twice is settled once for each entry.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).holder == holder) {
                holder.itemView.setTranslationX(0f);
                holder.itemView.setTranslationY(0f);
                dispatchMoveFinished(holder);
                pendingMoves.remove(i);
            }
        }
        // The overall finish is reported only when nothing is queued or running.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        // Copies are iterated because endAnimation removes holders from the queues.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdditions)) {
            endAnimation(holder);
        }
        for (MoveInfo move : new ArrayList<>(pendingMoves)) {
            endAnimation(move.holder);
        }
        // Holders whose animations already started are only cancelled; no finish is dispatched for
        // them here.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(movingHolders)) {
            holder.itemView.animate().cancel();
        }
        // Dispatched even if addAnimations or movingHolders are not empty.
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdditions.isEmpty() || !pendingMoves.isEmpty() || !addAnimations.isEmpty() || !movingHolders.isEmpty();
    }

    public void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }
}
