package com.melvovio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.melvovio.torontosubway.R;

/**
 * An image button that writes its content description across its middle, so that it shows a word
 * and not its image alone.
 */
public class WordImageButton extends AppCompatImageButton {

    private final Paint wordPaint;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        wordPaint = wordPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWord(this, wordPaint, canvas);
    }

    static Paint wordPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour is read once, when the paint is made.
        paint.setColor(context.getColor(R.color.color_on_background));
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * Writes the button's content description at 12sp, smaller where it would not fit, and the
     * right way round on a button that is mirrored (as the swap button is in a right-to-left layout).
     */
    static void drawWord(View button, Paint paint, Canvas canvas) {
        String word = String.valueOf(button.getContentDescription());
        // The size is reset on every draw, so a shrink for one word does not carry over to the
        // next.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, button.getResources().getDisplayMetrics()));
        // For example, a 100 px button leaves 80 px of room. A word 100 px wide is drawn at 0.8 of
        // 12 sp.
        float room = button.getWidth() * 0.8f;
        float width = paint.measureText(word);
        if (width > room) {
            paint.setTextSize(paint.getTextSize() * room / width);
        }
        // ascent is negative, so this puts the middle of the glyphs at the middle of the button.
        float baseline = button.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        canvas.save();
        // The signum of scaleX is -1 on a mirrored button. Flipping the canvas about the centre
        // then undoes the mirroring for the text alone.
        canvas.scale(Math.signum(button.getScaleX()), 1f, button.getWidth() / 2f, 0f);
        canvas.drawText(word, button.getWidth() / 2f, baseline, paint);
        // Undoes the flip, so later drawing on this canvas is not mirrored.
        canvas.restore();
    }
}
