/*
 * Draws a horizontal schematic of a journey: one bar per leg, each as wide as its share of the
 * minutes, with a line icon or labelled circle above transit legs. setRoute takes the network and
 * journey from the view model, and onSizeChanged derives every vertical size from the view height.
 * Both then call setUpInternal, which builds the Leg list only once a width is known, so the two
 * calls may come in either order. setUpInternal converts minutes to pixels, sets start minutes and
 * widens legs too narrow for their circles by moving minutes from the longest leg. onDraw only
 * reads this state, and with no legs it draws a faded placeholder.
 */
package com.melvovio.isubway.routing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melvovio.isubway.view.LineView;
import com.melvovio.torontosubway.R;

import app.DeviceUtils;
import app.route.RouteViewModel;
import app.util.Log2;
import app.model.JourneyResult;
import app.network.TransitNetwork;

import java.util.ArrayList;

import org.json.JSONObject;

public class HorizontalRouteSchematicView extends View {

    public static final String TAG = HorizontalRouteSchematicView.class.getSimpleName();

    /**
     * Rounded to whole pixels; used as the spacing added between walking dots.
     */
    public static final int ONE_DP_PX = (int)(DeviceUtils.dpToPx(1));

    /**
     * One drawn segment per journey leg; startTime and durationMinutes are in minutes from journey
     * start and become pixels through pixelsPerMinute.
     */
    public class Leg {
        public int startTime;
        public int durationMinutes;
        public boolean walking = false;
        public int lineColor;
        public Bitmap icon;
        public Paint textPaint;
        public String label;
        public Paint linePaint;
    }

    public final Paint fadedPaint = new Paint();
    public final Paint whitePaint = new Paint();
    public final Paint blackPaint = new Paint();
    public final Paint greyPaint = new Paint();
    public ArrayList<Leg> legs = new ArrayList<>();
    public RouteViewModel routeViewModel;
    public TransitNetwork network;
    public JourneyResult journey;
    /**
     * Zero until the first onSizeChanged; setUpInternal treats a zero width as not laid out yet
     * and builds nothing.
     */
    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * Vertical layout from the top, as fractions of the height set in onSizeChanged: a barTop gap,
     * the icon row of barHeight, another barTop gap, then the route bar of circleDiameter.
     */
    public int barTop = 0;
    public int barHeight = 0;
    public int circleDiameter = 0;
    public int dotSize = 0;
    public int endCircleRadius = 0;
    public int changeCircleRadius = 0;
    public int horizontalPadding = (int)DeviceUtils.dpToPx(16);
    /**
     * Padded width divided by journeyDuration, so the legs' minutes together span the width inside
     * the padding.
     */
    public float pixelsPerMinute = 0f;
    public int journeyDuration = 0;

    public HorizontalRouteSchematicView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Log2.log(TAG, "onDraw");
        int left = 0;
        int right = 0;
        // With no legs, which is the case while journey is null, only a placeholder bar and circle
        // are drawn.
        if (isInEditMode() || legs.size() == 0) {
            // this is just for the onscreen layout editor
            if (isInEditMode()) {
                // In the layout editor the faded paint is forced to opaque grey so the placeholder
                // shows.
                fadedPaint.setColor(0xff888888);
                fadedPaint.setAlpha(255);
                fadedPaint.setAntiAlias(true);
            }
            canvas.drawRoundRect(
                    horizontalPadding,
                    barTop+barHeight+barTop,
                    viewWidth - horizontalPadding,
                    barTop+barHeight+barTop+circleDiameter,
                    barHeight/2,
                    barHeight/2,
                    fadedPaint);
            canvas.drawCircle(horizontalPadding + (viewWidth-horizontalPadding)/2, barTop + barHeight/2, barHeight/2, fadedPaint);
            return;
        }
        // Under right-to-left layout the bars and circles are computed left to right and the
        // canvas is flipped about its centre; it is restored before the transit icons and labels
        // so their text is not mirrored.
        boolean mirror = DeviceUtils.isRtl();

        canvas.save();
        if (mirror) {
            canvas.scale(-1, 1, viewWidth/2f, viewHeight/2f);
        }

