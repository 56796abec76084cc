package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.lang.reflect.Field;

import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.act.SplashActivityWithoutAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: runs the app from its launcher activity, as a user would. */
public final class AppRun {

    private AppRun() {
    }

    /** The launcher intent of the installed app. */
    public static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("launcher activity in the manifest", intent);
        return intent;
    }

    /** Starts the launcher activity and returns it with its first screen shown. */
    public static SplashActivityWithoutAd startSplash() {
        Intent intent = launcherIntent();
        assertEquals(SplashActivityWithoutAd.class.getName(), intent.getComponent().getClassName());
        SplashActivityWithoutAd splash = Robolectric.buildActivity(SplashActivityWithoutAd.class, intent).setup().get();
        idle();
        return splash;
    }

    /** Starts the app, agrees to the privacy dialog if shown and returns the resumed MainActivity. */
    public static MainActivity startMain() {
        SplashActivityWithoutAd splash = startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View agree = dialog.findViewById(R.id.btn_agree);
            assertNotNull("privacy dialog", agree);
            agree.performClick();
            idle();
        }
        return next(splash, MainActivity.class);
    }

    /** Follows the next activity started by {@code from} and returns it resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Drags the laid-out row {@code from} onto row {@code to} and drops it, through the list's own listeners. */
    public static void drag(RecyclerView list, int from, int to) throws ReflectiveOperationException {
        Field field = SwipeRecyclerView.class.getDeclaredField("mItemTouchHelper");
        field.setAccessible(true);
        DefaultItemTouchHelper helper = (DefaultItemTouchHelper) field.get(list);
        helper.getOnItemMoveListener().onItemMove(list.findViewHolderForAdapterPosition(from),
                list.findViewHolderForAdapterPosition(to));
        helper.getOnItemStateChangedListener().onSelectedChanged(null, OnItemStateChangedListener.ACTION_STATE_IDLE);
        idle();
    }

    /** The first EditText in the view tree, such as the field of an input dialog. */
    public static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
