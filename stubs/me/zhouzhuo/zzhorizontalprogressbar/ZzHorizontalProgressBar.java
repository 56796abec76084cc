// Stand-in for the author's ZzHorizontalProgressBar widget: a plain horizontal bar that fills
// progress (0-100) of its width in the progress colour over a light background.
package me.zhouzhuo.zzhorizontalprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ZzHorizontalProgressBar extends View {

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    /**
     * Here attrs reach only View, so the real widget's zpb_* attributes for colours, max and
     * padding are ignored and 100 stays the fixed maximum.
     */
    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0x33FFFFFF);
        progressPaint.setColor(0xFFFF4081);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        float ratio = Math.max(0, Math.min(100, progress)) / 100f;
        canvas.drawRect(0, 0, getWidth() * ratio, getHeight(), progressPaint);
    }
}
