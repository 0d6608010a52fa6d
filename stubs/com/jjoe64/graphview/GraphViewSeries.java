// Stand-in for GraphView 3.x's GraphViewSeries (com.jjoe64:graphview): the points of one line and
// its colour and thickness. New data redraws every graph that shows the series.
package com.jjoe64.graphview;

import java.util.ArrayList;
import java.util.List;

public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        final int color, thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final GraphViewSeriesStyle style;
    final List<GraphView> graphViews = new ArrayList<>();
    GraphView.GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.style = style;
        this.values = values;
    }

    public void resetData(GraphView.GraphViewData[] values) {
        this.values = values;
        for (GraphView graphView : graphViews) {
            graphView.postInvalidate();
        }
    }
}
