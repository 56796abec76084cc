/*
 * Checks the statistics tab's pie (per type) and line (per day) pages. Records are saved straight
 * to LitePal, then the tab is opened and forced through layout so both RecyclerViews bind rows.
 * Rows are then read by the ids of their text views. Switching to income, moving to the previous
 * month and choosing the week range must redraw the pages or the range text. The tall screen size
 * in Config keeps enough rows bound to be found.
 */
package me.zhouzhuo810.accountbook.count;

import static me.zhouzhuo810.accountbook.AppRun.pickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.ui.act.FindRecordActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.chart.LineChartFragment;
import me.zhouzhuo810.accountbook.ui.chart.PieChartFragment;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Statistics tab (J7): pie by type and line by date, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CountStatsTest {

    @Before
    public void runRxInline() {
        // IO work runs inline, so the pages' loads have finished when a click or layout returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
        // RxAndroid hooks are cleared as well as RxJava's.
        RxAndroidPlugins.reset();
    }

    /**
     * Day 1 and day 2 exist in every month; 10 o'clock keeps both inside their own day.
     */
    private static long dayOfThisMonth(int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 10);
        return c.getTimeInMillis();
    }

    /**
     * Copies the type's id, name, colour and icon onto the record, as well as its direction. The
     * assert fails the test at once if LitePal does not store it.
     */
    private static void record(AccountType type, float money, int day) {
        AccountDetail d = new AccountDetail();
        d.setTypeId(type.getId());
        d.setTypeName(type.getTypeName());
        d.setTypeColor(type.getTypeColor());
        d.setTypeMipmapId(type.getMipmapId());
        d.setIn(type.isIn());
        d.setMoney(money);
        d.setTargetTime(dayOfThisMonth(day));
        assertTrue(d.save());
    }

    /** The texts of the view with this id in each bound row of the page's list. */
    private static List<String> rowTexts(Fragment page, int id) {
        // Only children currently bound are read, and rows without that id are skipped.
        RecyclerView rv = page.getView().findViewById(R.id.rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null) {
                out.add(tv.getText().toString());
            }
        }
        return out;
    }

    private static View rowWith(Fragment page, int id, String text) {
        RecyclerView rv = page.getView().findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null && text.contentEquals(tv.getText())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rowTexts(page, id));
    }

    /**
     * The pie and line pages are child fragments of CountFragment, so they are found by type.
     */
    private static <T extends Fragment> T page(CountFragment count, Class<T> cls) {
        for (Fragment f : count.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /**
     * Measures and lays out the whole window at its current size so the RecyclerViews bind rows.
     * Idling after that runs any work posted during layout.
     */
    private static void settle(MainActivity main) {
        AppRun.idle();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        AppRun.idle();
    }

    private static CountFragment openCountTab(MainActivity main) {
        ((TabBar) main.findViewById(R.id.tab_bar)).setSelection(1);
        settle(main);
        return (CountFragment) main.getSupportFragmentManager().findFragmentByTag(CountFragment.class.getName());
    }

    @Test
    public void pieAndLineFollowTypeAndMonth() {
        MainActivity main = AppRun.startMain();
        // Types are split by the isIn column, "0" for expense and "1" for income.
        List<AccountType> out = LitePal.where("isIn = ?", "0").find(AccountType.class);
        List<AccountType> in = LitePal.where("isIn = ?", "1").find(AccountType.class);
        AccountType food = out.get(0);
        AccountType other = out.get(1);
        // Food costs 20 on day 1 and 30 on day 2, the other type 5 on day 2, and income is 100 on
        // day 1.
        record(food, 20, 1);
        record(food, 30, 2);
        record(other, 5, 2);
        record(in.get(0), 100, 1);

        CountFragment count = openCountTab(main);
        PieChartFragment pie = page(count, PieChartFragment.class);
        LineChartFragment line = page(count, LineChartFragment.class);
        TextView total = pie.getView().findViewById(R.id.tv_total);

        // expenses of this month: 50 on one type, 5 on the other
        assertEquals("¥ 55", total.getText().toString());
        // Pie rows: food 20 + 30 = 50 and the other type 5, the larger first; total 55.
        assertEquals(List.of("50", "5"), rowTexts(pie, R.id.tv_money));
        String day1 = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(dayOfThisMonth(1));
        String day2 = new SimpleDateFormat("MM-dd", Locale.getDefault()).format(dayOfThisMonth(2));
        assertEquals("20", ((TextView) rowWith(line, R.id.tv_label, day1).findViewById(R.id.tv_money)).getText().toString());
        // Day 2 sums both types: 30 + 5 = 35.
        assertEquals("35", ((TextView) rowWith(line, R.id.tv_label, day2).findViewById(R.id.tv_money)).getText().toString());

        // a type row opens that type's records of the range
        rowWith(pie, R.id.tv_name, food.getTypeName()).performClick();
        FindRecordActivity find = AppRun.next(main, FindRecordActivity.class);
        RecyclerView found = find.findViewById(R.id.rv);
        // Both food records, from days 1 and 2, are listed.
        assertEquals(2, found.getAdapter().getItemCount());

        // income: both pages reload
        count.getView().findViewById(R.id.rb_in).performClick();
        settle(main);
        // Income has one 100 record, so the pie total and the day 1 line point are both 100.
        assertEquals("¥ 100", total.getText().toString());
        assertEquals(List.of("100"), rowTexts(pie, R.id.tv_money));
        assertEquals("100", ((TextView) rowWith(line, R.id.tv_label, day1).findViewById(R.id.tv_money)).getText().toString());

        // previous month: nothing recorded
        count.getView().findViewById(R.id.iv_last).performClick();
        settle(main);
        // An empty month hides the total and leaves no pie rows.
        assertEquals(View.GONE, total.getVisibility());
        assertTrue(rowTexts(pie, R.id.tv_money).isEmpty());
        assertFalse(rowTexts(line, R.id.tv_money).contains("100"));
    }

    /**
     * Builds the expected range text: the Monday moved by whole weeks, up to the Sunday six days
     * later, as "yyyy-MM-dd - yyyy-MM-dd".
     */
    private static String week(Calendar monday, int weeks) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar start = (Calendar) monday.clone();
        start.add(Calendar.DAY_OF_MONTH, 7 * weeks);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        return f.format(start.getTime()) + " - " + f.format(end.getTime());
    }

    /** By week: the range is Monday to Sunday, and next / previous step one whole week. */
    @Test
    public void weekRangeStepsByWholeWeeks() {
        CountFragment count = openCountTab(AppRun.startMain());
        ((TitleBar) count.getView().findViewById(R.id.title_bar)).getIvRight().performClick();
        // The title's right icon opens the range menu; item 1 picks the week range.
        pickItem(1);

        Calendar monday = Calendar.getInstance();
        // Steps back from today to this week's Monday; today itself when it is Monday.
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            monday.add(Calendar.DAY_OF_MONTH, -1);
        }
        TextView range = count.getView().findViewById(R.id.tv_selected_time);
        assertEquals(week(monday, 0), range.getText().toString());
        count.getView().findViewById(R.id.iv_next).performClick();
        assertEquals(week(monday, 1), range.getText().toString());
        count.getView().findViewById(R.id.iv_next).performClick();
        assertEquals(week(monday, 2), range.getText().toString());
        count.getView().findViewById(R.id.iv_last).performClick();
        count.getView().findViewById(R.id.iv_last).performClick();
        count.getView().findViewById(R.id.iv_last).performClick();
        // From two weeks ahead, three steps back land one week before the current one.
        assertEquals(week(monday, -1), range.getText().toString());
    }
}
