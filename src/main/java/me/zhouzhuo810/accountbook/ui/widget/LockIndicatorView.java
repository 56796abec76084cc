/*
 * 3x3 preview in which setAnswer stores a digit string and requests a redraw, and onDraw lights
 * every point whose digit 1-9 appears in that string. The grid starts at the top-left corner
 * without centring, and it shows only which points were chosen, not their order.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import me.zhouzhuo810.accountbook.R;

/**
 * Tag: LockIndicatorView
 * Note: small 3x3 preview of the last drawn gesture
 */
public class LockIndicatorView extends View {

    private String answer = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnswer(String code) {
        // Null becomes empty, so onDraw can call indexOf without a check and shows every point
        // unlit.
        answer = code == null ? "" : code;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            boolean on = answer.indexOf((char) ('1' + i)) >= 0;
            paint.setColor(getResources().getColor(on ? R.color.colorAccent : R.color.colorLine));
            canvas.drawCircle(cell * (i % 3) + cell / 2, cell * (i / 3) + cell / 2, cell / 4, paint);
        }
    }
}
