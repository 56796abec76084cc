/*
 * Drives the Details tab and the Find screen in Robolectric from a cold app start. Records are
 * seeded through LitePal before MainActivity is launched, so the screens load them when they are
 * created. Static helpers build saved records and wallets, compute month boundaries relative to
 * the current clock, and read the money texts of laid-out list rows. The tests then assert on
 * those texts and on the totals fields. Every test relies on the app's own seeded expense and
 * income types being present.
 */
package me.zhouzhuo810.accountbook.details;

import static me.zhouzhuo810.accountbook.AppRun.confirm;
import static me.zhouzhuo810.accountbook.AppRun.idleFor;
import static me.zhouzhuo810.accountbook.AppRun.laidOut;
import static me.zhouzhuo810.accountbook.AppRun.pickItem;
import static me.zhouzhuo810.accountbook.AppRun.row;
import static me.zhouzhuo810.accountbook.AppRun.tap;
import static me.zhouzhuo810.accountbook.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.ui.act.ChooseWalletActivity;
import me.zhouzhuo810.accountbook.ui.act.EditInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.FindRecordActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.util.DateRangeUtils;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Details tab (J2) and Find (J5), from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DetailsFindTest {

    /**
     * One day in milliseconds. Records are placed at a month start plus whole days, so each lands
     * on its own date inside that month.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Saves a record and returns it. Type and wallet are optional; when either is null, those
     * fields are left at the model's defaults. The date string is formatted from the same time in
     * the default time zone, the zone Calendar.getInstance() uses in monthStart.
     */
    private static AccountDetail record(boolean in, float money, long time, AccountType type, AccountWallet wallet) {
        AccountDetail d = new AccountDetail();
        d.setIn(in);
        d.setMoney(money);
        d.setTargetTime(time);
        d.setTargetTimeDateStr(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time)));
        if (type != null) {
            d.setTypeId(type.getId());
            d.setTypeName(type.getTypeName());
            d.setTypeColor(type.getTypeColor());
            d.setTypeMipmapId(type.getMipmapId());
        }
        if (wallet != null) {
            d.setWalletId(wallet.getId());
            d.setWalletName(wallet.getTypeName());
        }
        // A failed insert stops the test at seeding, instead of surfacing later as a missing row.
        assertTrue(d.save());
        return d;
    }

    /**
     * Saves an enabled wallet. The caller supplies createTime, so the two wallets in a test differ
     * in it.
     */
    private static AccountWallet wallet(String name, long createTime) {
        AccountWallet w = new AccountWallet();
        w.setTypeName(name);
        w.setEnable(true);
        w.setCreateTime(createTime);
        assertTrue(w.save());
        return w;
    }

    /**
     * isIn is queried as the strings "1" and "0". Results come sorted by sortIndex, then newest
     * createTime first. Tests take index 0 and 1 of the expense list, so fewer than two seeded
     * expense types would throw IndexOutOfBoundsException.
     */
    private static List<AccountType> types(boolean in) {
        return LitePal.where("isIn=?", in ? "1" : "0").order("sortIndex, createTime desc").find(AccountType.class);
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added to get the 1–12 month DateRangeUtils takes.
     * Calendar.add carries the year: offset -1 in January gives December of the previous year.
     */
    private static long monthStart(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, offset);
        return DateRangeUtils.getMonthStartTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    /**
     * Two-digit month as the header shows it, for example "03" for March with offset 0. The year
     * carry works as in monthStart.
     */
    private static String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, offset);
        return String.format("%02d", c.get(Calendar.MONTH) + 1);
    }

    /** The money texts of the list's rows, top to bottom. */
    private static List<String> moneys(RecyclerView rv) {
        // laidOut runs layout so findViewHolderForAdapterPosition can return holders. The
        // 1400dp-tall config keeps every row on screen; a position with no bound holder would give
        // null and throw here.
        laidOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tv_money));
        }
        return out;
    }

    /**
     * Seeds +100 on day 1 and -30 on day 2 of this month, plus -5 last month. The list shows
     * newest target time first, so -30 comes before +100, and the balance is 100 - 30 = 70.
     * Pulling down moves to the previous month: only -5 shows, and the balance is 0 - 5 = -5. Two
     * load-mores from there step back to this month and then to next month, which has no records
     * and shows the empty view.
     */
    @Test
    public void showsMonthNewestFirstWithTotalsAndPullsToOtherMonths() {
        long start = monthStart(0);
        record(true, 100, start + DAY, null, null);
        record(false, 30, start + 2 * DAY, null, null);
        record(false, 5, monthStart(-1) + DAY, null, null);

        MainActivity main = AppRun.startMain();
        RecyclerView rv = main.findViewById(R.id.rv);
        assertEquals(month(0), text(main, R.id.tv_month));
        assertEquals(List.of("-30", "+100"), moneys(rv));
        assertEquals("100", text(main, R.id.tv_in));
        assertEquals("30", text(main, R.id.tv_out));
        assertEquals("70", text(main, R.id.tv_plus));

        SmartRefreshLayout refresh = main.findViewById(R.id.refresh);
        refresh.autoRefresh();
        // Three seconds lets the refresh animation and its callbacks finish before the month
        // header is read.
        idleFor(3000);
        assertEquals(month(-1), text(main, R.id.tv_month));
        assertEquals(List.of("-5"), moneys(rv));
        assertEquals("-5", text(main, R.id.tv_plus));

        refresh.autoLoadMore();
        idleFor(3000);
        refresh.autoLoadMore();
        idleFor(3000);
        assertEquals(month(1), text(main, R.id.tv_month));
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_data).getVisibility());
    }

    /**
     * Long-pressing row 0 (the 8, newest at day 2) opens a menu whose first item deletes. While
     * the confirm setting is on, the row stays until confirm() answers the dialog; then only -30
     * remains and the expense total becomes 30. Once the preference is false, the same action
     * deletes at once with no dialog, leaving the table empty.
     */
    @Test
    public void deleteAsksFirstOnlyWhileConfirmIsOn() {
        long start = monthStart(0);
        record(false, 30, start + DAY, null, null);
        record(false, 8, start + 2 * DAY, null, null);
        MainActivity main = AppRun.startMain();
        RecyclerView rv = main.findViewById(R.id.rv);

        row(rv, 0).performLongClick();
        AppRun.idle();
        pickItem(0);
        // Still two rows here, because the delete is waiting on the confirmation dialog.
        assertEquals(2, rv.getAdapter().getItemCount());
        confirm();
        assertEquals(List.of("-30"), moneys(rv));
        assertEquals("30", text(main, R.id.tv_out));

        // Written straight to preferences. The next long-press already deletes without asking, so
        // no restart is needed for it to take effect.
        SpUtil.putBoolean("sp_key_of_del_confirm", false);
        row(rv, 0).performLongClick();
        AppRun.idle();
        pickItem(0);
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, LitePal.count(AccountDetail.class));
    }

    /**
     * Seeds expenses on days 1, 4 and 6 (30 food/cash, 8 other/card, 12 food/card) and an income
     * of 100 on day 2. Tapping the expense total opens Find limited to expenses. Each filter
     * narrows the same list: a start date of day 3 drops -30, and the food type drops -8. Choosing
     * the wallet at chooser row 1 then leaves nothing. The income side is then edited, deleted and
     * checked back on the main screen.
     */
    @Test
    public void totalsOpenFindWhichAppliesDateTypeAndWalletFilters() {
        long start = monthStart(0);
        AccountType food = types(false).get(0);
        AccountType other = types(false).get(1);
        AccountWallet cash = wallet("现金", 1);
        AccountWallet card = wallet("银行卡", 2);
        record(false, 30, start + DAY, food, cash);
        record(false, 8, start + 4 * DAY, other, card);
        record(false, 12, start + 6 * DAY, food, card);
        record(true, 100, start + 2 * DAY, types(true).get(0), cash);

        MainActivity main = AppRun.startMain();
        tap(main, R.id.ll_out);
        FindRecordActivity find = AppRun.next(main, FindRecordActivity.class);
        RecyclerView rv = find.findViewById(R.id.rv);
        assertEquals("支出", text(find, R.id.tv_in_out_type));
        // Newest target time first: day 6, day 4, day 1. The day-2 income is excluded because this
        // Find is for expenses.
        assertEquals(List.of("-12", "-8", "-30"), moneys(rv));

        // start date: the 3rd day of the month
        tap(find, R.id.tv_start_time);
        // The date dialog is taken as the latest dialog, and its NumberPickers are gathered by
        // walking its view tree. The test expects exactly three wheels and uses the third as the
        // day.
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        assertEquals(3, wheels.size());
        wheels.get(2).setValue(3);
        picker.findViewById(R.id.tv_ok).performClick();
        AppRun.idle();
        assertEquals(List.of("-12", "-8"), moneys(rv));

        tap(find, R.id.tv_type);
        // The first type in the picker is expected to be food, the first entry of types(false).
        pickItem(0);
        assertEquals(food.getTypeName(), text(find, R.id.tv_type));
        assertEquals(List.of("-12"), moneys(rv));

        tap(find, R.id.tv_all_wallet);
        ChooseWalletActivity choose = AppRun.next(find, ChooseWalletActivity.class);
        row(choose.findViewById(R.id.rv), 1).performClick();
        AppRun.idle();
        // Robolectric does not deliver results between activities on its own, so the chooser's
        // result code and intent are handed to Find by hand.
        shadowOf(find).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());
        AppRun.idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, find.findViewById(R.id.ll_no_data).getVisibility());

        // a found record can be deleted
        tap(main, R.id.ll_in);
        // Tapping the income total opens another Find, limited to incomes, which holds only the
        // +100 record.
        FindRecordActivity incomes = AppRun.next(main, FindRecordActivity.class);
        RecyclerView inRows = incomes.findViewById(R.id.rv);
        assertEquals(List.of("+100"), moneys(inRows));
        // a found record edited and saved shows its new amount
        row(inRows, 0).performClick();
        AppRun.idle();
        EditInOrOutActivity edit = AppRun.next(incomes, EditInOrOutActivity.class);
        // Taps run in the given order: three clears, then nine, then finish. The list afterwards
        // shows +9, so the old 100 is gone.
        tap(edit, R.id.tv_clear, R.id.tv_clear, R.id.tv_clear, R.id.tv_nine, R.id.rl_finish);
        AppRun.returnTo(incomes, edit);
        assertEquals(List.of("+9"), moneys(inRows));
        row(inRows, 0).performLongClick();
        AppRun.idle();
        pickItem(0);
        confirm();
        assertEquals(0, inRows.getAdapter().getItemCount());
        // Three of the four seeded records remain; only the income was deleted.
        assertEquals(3, LitePal.count(AccountDetail.class));
        // back on the Details tab, the month shows what Find changed
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnStart(main);
        AppRun.idle();
        assertEquals(List.of("-12", "-8", "-30"), moneys(main.findViewById(R.id.rv)));
        assertEquals("0", text(main, R.id.tv_in));
    }

    /**
     * Depth-first walk that collects every NumberPicker. It does not descend into a picker's own
     * children.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
