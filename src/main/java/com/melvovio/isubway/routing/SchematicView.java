/*
 * Draws one vertical stroke, 6 dp wide, down the middle of the view for a route leg, coloured from
 * the service's JSON and dashed when the service is walking. The walking colour is a static field
 * shared by every instance, so setWalkingLineInfo has to run before setService for walking legs to
 * get it; until then they are gray.
 */
package com.melvovio.isubway.routing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

import app.DeviceUtils;
import app.network.TransitNetwork;

/**
 * One leg's line in the route card's schematic list: a bar in the line's colour, dotted for walking.
 */
public class SchematicView extends View {

    // the walking line's colour, from the network's walking service
    public static int walkingLineColour = Color.GRAY;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public TransitNetwork.Service service;

    public SchematicView(Context context) {
        super(context);
        paint.setStrokeWidth(DeviceUtils.dpToPx(6));
    }

    public static void setWalkingLineInfo(TransitNetwork.Service walking) {
        // Color.parseColor throws on a value it can't read, which includes optString's default
        // when the key is missing.
        walkingLineColour = Color.parseColor(walking.json.optString("line_background_color"));
    }

    public void setService(TransitNetwork.Service service) {
        this.service = service;
        boolean walking = service.isWalking();
        paint.setColor(walking ? walkingLineColour : Color.parseColor(service.json.optString("line_background_color")));
        // Dash and gap are each as long as the stroke is wide, so a walking bar shows evenly
        // spaced dots; other services clear the effect so a reused view draws solid again.
        paint.setPathEffect(walking ? new DashPathEffect(new float[]{paint.getStrokeWidth(), paint.getStrokeWidth()}, 0) : null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
    }
}
