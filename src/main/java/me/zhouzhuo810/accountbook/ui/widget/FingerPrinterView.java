/*
 * Animates a fingerprint icon: a grey base is drawn every frame, with green and red copies layered
 * on it by an animation fraction, a pass counter and a state. reset starts a fade that hands off
 * to a self-repeating scan. Each scan pass checks the state when it ends. Once the state is
 * RECOGNIZING or RECOGNIZED and the pass parity matches, the scan stops looping, plays a
 * press-and-bounce, then reports the state to the listener. onSizeChanged scales the bitmaps to
 * the view width.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import me.zhouzhuo810.accountbook.R;

/**
 * Tag: FingerPrinterView
 * Note: print view
 */
public class FingerPrinterView extends View {

    /**
     * All three are loaded in the constructor and replaced by width-scaled copies in
     * onSizeChanged; bitmapWidth and bitmapHeight always come from the red one.
     */
    private Bitmap redBitmap;
    private Bitmap greenBitmap;
    private Bitmap greyBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private Paint paint;

    /**
     * Rebuilt every frame; after the cycleCount == 0 branch they hold the cropped green
     * rectangles, which the highlight draw then reuses.
     */
    private Rect srcRect;
    private Rect dstRect;
    public static final int NORMAL = 0;
    public static final int RECOGNIZING = 1;
    public static final int RECOGNIZED = 2;
    public static final int FINISH = 3;

    /**
     * Public, so a direct write skips setState's handling; the scan loop acts on it only when a
     * pass ends.
     */
    public int state = NORMAL;

    private Resources resources;
    /**
     * 动画百分比
     **/
    private float fraction = 0f;

    /**
     * Insets the drawn rectangle; 1 means unpressed, and the bounce drives it from 0.85 back
     * toward 1.
     */
    private float pressScale = 1f;

    /**
     * Completed scan passes since reset; while 0, onDraw shows a top-aligned green crop instead of
     * the red/green cross-fade.
     */
    private int cycleCount = 0;

    /**
     * Static and mutable, so one assignment changes the fade and scan pass length of every
     * instance.
     */
    public static int scanDuration = 400;

    /**
     * Last ratio used by scaleBitmap; reset puts it back to 1 but the stored bitmaps stay scaled.
     */
    float bitmapScale = 1f;

    private boolean continueScan = true;
    /**
     * Asks onDraw to paint the state's colour on top; the next scan pass clears it when it starts.
     */
    private boolean highlightPending = false;