        // clear to transparent first
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY);

        // calculate spacing to fill the whole rectangle
        int journeyWidth = (int)((int)(legs.get(legs.size()-1).startTime * pixelsPerMinute) +
                (legs.get(legs.size()-1).durationMinutes * pixelsPerMinute));
        // Pixel slack left after truncation, shared evenly: each leg is shifted by space times its
        // index and widened by space, so every leg ends where the next begins and the last reaches
        // the right padding. Example: width 1000, padding 32, journey end 930 px and 3 legs give
        // space (1000-930-64)/3 = 2.
        int space = (viewWidth - journeyWidth - (horizontalPadding * 2)) /
                (legs.size());
        int offset = horizontalPadding;
        for (int i=0; i<legs.size(); i++) {
            Leg leg = legs.get(i);
            left = (int) ((leg.startTime * pixelsPerMinute) + offset + (space*i));
            right = (int)(left + (leg.durationMinutes * pixelsPerMinute) + space);
            if (!leg.walking) {
                canvas.drawRoundRect(
                        left,
                        barTop+barHeight+barTop,
                        right,
                        barTop+barHeight+barTop+circleDiameter,
                        barHeight / 2,
                        barHeight / 2,
                        leg.linePaint);
            }
            else {
                // draw walking marker
                int spaceForWalkingDots = right - left;
                Log2.log(TAG, "space for walking dots [" + (int) spaceForWalkingDots + "] rect [" + (int) (right-right) + "]");
                Log2.log(TAG, "space for all [" + (int) (spaceForWalkingDots + (right-right)) + "] radius [" + changeCircleRadius * 4 + "]");
                // Dots are laid at a pitch of one dot plus two dp; example: a 100 px leg with 20
                // px dots and 4 px spacing fits 100/24 = 4 dots.
                int dotsThatFitPerWalkingSection = (int) (spaceForWalkingDots / (dotSize + (ONE_DP_PX*2)));
                Log2.log(TAG, "number of walking dots = " + dotsThatFitPerWalkingSection);
                // Half of the difference between bar and dot height centres each dot vertically in
                // the route bar.
                int gaps = circleDiameter - dotSize;
                int currentDotX = left + (dotSize / 2);
                for (int w = 0; w < dotsThatFitPerWalkingSection; w++) {
                    canvas.drawCircle(currentDotX, barTop + barHeight + barTop + gaps / 2 + dotSize /2, dotSize / 2, leg.linePaint);
                    currentDotX = currentDotX + (dotSize + (ONE_DP_PX*2));
                }
                // The walking icon is a barHeight square centred over the leg in the icon row,
                // drawn while the canvas may still be mirrored.
                int iconLeft = (right + left) / 2 - (barHeight / 2);
                int iconRight = (right + left) / 2 + (barHeight / 2);
                RectF iconRect = new RectF(iconLeft, barTop, iconRight, barTop + barHeight);
                if (leg.icon != null) {
                    canvas.drawBitmap(leg.icon, null, iconRect, null);
                }
            }
        }

        // do start circle
        if (legs.get(0).walking) {
            // A walking first leg has no solid bar, so a filled circle in its colour caps the
            // start before the white end marker is drawn over it.
            canvas.drawCircle(horizontalPadding + circleDiameter/2, barTop + barHeight + barTop + circleDiameter/2, circleDiameter/2, legs.get(0).linePaint);
        }

        canvas.drawCircle(horizontalPadding + circleDiameter/2, barTop+barHeight + barTop + circleDiameter/2, endCircleRadius, whitePaint);

        // do end circle
        if (legs.get(legs.size()-1).walking) {
            // The end x is the same total as the last leg's right edge, pulled in by a radius so
            // the circle sits inside the bar.
            canvas.drawCircle(
                    horizontalPadding + (journeyDuration * pixelsPerMinute) + (space*legs.size()) - (circleDiameter / 2),
                    barTop + barHeight + barTop + circleDiameter / 2, circleDiameter / 2, legs.get(legs.size()-1).linePaint);
        }
        Log2.log(TAG, "onDraw endCircle at [" + (horizontalPadding + (journeyDuration * pixelsPerMinute) - (circleDiameter/2)) + "] radius [" + circleDiameter/2 + "]");
        canvas.drawCircle(
                horizontalPadding + (journeyDuration * pixelsPerMinute) + (space*legs.size())
                        - (circleDiameter / 2), barTop + barHeight + barTop + circleDiameter / 2, endCircleRadius, whitePaint);

        // change circles
        for (int i=1; i<legs.size(); i++) {
            // Each boundary sits at the next leg's start minute plus the space shift that leg
            // received.
            int pc = (int)(horizontalPadding + (legs.get(i).startTime * pixelsPerMinute));
            pc += (i * space);
            // The larger black circle is drawn first and the white one over it, leaving a black
            // ring of changeCircleRadius minus half the diameter.
            canvas.drawCircle(pc, barTop + barHeight + barTop + circleDiameter/2, changeCircleRadius, blackPaint);
            canvas.drawCircle(pc, barTop + barHeight + barTop + circleDiameter/2, circleDiameter/2, whitePaint);
            Log2.log(TAG, "onDraw change at [" + pc + "] radius [" + circleDiameter/2 + "]");
        }

        // now write the leg icons and text
        canvas.restore();
        for (int i=0; i<legs.size(); i++) {
            Leg leg = legs.get(i);
            left = (int)(horizontalPadding + (leg.startTime * pixelsPerMinute) + (space * i));
            right = (int)(left + (leg.durationMinutes * pixelsPerMinute) + space);
            if (mirror) {
                // Reflects the span by hand, since the canvas is no longer flipped in this pass.
                int _left = viewWidth - right;
                int _right = viewWidth - left;
                left = _left;
                right = _right;
            }
            if (!leg.walking) {
                // draw text in circle
                int legWidth = (right+left)/2;
                // The icon keeps its own pixel size, centred on the leg's midpoint and hanging
                // from barTop.
                if (leg.icon != null) {
                    canvas.drawBitmap(leg.icon,
                            null,
                            new RectF(legWidth - (leg.icon.getWidth()/2),
                                    barTop,
                                    legWidth + (leg.icon.getWidth()/2),
                                    barTop + leg.icon.getHeight()),
                            leg.linePaint);
                }
                else {
                    canvas.drawCircle(legWidth, barTop + barHeight/2, barHeight/2, leg.linePaint);
                    // Offsetting by the mean of ascent and descent centres the glyphs on the
                    // circle; example: ascent -30 and descent 8 move the baseline 11 px below the
                    // centre.
                    int textY = (int)((barTop + barHeight/2) - ((leg.textPaint.descent() + leg.textPaint.ascent())/2f));
                    if (leg.label != null)
                        canvas.drawText(leg.label, legWidth, textY, leg.textPaint);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);

        Log2.log(TAG, "onSizeChanged viewWidth [" + viewWidth + "]");
        viewWidth = w;
        viewHeight = h;

        // Example at height 100: diameter 34, icon row 40, gaps 6, dots 20.
        circleDiameter = (int)(h * 0.34);
        barHeight = (int)(h * 0.40);
        barTop = (int)(h * 0.06);
        dotSize = (int) (circleDiameter * 0.6);
        // The change ring adds 4 dp to half the diameter and the end marker takes 2 dp off it; at
        // density 2 with diameter 34 they are 25 and 13.
        changeCircleRadius = (int)(circleDiameter/2 + (1 * getResources().getDisplayMetrics().density * 4));
        endCircleRadius = (int) ((circleDiameter/2) - (1 * getResources().getDisplayMetrics().density * 2));
        setUpInternal();
    }

    public void setRoute(RouteViewModel routeViewModel) {
        Log2.log(TAG, "setRoute");
        this.routeViewModel = routeViewModel;
        // Reads the current LiveData values once; later changes reach the view only through
        // another setRoute call.
        this.network = routeViewModel.getClusters().getValue();
        this.journey = routeViewModel.getRouteLive().getValue();
        setUpInternal();
    }

    /**
     * Assigns each leg the sum of the durations before it. With minimumSize set, each leg but the
     * last is padded first: a walking leg gains 6 minutes, and a transit leg followed by another
     * transit leg gains 3 along with that next leg.
     */
    private void setLegStartTimes(boolean minimumSize) {
        Log2.log(TAG, "setLegStartTimes");
        int currentLegStartTime = 0;
        for (int i=0; i<legs.size(); i++) {
            Leg leg = legs.get(i);
            leg.startTime = currentLegStartTime;
            // Padding happens before the running total is advanced, so it shifts the start of
            // every later leg.
            if (minimumSize && i < (legs.size()-1)) {
                if (leg.walking) {
                    leg.durationMinutes = leg.durationMinutes + 6;
                }
                else {
                    if (!legs.get(i + 1).walking) {
                        legs.get(i + 1).durationMinutes = legs.get(i + 1).durationMinutes + 3;
                        leg.durationMinutes = leg.durationMinutes + 3;
                    }
                }
            }
            Log2.log(TAG, "setLegStartTimes leg[" + i + "] start[" + currentLegStartTime + "] duration[" + leg.durationMinutes + "]");
            currentLegStartTime = currentLegStartTime + leg.durationMinutes;
        }
        Log2.log(TAG, "setLegStartTimes end at[" + (int)currentLegStartTime + "]");
    }

    public final void setUpInternal() {
        // Paints and legs are only built after onSizeChanged has given a width, since
        // pixelsPerMinute and the icon sizes depend on it.
        if (viewWidth == 0) {
            Log2.log(TAG, "setUpInternal not ready yet");
            return;
        }
        fadedPaint.setColor(getContext().getColor(R.color.faded_color_on_background));
        fadedPaint.setAntiAlias(true);
        fadedPaint.setAlpha(127);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setAntiAlias(true);
        whitePaint.setAlpha(255);
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);
        blackPaint.setAlpha(255);
        greyPaint.setColor(Color.DKGRAY);
        greyPaint.setAntiAlias(true);
        greyPaint.setAlpha(255);
        // Legs are rebuilt from scratch on every call, so size changes and new routes never append
        // to an old list.
        legs.clear();
        if (journey == null)
            return;
        journeyDuration = 0;
        for (int i=0; i<journey.getLegCount(); i++) {
            Log2.log(TAG, "leg is " + journey.getLeg(i).json.toString());
            Leg leg = new Leg();
            // A leg may carry its own service JSON; otherwise the service is looked up in the
            // network by the leg's service id.
            JSONObject service = journey.getLeg(i).json.optJSONObject("service");
            if (service == null)
                service = network.findService(journey.getLeg(i).getService()).json;

            TransitNetwork.Service routeLeg = new TransitNetwork.Service(service);

            leg.lineColor = Color.parseColor(service.optString("line_background_color"));
            leg.durationMinutes = journey.getLeg(i).getDurationMinutes();
            journey.getLeg(i).getDurationMinutes();

            // A zero-minute leg is counted as one minute so it still has a width and a boundary
            // circle.
            if (leg.durationMinutes == 0) {
                leg.durationMinutes = 1;
            }
            journeyDuration = (int)(journeyDuration + leg.durationMinutes);

            String icon = routeViewModel.getPreferences().iconDataForLine(routeLeg.lineId, routeLeg.getVariant());
            if (icon != null) {
                byte[] decodedString2 = Base64.decode(icon, Base64.DEFAULT);
                leg.icon = BitmapFactory.decodeByteArray(decodedString2, 0, decodedString2.length);
            }
            // Label colour falls back from the label colour to the line content colour, then to
            // white below.
            String colour = service.optString("label_content_color", "");
            if (colour.length() == 0) {
                colour = service.optString("line_content_color", "");
            }

            leg.label = routeLeg.getLabel();
            leg.textPaint = new Paint();
            leg.textPaint.setAlpha(255);
            if (colour.length() > 0) {
                leg.textPaint.setColor(Color.parseColor(colour));
            }
            else {
                leg.textPaint.setColor(Color.WHITE);
            }
            leg.textPaint.setTextAlign(Paint.Align.CENTER);
            leg.textPaint.setAntiAlias(true);
            leg.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            if (leg.label != null) {
                // A one-character label is drawn 1.4 times larger to fill the circle.
                if (leg.label.length() == 1)
                    leg.textPaint.setTextSize((float)((barHeight/2)*1.4));
                else
                    leg.textPaint.setTextSize(barHeight/2);
            }

            if (routeLeg.isWalking()) {
                leg.walking = true;
                // draw walking icon
                Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.icon_transport_walk);
                // The walking drawable is rendered at its intrinsic size into a new bitmap so
                // onDraw can scale it into the icon square.
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

                leg.icon = bitmap;


            }
            else {
                leg.icon = LineView.createLineIcon(getContext(),
                        routeViewModel,
                        routeLeg,
                        barHeight/2);
            }

            leg.linePaint = new Paint();
            leg.linePaint.setColor(leg.lineColor);
            leg.linePaint.setAlpha(255);
            leg.linePaint.setAntiAlias(true);

            Log2.log(TAG, "setUpInternal added leg");
            legs.add(leg);
        }
        if (journeyDuration > 0) {
            // Example: width 1000, padding 32 and a 40-minute journey give 936/40 = 23.4 px per
            // minute.
            pixelsPerMinute = (float) (viewWidth - horizontalPadding * 2) / journeyDuration;
            Log2.log(TAG, "setUpInternal total width = " + viewWidth);
            Log2.log(TAG, "setUpInternal journey duration = " + journeyDuration);
            Log2.log(TAG, "setUpInternal pixels per minute = " + pixelsPerMinute);
            setLegStartTimes(false);
            boolean invalid = true;
            // First and last legs must fit a change ring plus an end marker, middle legs one and a
            // half change rings; with radii 25 and 13 that is 76 and 75 px.
            int endLegMinimumPixels = (changeCircleRadius*2) + (endCircleRadius*2);
            int normalLegMinimumPixels = changeCircleRadius * 3;
            for (int i=0; i<legs.size(); i++) {
                int minPixels = (i == 0 || i == legs.size()-1) ? endLegMinimumPixels : normalLegMinimumPixels;
                Log2.log(TAG, "setUpInternal leg [" + i + "] duration = " + legs.get(i).durationMinutes);
                // Repeats one-minute transfers until this leg is wide enough or no other leg is
                // strictly longer. Example at 23.4 px per minute: durations 1, 30, 9 become 4, 27,
                // 9 after three transfers, since 4 minutes give 93 px, at least the 76 px an end
                // leg needs.
                while (invalid) {
                    int pixels = (int)(legs.get(i).durationMinutes * pixelsPerMinute);
                    boolean steal = (pixels < minPixels);
                    Log2.log(TAG, "leg [" + i + "] duration[" + legs.get(i).durationMinutes + "] pixels[" + pixels + "] minWidth[" + minPixels + "] steal?[" + steal + "]");
                    if (steal) {
                        // leg is too short, steal time from richest leg
                        Log2.log(TAG, "leg [" + i + "] wants to steal");
                        int pooridx = i;
                        int rich = legs.get(pooridx).durationMinutes;
                        Log2.log(TAG, "stealFromTheRich poor leg[" + pooridx + "] duration[" + rich + "]");
                        int richidx = pooridx;
                        // The search starts from the short leg's own duration and only a strictly
                        // longer leg replaces it, so on a tie the short leg counts as richest and
                        // no minute moves.
                        for (int j = 0; j < legs.size(); j++) {
                            if (rich < legs.get(j).durationMinutes) {
                                rich = legs.get(j).durationMinutes;
                                richidx = j;
                            }
                        }
                        Log2.log(TAG, "stealFromTheRich richest leg[" + richidx + "] duration[" + rich + "]");
                        // Moving a minute leaves journeyDuration and pixelsPerMinute unchanged,
                        // but start times must be recomputed.
                        if (richidx != pooridx) {
                            // subtract a minute from rich and add it to poor
                            legs.get(richidx).durationMinutes--;
                            legs.get(pooridx).durationMinutes++;
                            setLegStartTimes(false);
                            Log2.log(TAG, "stealFromTheRich leg[" + pooridx + "] stole");
                        } else {
                            Log2.log(TAG, "stealFromTheRich leg[" + pooridx + "] did not steal");
                            invalid = false;
                        }
                    } else {
                        Log2.log(TAG, "leg [" + i + "] will not steal");
                        invalid = false;
                    }
                }
                // Reset so the next leg gets its own check.
                invalid = true;
            }
        }
    }
}
