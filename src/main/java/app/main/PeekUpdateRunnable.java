package app.main;

/**
 * Gives the sheets the peek height last published, once the card's layout has settled.
 */
public final class PeekUpdateRunnable implements Runnable {
    public final BottomSheetHolder holder;

    public PeekUpdateRunnable(BottomSheetHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.resetPeek();
    }
}