    public FingerPrinterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FingerPrinterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resources = getResources();
        loadBitmaps();
        initPaint();
    }

    private void loadBitmaps() {
        redBitmap = ((BitmapDrawable) resources.getDrawable(R.mipmap.finger_red)).getBitmap();
        greenBitmap = ((BitmapDrawable) resources.getDrawable(R.mipmap.finger_green)).getBitmap();
        greyBitmap = ((BitmapDrawable) resources.getDrawable(R.mipmap.finger_grey)).getBitmap();
        bitmapWidth = redBitmap.getWidth();
        bitmapHeight = redBitmap.getHeight();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Uses view width over the current bitmapWidth on both axes; a 200-px bitmap in a 400-px view
     * gets factor 2, and because bitmapWidth is then updated, a second call at 400 gives factor 1.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        bitmapScale = ((float) viewWidth) / bitmapWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(bitmapScale, bitmapScale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    public int getState() {
        return state;
    }

    /**
     * Starts the fade whose end begins a new scan loop; it does not stop animators that are
     * already running.
     */
    public void reset() {
        state = NORMAL;
        startFadeAnimation();
        fraction = 0f;
        pressScale = 1f;
        cycleCount = 0;
        bitmapScale = 1f;
        continueScan = true;
        highlightPending = false;
    }

    private void startFadeAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(scanDuration);
        animator.setInterpolator(new LinearInterpolator());
        //添加动画更新监听，动画更新的时候去更新当前view
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs fraction from 1 down to 0, so with cycleCount at 0 the green crop shrinks
                // from full height to nothing before scanning starts.
                fraction = 1 - animation.getAnimatedFraction();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                startScanAnimation();
            }
        });
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    private void startBounceAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(200L);
        animator.setInterpolator(new OvershootInterpolator(1.2f));
        //添加动画更新监听，动画更新的时候去更新当前view
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // OvershootInterpolator lets the fraction pass 1, so pressScale briefly exceeds 1
                // before settling at 1.
                pressScale = 0.85f + animation.getAnimatedFraction() * 0.15f;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The listener hears the state only after the bounce ends, not when setState is
                // called.
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        });
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAlpha(255);

        // Insets use bitmapHeight on both axes; a height of 400 with pressScale 0.85 gives (60,
        // 60, 340, 340).
        dstRect = new Rect(
                (int) (bitmapHeight * (1 - pressScale)),
                (int) (bitmapHeight * (1 - pressScale)),
                (int) (bitmapHeight * pressScale),
                (int) (bitmapHeight * pressScale));

        //阴影
        srcRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(greyBitmap, srcRect, dstRect, paint);

        if (cycleCount == 0) {
            // Source and destination share the crop, so green is revealed from the top without
            // stretching; at fraction 0.25 a 400-px bitmap shows its top 100 px.
            dstRect = new Rect(0, 0, bitmapWidth, (int) (bitmapHeight * fraction));
            srcRect = new Rect(0, 0, bitmapWidth, (int) (bitmapHeight * fraction));
            canvas.drawBitmap(greenBitmap, srcRect, dstRect, paint);
        } else {
            Bitmap current;
            // Each pass switches image at fraction 0.5: odd passes fade green out then red in,
            // even passes red then green; fraction 0.2 and 0.8 both give alpha 204.
            if (cycleCount % 2 == 0) {
                if (fraction <= 0.5) {
                    paint.setAlpha((int) ((1 - fraction) * 255));
                    current = redBitmap;
                } else {
                    paint.setAlpha((int) (fraction * 255));
                    current = greenBitmap;
                }
            } else {
                if (fraction <= 0.5) {
                    paint.setAlpha((int) ((1 - fraction) * 255));
                    current = greenBitmap;
                } else {
                    paint.setAlpha((int) (fraction * 255));
                    current = redBitmap;
                }
            }
            canvas.drawBitmap(current, srcRect, dstRect, paint);
        }

        // Uses whatever alpha and rectangles the branch above left.
        if (highlightPending) {
            if (state == RECOGNIZING) {
                canvas.drawBitmap(redBitmap, srcRect, dstRect, paint);
            }
            if (state == RECOGNIZED) {
                canvas.drawBitmap(greenBitmap, srcRect, dstRect, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        redBitmap = scaleBitmap(redBitmap);
        greenBitmap = scaleBitmap(greenBitmap);
        greyBitmap = scaleBitmap(greyBitmap);
        bitmapWidth = redBitmap.getWidth();
        bitmapHeight = redBitmap.getHeight();
    }

    /**
     * Each call builds its own animator, and each keeps restarting itself while continueScan is
     * true.
     */
    public void startScanAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(scanDuration);
        animator.setInterpolator(new LinearInterpolator());
        //添加动画更新监听，动画更新的时候去更新当前view
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @SuppressLint("NewApi")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only the animated fraction is read, so fraction rises linearly from 0 to 1 over
                // scanDuration.
                fraction = animation.getAnimatedFraction();
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (highlightPending) {
                    highlightPending = false;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fraction = 0f;
                cycleCount++;
                if (state == RECOGNIZING) {
                    // RECOGNIZING stops after an odd pass, which ends on red. RECOGNIZED stops
                    // after an even pass, which ends on green. cycleCount is already one past the
                    // pass that ended.
                    if (cycleCount % 2 == 0) {
                        highlightPending = true;
                        continueScan = false;
                        startBounceAnimation();
                    }
                }
                if (state == RECOGNIZED) {
                    if (cycleCount % 2 == 1) {
                        highlightPending = true;
                        continueScan = false;
                        startBounceAnimation();
                    }
                }
                // When neither stop branch fired, continueScan stays true and the next pass starts
                // at once.
                if (continueScan) {
                    startScanAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        if (!animator.isRunning()) {
            animator.start();
        }
    }

    /**
     * RECOGNIZING and RECOGNIZED are only stored for the scan loop to act on at its next pass end.
     * NORMAL restarts through reset, and FINISH runs a scan pass that repeats only while
     * continueScan is still true. Any other value is stored with no further action.
     */
    public void setState(int state) {
        this.state = state;
        switch (this.state) {
            case RECOGNIZED:
                break;
            case RECOGNIZING:
                break;
            case NORMAL:
                reset();
                break;
            case FINISH:
                startScanAnimation();
                break;
        }
    }

    public interface OnStateChangedListener {

        void onStateChanged(int state);
    }

    /**
     * May be null; only the bounce's end calls it.
     */
    OnStateChangedListener listener;

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }
}
