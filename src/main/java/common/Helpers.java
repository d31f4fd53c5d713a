/*
 * Inflates a layout with the parent's context; root and attachToRoot go to LayoutInflater as
 * given, so parent supplies only the context.
 */
package common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public final class Helpers {

    private Helpers() {
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }
}
