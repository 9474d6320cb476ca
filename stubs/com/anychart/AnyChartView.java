// Stand-in for AnyChartView (no registry serves AnyChart; the real one renders in a web view): draws the column chart natively.
package com.anychart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Column;

/**
 * Draws each column series of the chart as bars from zero, the entry's label under each bar.
 */
public class AnyChartView extends View {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Cartesian chart;

    public AnyChartView(Context context) {
        this(context, null);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setChart(Cartesian chart) {
        this.chart = chart;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (chart == null || chart.columns.isEmpty()) {
            return;
        }
        // Only the first column series is drawn, unlike AnyChart, which draws every series added
        // to the chart.
        Column column = chart.columns.get(0);
        int count = column.data.size();
        if (count == 0) {
            return;
        }
        // Bars always scale from zero to the largest value, and the chart's yScale minimum and
        // axis label format are ignored, unlike AnyChart, which applies both.
        double max = 0;
        for (DataEntry entry : column.data) {
            max = Math.max(max, entry.getValue().doubleValue());
        }
        try {
            barPaint.setColor(column.color != null ? Color.parseColor(column.color) : Color.BLUE);
        } catch (IllegalArgumentException e) {
            barPaint.setColor(Color.BLUE);
        }
        float labelHeight = textPaint.getTextSize() * 1.5f;
        float plotHeight = getHeight() - labelHeight;
        float slot = getWidth() / (float) count;
        for (int i = 0; i < count; i++) {
            DataEntry entry = column.data.get(i);
            float left = i * slot + slot * 0.2f;
            float right = (i + 1) * slot - slot * 0.2f;
            float height = max > 0 ? (float) (entry.getValue().doubleValue() / max * plotHeight) : 0;
            canvas.drawRect(left, plotHeight - height, right, plotHeight, barPaint);
            canvas.drawText(entry.getX(), i * slot + slot / 2, getHeight() - textPaint.getTextSize() / 3, textPaint);
        }
    }
}
