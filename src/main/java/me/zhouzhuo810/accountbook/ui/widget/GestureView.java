/*
 * Touch-driven 3x3 pattern pad drawn in a square centred in the view. onTouchEvent adds each newly
 * touched point to the shared pattern buffer, fires the callbacks and redraws. onDraw reads the
 * same buffer to highlight the chosen points, link them in order and draw a line to the finger
 * while the gesture is live. A finished pattern stays on screen and blocks new gestures until
 * clearPattern empties the buffer, either at once or after a delay.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.magpiex.utils.EncryptUtil;

/**
 * Tag: GestureView
 * Note: 3x3 gesture pad, points numbered 1-9 row by row. In verify mode the drawn pattern, encrypted
 * with EncryptUtil, is compared with the encrypted answer.
 */
public class GestureView extends View {

    private final boolean verify;
    private final String encryptedAnswer;
    private final GestureListener.Callback callback;
    /**
     * Chosen point digits in drawing order; each digit appears at most once because hit skips
     * points already present.
     */
    private final StringBuilder pattern = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    /**
     * True between an accepted ACTION_DOWN and its ACTION_UP; it gates MOVE handling and the line
     * drawn to the finger.
     */
    private boolean drawing;
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            pattern.setLength(0);
            invalidate();
        }
    };

    /**
     * verify selects whether release compares the code with encryptedAnswer; callback must be
     * non-null because every accepted touch calls it.
     */
    public GestureView(Context context, boolean verify, String encryptedAnswer, GestureListener.Callback callback) {
        super(context);
        this.verify = verify;
        this.encryptedAnswer = encryptedAnswer;
        this.callback = callback;
        paint.setStrokeWidth(8f);
    }

    /**
     * Adds the pad so it fills the whole parent; the grid then centres itself inside that area.
     */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears the drawn pattern after delayMs (0 = now); touches are ignored until then.
     */
    public void clearPattern(long delayMs) {
        // Cancels any pending clear first, so only the latest request takes effect.
        removeCallbacks(clearRunnable);
        if (delayMs <= 0) {
            clearRunnable.run();
        } else {
            postDelayed(clearRunnable, delayMs);
        }
    }

    private float cell() {
        // A cell is a third of the shorter side, which keeps the grid square; a 900x1200 view
        // gives 300.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // The first term centres the grid and index%3 picks the column; in a 900x1200 view, index
        // 5 sits at 0 + 600 + 150 = 750.
        return (getWidth() - cell() * 3) / 2 + cell() * (index % 3) + cell() / 2;
    }

    private float centerY(int index) {
        // index/3 picks the row; in the same 900x1200 view the grid starts 150 down, so index 5 is
        // at 150 + 300 + 150 = 600.
        return (getHeight() - cell() * 3) / 2 + cell() * (index / 3) + cell() / 2;
    }

    /** The point under (x, y) that is not yet in the pattern, or -1. */
    private int hit(float x, float y) {
        // The hit radius is a third of a cell, 100 px for a 300 px cell, which leaves gaps where a
        // move between points adds nothing.
        float r = cell() / 3;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            // Points already chosen are skipped, so crossing an old point neither repeats it nor
            // stops a new point from matching.
            if (dx * dx + dy * dy <= r * r && pattern.indexOf(String.valueOf(i + 1)) < 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pattern still on screen refuses the new gesture, and returning false on DOWN
                // means the rest of that gesture is not delivered here.
                if (pattern.length() > 0) {
                    return false;
                }
                drawing = true;
                callback.onPatternStart();
                addHit();
                break;
            case MotionEvent.ACTION_MOVE:
                // Holding fires only when a new point was appended, not on every move.
                if (drawing && addHit()) {
                    callback.onPatternHolding();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    break;
                }
                drawing = false;
                // One last hit check at the release position before the code is reported.
                addHit();
                String code = pattern.toString();
                // The code is empty when the gesture touched no point.
                callback.onPatternComplete(code);
                if (verify) {
                    // The answer is held only in encrypted form, so the drawn code is encrypted
                    // the same way and the two strings are compared.
                    if (EncryptUtil.encrypt(code).equals(encryptedAnswer)) {
                        callback.onPatternCorrect();
                    } else {
                        callback.onPatternWrong();
                    }
                }
                break;
            default:
                break;
        }
        // Redraws after every event so the line follows the finger.
        invalidate();
        return true;
    }

    private boolean addHit() {
        int i = hit(touchX, touchY);
        if (i >= 0) {
            // Stores the 1-based digit, so index 4, the centre, becomes '5'.
            pattern.append(i + 1);
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < 9; i++) {
            boolean on = pattern.indexOf(String.valueOf(i + 1)) >= 0;
            paint.setColor(getResources().getColor(on ? R.color.colorAccent : R.color.colorHint));
            // Chosen points are drawn larger than the others: cell/5 against cell/8, or 60 against
            // 37.5 px for a 300 px cell.
            canvas.drawCircle(centerX(i), centerY(i), on ? cell() / 5 : cell() / 8, paint);
        }
        paint.setColor(getResources().getColor(R.color.colorAccent));
        for (int k = 1; k < pattern.length(); k++) {
            // Turns stored digits back into 0-based indexes, '5' into 4; each consecutive pair
            // gives one segment.
            int a = pattern.charAt(k - 1) - '1';
            int b = pattern.charAt(k) - '1';
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (drawing && pattern.length() > 0) {
            int last = pattern.charAt(pattern.length() - 1) - '1';
            // Line from the last chosen point to the current finger position, drawn only while the
            // gesture is live.
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
