// Stand-in for GraphView 3.x (com.jjoe64:graphview), whose 3.x API no registry here serves: a
// chart that draws its series between a title above and value labels on the left and below,
// each label made by formatLabel. Subclasses draw the series' points.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

    public static class GraphViewData {
        final double valueX, valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    public static class GraphViewStyle {
        int numVerticalLabels = 5;
        float textSize = 20;

        public void setNumVerticalLabels(int numVerticalLabels) {
            this.numVerticalLabels = numVerticalLabels;
        }

        public void setTextSize(float textSize) {
            this.textSize = textSize;
        }
    }

    private static final int HORIZONTAL_LABELS = 3;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<>();
    private String title;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
    }

    public void addSeries(GraphViewSeries added) {
        added.graphViews.add(this);
        series.add(added);
        invalidate();
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void setTitle(String title) {
        this.title = title;
        invalidate();
    }

    /**
     * Gives the bare Double.toString text, so 5 shows as "5.0" and 1286.4 as "1286.4", unlike
     * GraphView 3.x, whose default label goes through a NumberFormat.
     */
    protected String formatLabel(double value, boolean isValueX) {
        return String.valueOf(value);
    }

    /** Draws one series; points holds x, y pairs in pixels, bottom is the x axis' y. */
    protected abstract void drawSeries(Canvas canvas, float[] points, float bottom,
                                       GraphViewSeries.GraphViewSeriesStyle seriesStyle);

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minX > maxX) {
            return;
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        float text = style.textSize;
        paint.setTextSize(text);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        int rows = Math.max(2, style.numVerticalLabels);
        String[] labelsY = new String[rows];
        float left = 0;
        for (int i = 0; i < rows; i++) {
            labelsY[i] = formatLabel(maxY - (maxY - minY) * i / (rows - 1), false);
            left = Math.max(left, paint.measureText(labelsY[i]) + text / 2);
        }
        float top = text * 2, bottom = getHeight() - text * 1.5f, right = getWidth() - text;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title == null ? "" : title, getWidth() / 2f, text, paint);
        for (int i = 0; i < HORIZONTAL_LABELS; i++) {
            double x = minX + (maxX - minX) * i / (HORIZONTAL_LABELS - 1);
            float px = left + (right - left) * i / (HORIZONTAL_LABELS - 1);
            canvas.drawText(formatLabel(x, true), px, getHeight() - text / 3, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < rows; i++) {
            float py = top + (bottom - top) * i / (rows - 1);
            canvas.drawText(labelsY[i], 0, py + text / 3, paint);
            canvas.drawLine(left, py, right, py, paint);
        }
        for (GraphViewSeries s : series) {
            float[] points = new float[s.values.length * 2];
            for (int i = 0; i < s.values.length; i++) {
                double x = maxX == minX ? 0.5 : (s.values[i].valueX - minX) / (maxX - minX);
                points[2 * i] = (float) (left + (right - left) * x);
                points[2 * i + 1] = (float) (bottom - (bottom - top) * (s.values[i].valueY - minY) / (maxY - minY));
            }
            drawSeries(canvas, points, bottom, s.style);
        }
    }
}
