/*
 * Drives the app in Robolectric from its manifest launcher onward. Start helpers build each screen
 * with setup() (create, start, resume), and next() follows the intent that the previous screen
 * queued. The dialog, list and permission helpers act through the same listeners a tap would
 * reach. Almost every step ends in idle(), because the screens post work to the main looper and
 * assertions made before it runs would see old state. Helpers assert as they go, so a wrong screen
 * or a missing dialog fails at the step that caused it.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.act.SplashActivityWithoutAd;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: runs the app from its launcher activity, as a user would. */
public final class AppRun {

    private AppRun() {
    }

    /** The launcher intent of the installed app. */
    public static Intent launcherIntent() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Null when the manifest has no MAIN/LAUNCHER activity for this package.
        assertNotNull("launcher activity in the manifest", intent);
        return intent;
    }

    /** Starts the launcher activity and returns it with its first screen shown. */
    public static SplashActivityWithoutAd startSplash() {
        Intent intent = launcherIntent();
        // Fails early if the launcher is some other class than the splash that the tests build.
        assertEquals(SplashActivityWithoutAd.class.getName(), intent.getComponent().getClassName());
        SplashActivityWithoutAd splash = Robolectric.buildActivity(SplashActivityWithoutAd.class, intent).setup().get();
        idle();
        return splash;
    }

    /** Starts the app, agrees to the privacy dialog if shown and returns the resumed MainActivity. */
    public static MainActivity startMain() {
        SplashActivityWithoutAd splash = startSplash();
        // The dialog may be absent or already closed. Then the splash is expected to have started
        // MainActivity by itself.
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
        // Robolectric removes the intent it returns, so calls follow the started activities in
        // order. Null means nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Drags the laid-out row {@code from} onto row {@code to} and drops it, through the list's own listeners. */
    public static void drag(RecyclerView list, int from, int to) throws ReflectiveOperationException {
        // The touch helper is a private field of SwipeRecyclerView, read by reflection. If the
        // library renames it, this throws NoSuchFieldException.
        Field field = SwipeRecyclerView.class.getDeclaredField("mItemTouchHelper");
        field.setAccessible(true);
        DefaultItemTouchHelper helper = (DefaultItemTouchHelper) field.get(list);
        // Both rows must be laid out, or findViewHolderForAdapterPosition gives null, so call
        // laidOut() first. Reporting the idle state afterward ends the drag, as lifting a finger
        // would.
        helper.getOnItemMoveListener().onItemMove(list.findViewHolderForAdapterPosition(from),
                list.findViewHolderForAdapterPosition(to));
        helper.getOnItemStateChangedListener().onSelectedChanged(null, OnItemStateChangedListener.ACTION_STATE_IDLE);
        idle();
    }

    /** The first EditText in the view tree, such as the field of an input dialog. */
    public static EditText findEditText(View view) {
        // Searches depth-first in child order. The first EditText found wins, and null comes back
        // when the tree has none.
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

    /**
     * Answers the permission request the screen made, as a user who allows it, or refuses it and
     * is not asked again; returns what was asked.
     */
    public static List<String> answerPermissions(Activity screen, boolean allow) {
        // Robolectric turns requestPermissions into a started-for-result intent that carries the
        // names. With no pending request this is null and the next line throws.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which is PERMISSION_GRANTED. So the allow branch keeps it
        // and also grants on the application, so that later permission checks pass too.
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(screen.getApplication()).grantPermissions(names);
        } else {
            // Refusing fills every entry with PERMISSION_DENIED and grants nothing.
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Replies under the same extras keys the request used, so the screen's permission callback
        // gets names and results in matching order.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
        return Arrays.asList(names);
    }

    /** Taps each view in turn, letting the main looper run after each. */
    public static void tap(Activity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
            idle();
        }
    }

    /** The list laid out large enough to hold its rows as children, whichever way it scrolls. */
    public static RecyclerView laidOut(RecyclerView list) {
        // Measures exactly 20000 by 8000 pixels, so every row that fits in that area binds as a
        // child, whether the list scrolls down or across.
        list.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 20000, 8000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound row, for example an index
        // past the adapter's end.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the finished child's result back to the activity that started it for a result. */
    public static void returnTo(Activity parent, Activity child) {
        // Idling first lets a posted finish() take effect before the check.
        idle();
        assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
        // Replays the child's result code and data against the intent it was started with, so the
        // parent matches it to its own request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes only for an androidx AlertDialog that is still showing. A closed dialog, or one
        // of another type, fails here.
        assertTrue("a dialog is showing", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Types into the showing input dialog and presses its confirm button. */
    public static void enterText(String text) {
        AlertDialog dialog = latestDialog();
        EditText editText = findEditText(dialog.getWindow().getDecorView());
        assertNotNull("input field", editText);
        editText.setText(text);
        confirm();
    }

    /** Picks an item of the showing list dialog. */
    public static void pickItem(int position) {
        // No item view is passed, and the position doubles as the row id.
        latestDialog().getListView().performItemClick(null, position, position);
        idle();
    }

    public static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void idleFor(long ms) {
        // Advances the fake clock by ms and runs every task that falls due up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void idle() {
        // Runs only the tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
