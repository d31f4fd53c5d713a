/*
 * Draws a square of side twice radiusPixels showing a transit line: the decoded image from
 * setIconData when there is one, otherwise a square in the line's background colour with its label
 * centred in its content colour. setLine also sets the content description from getVisibleName.
 * createLineIcon builds the same kind of bitmap outside a view for a route leg, preferring the
 * route preferences' image. The setters invalidate or request layout so the next draw or measure
 * uses the new value.
 */
package com.melvovio.isubway.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;
import android.view.View;

import app.DeviceUtils;
import app.network.TransitNetwork;
import app.route.RouteViewModel;

/**
 * The round icon of a line: its label on its colour, or its icon image when the preferences have one.
 */
public class LineView extends View {

    /**
     * Nothing is drawn while this is null, even when an icon image is set.
     */
    public TransitNetwork.Service line;
    public Bitmap icon;
    public boolean rounded = false;
    /**
     * Half the view's side: the default 12dp gives a 24dp square.
     */
    public float radiusPixels = DeviceUtils.dpToPx(12);

    public LineView(Context context) {
        super(context);
    }

    public void setRounded() {
        rounded = true;
        invalidate();
    }

    /**
     * requestLayout rather than invalidate alone, since onMeasure derives the size from the
     * radius.
     */
    public void setRadiusPixels(float radius) {
        radiusPixels = radius;
        requestLayout();
    }

    public void setIconData(String iconData) {
        // decodeByteArray returns null for bytes it cannot decode, and the drawn label is then
        // used.
        byte[] bytes = Base64.decode(iconData, Base64.DEFAULT);
        icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        invalidate();
    }

    public void setLine(TransitNetwork.Service line) {
        this.line = line;
        setContentDescription(getVisibleName());
        invalidate();
    }

    /**
     * @return the label shown on the icon, or the line's name when it has no label
     */
    public String getVisibleName() {
        if (line == null) {
            return "";
        }
        return line.getLabel().length() > 0 ? line.getLabel() : line.getName();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the size is always twice the radius, whatever the parent
        // offers.
        int size = (int) (radiusPixels * 2);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (line != null) {
            // The image is drawn at its own pixel size, not scaled to the view; without one, a new
            // bitmap is built on every draw.
            canvas.drawBitmap(icon != null ? icon : drawIcon(line, radiusPixels, rounded), 0, 0, null);
        }
    }

    private static Bitmap drawIcon(TransitNetwork.Service line, float radius, boolean rounded) {
        // At least 1 pixel, as createBitmap rejects a zero size.
        int size = Math.max(1, (int) (radius * 2));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A line without these JSON keys gets a black square with white text.
        paint.setColor(Color.parseColor(line.json.optString("line_background_color", "#000000")));
        // Rounded makes the corner equal half the side, a circle; otherwise a radius of 24 gives
        // corners of 6.
        float corner = rounded ? radius : radius / 4;
        canvas.drawRoundRect(new RectF(0, 0, size, size), corner, corner, paint);
        paint.setColor(Color.parseColor(line.json.optString("line_content_color", "#FFFFFF")));
        paint.setTextSize(radius);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        // ascent is negative, so subtracting half of descent plus ascent centres the glyphs on the
        // middle.
        canvas.drawText(line.getLabel(), radius, radius - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    /**
     * @return the icon of a route's leg: the line's icon image from the route preferences, or its drawn label
     */
    public static Bitmap createLineIcon(Context context, RouteViewModel route, TransitNetwork.Service line, float radius) {
        // Looked up by service code and route id; no image falls through to the drawn label.
        String iconData = route.getPreferences().iconDataForLine(line.serviceCode, line.getRouteId());
        if (iconData != null) {
            byte[] bytes = Base64.decode(iconData, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // Always a circle here, unlike a LineView, which is square-cornered until setRounded.
        return drawIcon(line, radius, true);
    }
}
