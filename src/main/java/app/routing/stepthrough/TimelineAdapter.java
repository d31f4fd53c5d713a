package app.routing.stepthrough;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The route's timeline: its rows, one per leg, slide in from above when shown (AnimateRunnable).
 */
public class TimelineAdapter {

    public static class TimelineHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public int index;

        public TimelineHolder(@NonNull View itemView, TextView textView) {
            super(itemView);
            this.textView = textView;
        }
    }
}
