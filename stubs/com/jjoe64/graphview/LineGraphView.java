// Stand-in for GraphView 3.x's LineGraphView (com.jjoe64:graphview): draws each series as a line
// through its points, optionally with the area below it filled in a pale tint of its colour.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class LineGraphView extends GraphView {

    private boolean drawBackground;

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] points, float bottom,
                              GraphViewSeries.GraphViewSeriesStyle seriesStyle) {
        if (points.length == 0) {
            return;
        }
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            line.lineTo(points[i], points[i + 1]);
        }
        paint.setColor(seriesStyle.color);
        // The filled area takes the series colour at a low alpha here, whereas GraphView's own
        // LineGraphView fills with its separate background paint, set through setBackgroundColor.
        if (drawBackground) {
            Path area = new Path(line);
            area.lineTo(points[points.length - 2], bottom);
            area.lineTo(points[0], bottom);
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(60);
            canvas.drawPath(area, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(seriesStyle.thickness);
        canvas.drawPath(line, paint);
    }
}
