/*
 * Bottom navigation bar that paints its own background: the default background is made transparent
 * and a filled faint-gray shape, rebuilt in onSizeChanged from the current size, is drawn in
 * onDraw. Until the first size change the path is empty and nothing is drawn. All notch offsets
 * are fixed pixel values, not scaled for screen density.
 */
package com.fennotro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sr_plus.R;

public class CustomBottomNavigationView extends BottomNavigationView {
    /**
     * Cached copies of the view's size, refreshed on each size change and used for the right and
     * bottom edges of the path.
     */
    public int width;
    public int height;
    public Point leftNotchStart = new Point();
    public Point notchCenter = new Point();
    public Point leftControlOne = new Point();
    public Point leftControlTwo = new Point();
    public Point centerPoint = new Point();
    public Point rightNotchEnd = new Point();
    public Point rightControlOne = new Point();
    public Point rightControlTwo = new Point();
    public Path outlinePath;
    public Paint outlinePaint;

    public CustomBottomNavigationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Path path = new Path();
        this.outlinePath = path;
        Paint paint = new Paint();
        this.outlinePaint = paint;
        // FILL_AND_STROKE fills the closed outline, so the whole area below the notch curve is
        // painted solid.
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.outlinePaint.setColor(ContextCompat.getColor(getContext(), R.color.faint_gray));
        setBackgroundColor(0);
        setElevation(10.0f);
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before child views are drawn, so the menu items appear on top of this shape.
        canvas.drawPath(this.outlinePath, this.outlinePaint);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    // Rebuilds the background shape: a rectangle with a curved notch cut into the top centre
    @Override // android.view.View
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        this.width = getWidth();
        this.height = getHeight();
        // For a width of 1080 the notch starts at x 391 and ends at x 689, 149px either side of
        // the centre, and reaches down to (540, 80).
        this.leftNotchStart.set(((this.width / 2) - 128) - 21, 0);
        this.notchCenter.set(this.width / 2, 80);
        // centerPoint now refers to the same Point object as notchCenter, so the right-hand curve
        // starts from exactly the notch bottom.
        this.centerPoint = this.notchCenter;
        this.rightNotchEnd.set((this.width / 2) + 128 + 21, 0);
        Point firstControl = this.leftControlOne;
        Point notchStart = this.leftNotchStart;
        // With width 1080 the four control points become (471, 0), (476, 80), (604, 80) and (609,
        // 0), keeping each curve flat where it meets the top edge and the notch bottom.
        firstControl.set(notchStart.x + 64 + 16, notchStart.y);
        Point secondControl = this.leftControlTwo;
        Point center = this.notchCenter;
        secondControl.set(center.x - 128 + 64, center.y);
        Point thirdControl = this.rightControlOne;
        Point centerCopy = this.centerPoint;
        thirdControl.set(centerCopy.x + 128 - 64, centerCopy.y);
        Point fourthControl = this.rightControlTwo;
        Point notchEnd = this.rightNotchEnd;
        fourthControl.set(notchEnd.x - 80, notchEnd.y);
        this.outlinePath.reset();
        // The outline runs from the top-left corner along the top edge, dips through the notch,
        // continues to the top-right corner, then goes down and back along the bottom before
        // close().
        this.outlinePath.moveTo(0.0f, 0.0f);
        Path path = this.outlinePath;
        Point startPoint = this.leftNotchStart;
        path.lineTo(startPoint.x, startPoint.y);
        Path leftCurvePath = this.outlinePath;
        Point leftFirst = this.leftControlOne;
        float leftFirstX = leftFirst.x;
        float leftFirstY = leftFirst.y;
        Point leftSecond = this.leftControlTwo;
        float leftSecondX = leftSecond.x;
        float leftSecondY = leftSecond.y;
        Point leftEnd = this.notchCenter;
        leftCurvePath.cubicTo(leftFirstX, leftFirstY, leftSecondX, leftSecondY, leftEnd.x, leftEnd.y);
        Path rightCurvePath = this.outlinePath;
        Point rightFirst = this.rightControlOne;
        float rightFirstX = rightFirst.x;
        float rightFirstY = rightFirst.y;
        Point rightSecond = this.rightControlTwo;
        float rightSecondX = rightSecond.x;
        float rightSecondY = rightSecond.y;
        Point rightEnd = this.rightNotchEnd;
        rightCurvePath.cubicTo(rightFirstX, rightFirstY, rightSecondX, rightSecondY, rightEnd.x, rightEnd.y);
        this.outlinePath.lineTo(this.width, 0.0f);
        this.outlinePath.lineTo(this.width, this.height);
        this.outlinePath.lineTo(0.0f, this.height);
        this.outlinePath.close();
    }
}
