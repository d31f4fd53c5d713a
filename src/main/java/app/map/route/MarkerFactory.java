/*
 * Builds street-map marker icons by drawing onto ARGB bitmaps and wrapping them as
 * BitmapDescriptors: white-filled station circles with a coloured ring, text labels, and icons
 * from drawable resources. createRouteMarker pairs marker options with a JSON tag, and addToMap
 * adds the marker, sets that tag and appends it to the caller's list, so options, tag and list are
 * handed on together.
 */
package app.map.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Makes the street map's markers and their icons: stations, titles, route pins and places of interest.
 */
public class MarkerFactory {

    /**
     * @return the options and the tag of a place-of-interest marker on a route
     */
    public Pair<MarkerOptions, JSONObject> createRouteMarker(LatLng position, String kind, String id, String clusterCode,
                                                             boolean selected, boolean routeSpecific, GoogleMapFragment fragment) {
        // The tag's type "POI" sets these markers apart from station markers tagged "STATION"; a
        // put failure is only printed and the partial tag is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", "POI");
            json.put("kind", kind);
            json.put("cluster", clusterCode);
            json.put("routespecifictitle", routeSpecific);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // zIndex 5 lifts the label above station markers (3) and network lines (1); the icon is
        // the kind text itself.
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .zIndex(5.0f)
                .icon(createTitleIcon(kind, selected, fragment));
        return new Pair<>(options, json);
    }

    public BitmapDescriptor getDrawableIcon(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Drawables with no intrinsic size report -1, so both sides are clamped to 1 and
        // createBitmap always gets a positive size.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public void addToMap(GoogleMap googleMap, GoogleMapFragment.ZoomBand zoomBand, List<Marker> markers, MarkerOptions options, JSONObject json) {
        // The tag is set right after adding so the marker is never in the list without it.
        Marker marker = googleMap.addMarker(options);
        marker.setTag(json);
        markers.add(marker);
    }

    public BitmapDescriptor createStationIcon(Context context, boolean interchange, GoogleMapFragment.MarkerStyle style, GoogleMapFragment fragment) {
        return createColouredStationIcon(context, interchange, style, "#000000", fragment);
    }

    /**
     * @return a station's circle, larger for an interchange or a selected station, pale when faded
     */
    public BitmapDescriptor createColouredStationIcon(Context context, boolean interchange, GoogleMapFragment.MarkerStyle style,
                                                      String colour, GoogleMapFragment fragment) {
        // Interchanges and selected stations get an 8 dp radius, others 6 dp; if dpToPx gives 16
        // px, the bitmap is 16*2+2 = 34 px square.
        float radius = DeviceUtils.dpToPx(interchange || style == GoogleMapFragment.MarkerStyle.SELECTED ? 8 : 6);
        int size = (int) (radius * 2 + 2);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Faded stations draw at alpha 80 of 255; alpha is set again after each setColor because
        // setColor overwrites it.
        int alpha = style == GoogleMapFragment.MarkerStyle.FADED ? 80 : 255;
        paint.setColor(Color.WHITE);
        paint.setAlpha(alpha);
        canvas.drawCircle(size / 2f, size / 2f, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DeviceUtils.dpToPx(2));
        // An empty colour string falls back to black instead of reaching parseColor.
        paint.setColor(colour.length() > 0 ? Color.parseColor(colour) : Color.BLACK);
        paint.setAlpha(alpha);
        canvas.drawCircle(size / 2f, size / 2f, radius - 1, paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    public BitmapDescriptor createTitleIcon(String text, boolean selected, GoogleMapFragment fragment) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Selected titles are 14 dp and fake-bold, others 12 dp.
        paint.setTextSize(DeviceUtils.dpToPx(selected ? 14 : 12));
        paint.setFakeBoldText(selected);
        // The bitmap fits the measured text width and the ascent-to-descent height, at least 1 px
        // each.
        int width = Math.max(1, (int) paint.measureText(text));
        int height = Math.max(1, (int) (paint.descent() - paint.ascent()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // ascent is negative, so drawing at -ascent puts the baseline low enough for the tallest
        // glyph to touch the top edge.
        new Canvas(bitmap).drawText(text, 0, -paint.ascent(), paint);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
