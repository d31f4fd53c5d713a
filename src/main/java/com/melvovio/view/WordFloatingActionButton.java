package com.melvovio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating action button that writes its content description across its middle, as
 * WordImageButton does, so that it shows a word and not its image alone.
 */
public class WordFloatingActionButton extends FloatingActionButton {

    private final Paint wordPaint;

    public WordFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built once here and reused on every draw; only its text size changes between draws.
        wordPaint = WordImageButton.wordPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the button itself, so the word sits on top of the image.
        WordImageButton.drawWord(this, wordPaint, canvas);
    }
}
