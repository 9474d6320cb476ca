// Stand-in for TimelineView (no registry serves it): a marker on a vertical line.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a marker in its middle with a line above and/or below it, by line type.
 */
public class TimelineView extends View {

    /** Which halves of the line are drawn. */
    public static final class LineType {
        public static final int NORMAL = 0;
        public static final int BEGIN = 1;
        public static final int END = 2;
        public static final int ONLYONE = 3;

        private LineType() {
        }
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;
    private int lineType = LineType.NORMAL;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The line colour and width are fixed here, and the marker is sized from the view's
        // bounds, while attrs is ignored. The real TimelineView reads its line colour, line width
        // and marker size from XML attributes.
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void initLine(int viewType) {
        lineType = viewType;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public Drawable getMarker() {
        return marker;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        int size = Math.min(getWidth(), getHeight()) / 2;
        int top = (getHeight() - size) / 2;
        if (lineType == LineType.NORMAL || lineType == LineType.END) {
            canvas.drawLine(cx, 0, cx, top, linePaint);
        }
        if (lineType == LineType.NORMAL || lineType == LineType.BEGIN) {
            canvas.drawLine(cx, top + size, cx, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds((int) cx - size / 2, top, (int) cx + size / 2, top + size);
            marker.draw(canvas);
        } else {
            canvas.drawCircle(cx, top + size / 2f, size / 2f, linePaint);
        }
    }
}
