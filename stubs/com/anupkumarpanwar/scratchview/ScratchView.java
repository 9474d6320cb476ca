// Stand-in for ScratchView (no registry serves it): a grey cover that wears off where it is rubbed.
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Covers what lies under it with a grey 10 x 10 grid of cells; touching a cell clears it. The
 * listener hears the cleared share after each change, and onRevealed once half is cleared, when
 * the rest of the cover goes too.
 */
public class ScratchView extends View {

    public interface IRevealListener {
        void onRevealed(ScratchView scratchView);

        void onRevealPercentChangedListener(ScratchView scratchView, float percent);
    }

    private static final int GRID = 10;
    private final boolean[] cleared = new boolean[GRID * GRID];
    private final Paint coverPaint = new Paint();
    private int clearedCount;
    private boolean revealed;
    private IRevealListener revealListener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverPaint.setColor(0xFFBDBDBD);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    public boolean isRevealed() {
        return revealed;
    }

    public void reveal() {
        if (revealed) {
            return;
        }
        revealed = true;
        invalidate();
        if (revealListener != null) {
            revealListener.onRevealed(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (revealed || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int col = Math.min(GRID - 1, Math.max(0, (int) (event.getX() * GRID / getWidth())));
        int row = Math.min(GRID - 1, Math.max(0, (int) (event.getY() * GRID / getHeight())));
        int cell = row * GRID + col;
        if (!cleared[cell]) {
            cleared[cell] = true;
            clearedCount++;
            invalidate();
            float percent = clearedCount / (float) (GRID * GRID);
            if (revealListener != null) {
                revealListener.onRevealPercentChangedListener(this, percent);
            }
            if (percent >= 0.5f) {
                reveal();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (revealed) {
            return;
        }
        float w = getWidth() / (float) GRID;
        float h = getHeight() / (float) GRID;
        for (int i = 0; i < cleared.length; i++) {
            if (!cleared[i]) {
                float left = (i % GRID) * w;
                float top = (i / GRID) * h;
                canvas.drawRect(left, top, left + w, top + h, coverPaint);
            }
        }
    }
}
