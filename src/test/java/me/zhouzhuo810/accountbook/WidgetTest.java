/*
 * Checks the day and month home-screen widgets against stored records. It saves an income and an
 * expense, creates both widgets after MainActivity has started and compares their in, out and
 * total texts. It then presses widget buttons, which go through the splash screen before the
 * target screen. An expense saved there must update both widgets. The day widget's expected income
 * depends on whether today is the first of the month.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.ui.act.AddInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.SplashActivityWithoutAd;
import me.zhouzhuo810.accountbook.ui.act.TransferAccountAddActivity;
import me.zhouzhuo810.accountbook.ui.appwidget.MyDayAppWidgetProvider;
import me.zhouzhuo810.accountbook.ui.appwidget.MyMonthAppWidgetProvider;
import me.zhouzhuo810.accountbook.util.DateRangeUtils;

/** J18: home-screen widgets show the day's and month's totals, follow new records and open screens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetsShowTotalsFollowRecordsAndOpenScreens() {
        Calendar now = Calendar.getInstance();
        // The helper takes a 1-based month, hence the + 1 on Calendar's 0-based value.
        long monthStart = DateRangeUtils.getMonthStartTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // The 100 income lands on the month's start, so it counts for today only when today is the
        // 1st.
        boolean firstOfMonth = now.get(Calendar.DAY_OF_MONTH) == 1;
        record(false, 30f, now.getTimeInMillis());
        record(true, 100f, monthStart);

        AppRun.startMain();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int day = widgets.createWidget(MyDayAppWidgetProvider.class, R.layout.appwidget_day_layout);
        int month = widgets.createWidget(MyMonthAppWidgetProvider.class, R.layout.appwidget_month_layout);
        // Day totals: on the 1st, 100 − 30 = 70; on any other day, 0 − 30 = −30.
        assertFigures(widgets.getViewFor(day), firstOfMonth ? "100" : "0", "30", firstOfMonth ? "70" : "-30");
        assertFigures(widgets.getViewFor(month), "100", "30", "70");

        // the day widget's "out" button: splash, then the add screen on expense; saving 5 refreshes both widgets
        AddInOrOutActivity add = AppRun.next(clickThroughSplash(widgets.getViewFor(day), R.id.tv_add_out), AddInOrOutActivity.class);
        assertEquals(R.id.rb_out, ((RadioGroup) add.findViewById(R.id.rg_type)).getCheckedRadioButtonId());
        // The five shortcut adds 5 to out: 30 + 5 = 35, so totals become 65 or −35.
        add.findViewById(R.id.tv_five).performClick();
        add.findViewById(R.id.rl_finish).performClick();
        AppRun.idle();
        assertFigures(widgets.getViewFor(day), firstOfMonth ? "100" : "0", "35", firstOfMonth ? "65" : "-35");
        assertFigures(widgets.getViewFor(month), "100", "35", "65");

        // the month widget's "transfer" button opens the transfer screen
        AppRun.next(clickThroughSplash(widgets.getViewFor(month), R.id.tv_add_transfer), TransferAccountAddActivity.class);
    }

    private static SplashActivityWithoutAd clickThroughSplash(View widget, int buttonId) {
        widget.findViewById(buttonId).performClick();
        AppRun.idle();
        // The widget button starts the splash from the application context, so the intent is read
        // from the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivityWithoutAd.class.getName(), intent.getComponent().getClassName());
        // The splash is built from that same intent, so whatever the intent carries picks the
        // screen opened next.
        SplashActivityWithoutAd splash = Robolectric.buildActivity(SplashActivityWithoutAd.class, intent).setup().get();
        AppRun.idle();
        return splash;
    }

    private static void assertFigures(View widget, String in, String out, String total) {
        assertEquals(in, ((TextView) widget.findViewById(R.id.tv_in)).getText().toString());
        assertEquals(out, ((TextView) widget.findViewById(R.id.tv_out)).getText().toString());
        assertEquals(total, ((TextView) widget.findViewById(R.id.tv_total)).getText().toString());
    }

    private static void record(boolean isIn, float money, long time) {
        // Only the direction, amount and time are set; no type or wallet is attached.
        AccountDetail detail = new AccountDetail();
        detail.setIn(isIn);
        detail.setMoney(money);
        detail.setTargetTime(time);
        detail.save();
    }
}
