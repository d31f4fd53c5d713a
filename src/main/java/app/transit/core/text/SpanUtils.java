package app.transit.core.text;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import java.util.ArrayList;

/**
 * Styles a part of a text with character spans.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    /**
     * Applies the spans to the first occurrence of the part.
     */
    public static void applySpans(SpannableStringBuilder text, String part, ArrayList<CharacterStyle> spans) {
        applySpansAt(text, part, spans, false);
    }

    /**
     * Applies the spans to the first occurrence of the part, or to its last one.
     */
    public static void applySpansAt(SpannableStringBuilder text, String part, ArrayList<CharacterStyle> spans, boolean last) {
        String whole = text.toString();
        int start = last ? whole.lastIndexOf(part) : whole.indexOf(part);
        if (start < 0) {
            return;
        }
        for (CharacterStyle span : spans) {
            text.setSpan(span, start, start + part.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
