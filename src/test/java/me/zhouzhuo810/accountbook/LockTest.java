/*
 * Turns a lock on through the Me tab, then starts the app again and unlocks the lock screen that
 * the splash opens. Gestures are drawn as real touch events on the GestureView inside the pad
 * container. idleFor(1100) lets the screen's delayed work run between attempts. The splash is fed
 * the lock screen's result by hand, and only a matching gesture or finger lets it move on to
 * MainActivity.
 */
package me.zhouzhuo810.accountbook;

import static me.zhouzhuo810.accountbook.AppRun.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.act.PwdSettingActivity;
import me.zhouzhuo810.accountbook.ui.act.PwdVerifyActivity;
import me.zhouzhuo810.accountbook.ui.act.SplashActivityWithoutAd;
import me.zhouzhuo810.accountbook.ui.widget.GestureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

/** J14: gesture and fingerprint lock, set on the Me tab, asked for at start. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /** Draws through the numbered points (1-9, row by row) of the pad on this screen. */
    private static void draw(Activity screen, int... points) {
        GestureView pad = (GestureView) ((ViewGroup) screen.findViewById(R.id.fl_edit_gesture_container)).getChildAt(0);
        // The pad is taken as a 3x3 grid of square cells spanning the shorter side, centred in the
        // view.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int p = points[i] - 1;
            // Point p sits at column p % 3 and row p / 3. With a 300x400 pad, cell is 100, and
            // point 6 (p = 5) lands at x = 0 + 100 * 2.5 = 250 and y = 50 + 100 * 1.5 = 200.
            float x = (pad.getWidth() - 3 * cell) / 2 + cell * (p % 3 + 0.5f);
            float y = (pad.getHeight() - 3 * cell) / 2 + cell * (p / 3 + 0.5f);
            // DOWN goes at the first point and MOVE through the rest, with UP added at the last
            // one to end the stroke. All events share one timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            if (i == points.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static String tip(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_edit_texttip)).getText().toString();
    }

    /** Start → Me tab → lock switches; the gesture switch first asks for a gesture, drawn twice. */
    private static void turnLockOn(int switchId, int... gesture) {
        MainActivity main = AppRun.startMain();
        View me = MeTabTest.openTab(main, 3);
        me.findViewById(switchId).performClick();
        // Only the gesture switch opens PwdSettingActivity, where the same pattern is drawn twice.
        if (gesture.length > 0) {
            PwdSettingActivity setting = AppRun.next(main, PwdSettingActivity.class);
            draw(setting, gesture);
            idleFor(1100);
            draw(setting, gesture);
            idleFor(1100);
            assertTrue(setting.isFinishing());
            // Only the result code goes back, with no data intent.
            shadowOf(main).receiveResult(setting.getIntent(), shadowOf(setting).getResultCode(), null);
            AppRun.idle();
        }
        // The password switch is clicked after the lock kind has been set.
        me.findViewById(R.id.sw_pwd).performClick();
    }

    /** Feeds the lock screen's answer back to the splash, which goes on only when unlocked. */
    private static void unlocked(SplashActivityWithoutAd splash, PwdVerifyActivity verify) {
        assertTrue(verify.isFinishing());
        shadowOf(splash).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), null);
        AppRun.next(splash, MainActivity.class);
    }

    @Test
    public void gestureSetOnTheMeTabUnlocksTheNextStart() {
        turnLockOn(R.id.sw_gesture_pwd, 1, 2, 3, 6);

        SplashActivityWithoutAd splash = AppRun.startSplash();
        PwdVerifyActivity verify = AppRun.next(splash, PwdVerifyActivity.class);
        // A wrong pattern makes the tip ask for another try, and the screen stays open.
        draw(verify, 1, 4, 7, 8);
        assertEquals(verify.getString(R.string.drawagain2), tip(verify));
        idleFor(1100);
        assertFalse(verify.isFinishing());
        draw(verify, 1, 2, 3, 6);
        idleFor(1100);
        unlocked(splash, verify);
    }

    @Test
    public void fingerprintUnlocksOnlyWithAMatchingFinger() {
        // The shadow sensor reports hardware and enrolled fingers before the lock is turned on, so
        // the switch and the lock screen both see a usable sensor.
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        turnLockOn(R.id.sw_finger_pwd);

        SplashActivityWithoutAd splash = AppRun.startSplash();
        PwdVerifyActivity verify = AppRun.next(splash, PwdVerifyActivity.class);
        // A failed read only shows a toast and keeps the screen open. Only the later success
        // finishes it.
        sensor.authenticationFails();
        AppRun.idle();
        assertEquals("指纹识别失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(verify.isFinishing());
        sensor.authenticationSucceeds();
        AppRun.idle();
        unlocked(splash, verify);
    }
}
