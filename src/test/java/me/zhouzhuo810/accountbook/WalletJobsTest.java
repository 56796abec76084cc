/*
 * Drives wallet, wallet-type and transfer screens the way a user would, starting from
 * MainActivity. Helpers open a tab, add a wallet or expense, pick a wallet by its row name and
 * then return, and they chain activities through AppRun. Balances are read back from row texts,
 * either right after returning or after switching to the tab again. Every helper that clicks an
 * add button first advances the shared TestScheduler past the click throttle; without that, the
 * click after the previous one can be dropped.
 */
package me.zhouzhuo810.accountbook;

import static me.zhouzhuo810.accountbook.AppRun.confirm;
import static me.zhouzhuo810.accountbook.AppRun.enterText;
import static me.zhouzhuo810.accountbook.AppRun.laidOut;
import static me.zhouzhuo810.accountbook.AppRun.pickItem;
import static me.zhouzhuo810.accountbook.AppRun.returnTo;
import static me.zhouzhuo810.accountbook.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import me.zhouzhuo810.accountbook.count.DetailsFragment;
import me.zhouzhuo810.accountbook.count.MeFragment;
import me.zhouzhuo810.accountbook.count.WalletFragment;
import me.zhouzhuo810.accountbook.data.db.model.AccountTransfer;
import me.zhouzhuo810.accountbook.ui.act.AddInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.AddWalletActivity;
import me.zhouzhuo810.accountbook.ui.act.ChooseWalletActivity;
import me.zhouzhuo810.accountbook.ui.act.ChooseWalletTypeActivity;
import me.zhouzhuo810.accountbook.ui.act.EditWalletActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.act.TransferAccountAddActivity;
import me.zhouzhuo810.accountbook.ui.act.TransferAccountRecordActivity;
import me.zhouzhuo810.accountbook.ui.act.WalletTypeManageActivity;
import me.zhouzhuo810.accountbook.ui.act.TransferAccountEditActivity;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Robolectric;

/** J8, J9, J10, J12 (issue 7): wallets, wallet types and transfers, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /** Drives the 1 s click throttle and the delayed reloads. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Created fresh in setUp for every test; openTab and every helper go through it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // IO work runs inline on the calling thread, so loads and saves have finished when a click
        // returns. Computation timers fire only when the test advances clock.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        main = AppRun.startMain();
    }

    @After
    public void tearDown() {
        // Drops both scheduler replacements so they do not carry over into the next test class.
        RxJavaPlugins.reset();
    }

    @Test
    public void walletsTabShowsTotalsSwitchAndHiding() throws Exception {
        View tab = addWallet(0, "100");
        addWallet(1, "50");
        // 100 + 50 from the two wallets.
        assertEquals("150", text(tab, R.id.tv_total));

        // after a drag, the switch tapped is the one redrawn
        RecyclerView list = laidOut(tab.findViewById(R.id.rv));
        // The rows are reordered first, so the switch is then found by name rather than position.
        // This checks that the redrawn row is the one tapped.
        AppRun.drag(list, 1, 0);
        row(tab, "银行卡").findViewById(R.id.rl_switch).performClick();
        AppRun.idle();
        // Switching the 50 wallet off removes it from the total: 150 − 50 = 100.
        assertEquals("100", text(tab, R.id.tv_total));
        assertFalse(((Checkable) row(tab, "银行卡").findViewById(R.id.sw_type)).isChecked());

        ((TitleBar) tab.findViewById(R.id.title_bar)).getIvRight().performClick();
        AppRun.idle();
        assertEquals("***", text(tab, R.id.tv_total));
        assertEquals("***", text(row(tab, "现金"), R.id.tv_left_money));
    }

    @Test
    public void editedBalanceStaysAfterReload() {
        View tab = addWallet(0, "100");
        row(tab, "现金").performClick();
        AppRun.idle();
        EditWalletActivity edit = AppRun.next(main, EditWalletActivity.class);
        assertEquals("100", ((EditText) edit.findViewById(R.id.et_left_money)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_left_money)).setText("90");
        ((TitleBar) edit.findViewById(R.id.title_bar)).getTvRight().performClick();
        returnTo(main, edit);
        assertEquals("90", text(row(tab, "现金"), R.id.tv_left_money));

        // Opening the tab again reloads from the database, so the 90 must have been stored and not
        // only drawn.
        tab = openTab(2);
        assertEquals("90", text(row(tab, "现金"), R.id.tv_left_money));
    }

    @Test
    public void transferMovesMoneyAndItsDeletionRestoresIt() {
        addWallet(0, "100");
        View tab = addWallet(1, "50");
        addExpense("20", "现金");
        tab = openTab(2);
        // The expense of 20 is taken from the 100 wallet: 100 − 20 = 80.
        assertEquals("80", text(row(tab, "现金"), R.id.tv_left_money));

        ((TitleBar) tab.findViewById(R.id.title_bar)).getIvLeft().performClick();
        AppRun.idle();
        TransferAccountAddActivity transfer = AppRun.next(main, TransferAccountAddActivity.class);
        ((EditText) transfer.findViewById(R.id.et_transfer_money)).setText("30");
        ((EditText) transfer.findViewById(R.id.et_shouxu_money)).setText("1");
        transfer.findViewById(R.id.ll_out_account).performClick();
        chooseWallet(transfer, "现金");
        transfer.findViewById(R.id.ll_in_account).performClick();
        chooseWallet(transfer, "银行卡");
        transfer.findViewById(R.id.tv_save).performClick();
        returnTo(main, transfer);
        // Out wallet pays the amount plus the fee: 80 − 30 − 1 = 49. The in wallet gains only the
        // amount: 50 + 30 = 80.
        assertEquals("49", text(row(tab, "现金"), R.id.tv_left_money));
        assertEquals("80", text(row(tab, "银行卡"), R.id.tv_left_money));

        // TransferAccountEditActivity's start: an intent with the transfer's id
        AccountTransfer made = LitePal.findFirst(AccountTransfer.class);
        Calendar firstDay = Calendar.getInstance();
        // Day 1 of the current month at 01:02:00. The division and multiplication below then drop
        // milliseconds, so the stored value has whole seconds.
        firstDay.set(firstDay.get(Calendar.YEAR), firstDay.get(Calendar.MONTH), 1, 1, 2, 0);
        long date = firstDay.getTimeInMillis() / 1000 * 1000;
        made.setTargetTime(date);
        made.save();
        // The edit screen finds its transfer through the "transferId" extra; the same intent is
        // reused later after deletion.
        Intent editIntent = new Intent(main, TransferAccountEditActivity.class).putExtra("transferId", made.getId());
        TransferAccountEditActivity edit = Robolectric.buildActivity(TransferAccountEditActivity.class, editIntent).setup().get();
        AppRun.idle();
        // The field may show the amount with a trailing ".0", so that part is removed before
        // comparing.
        assertEquals("30", ((EditText) edit.findViewById(R.id.et_transfer_money)).getText().toString().replace(".0", ""));
        ((EditText) edit.findViewById(R.id.et_transfer_money)).setText("10");
        // the date picker opened and cancelled leaves the transfer's date as it was
        edit.findViewById(R.id.ll_transfer_date).performClick();
        AppRun.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        edit.findViewById(R.id.tv_save).performClick();
        AppRun.idle();
        assertTrue(edit.isFinishing());
        // Cancelling the picker must leave the saved date exactly as it was set above.
        assertEquals(date, LitePal.findFirst(AccountTransfer.class).getTargetTime());
        tab = openTab(2);
        // The edit replaces 30 with 10, keeping the fee of 1: 80 − 10 − 1 = 69 and 50 + 10 = 60.
        assertEquals("69", text(row(tab, "现金"), R.id.tv_left_money));
        assertEquals("60", text(row(tab, "银行卡"), R.id.tv_left_money));

        ((TitleBar) tab.findViewById(R.id.title_bar)).getIvLeft().performClick();
        AppRun.idle();
        transfer = AppRun.next(main, TransferAccountAddActivity.class);
        ((TitleBar) transfer.findViewById(R.id.title_bar)).getTvRight().performClick();
        AppRun.idle();
        TransferAccountRecordActivity records = AppRun.next(transfer, TransferAccountRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.rv);
        assertEquals(1, rv.getAdapter().getItemCount());
        // A long click opens a menu; item 0 followed by the confirmation deletes the transfer.
        laidOut(rv).getChildAt(0).performLongClick();
        AppRun.idle();
        pickItem(0);
        confirm();
        assertEquals(0, rv.getAdapter().getItemCount());
        // the deleted transfer's edit screen says it is gone and closes
        edit = Robolectric.buildActivity(TransferAccountEditActivity.class, editIntent).setup().get();
        assertEquals("该记录不存在或已被删除", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());

        tab = openTab(2);
        // Deleting the transfer undoes both sides; only the expense of 20 remains, giving 80 and
        // 50.
        assertEquals("80", text(row(tab, "现金"), R.id.tv_left_money));
        assertEquals("50", text(row(tab, "银行卡"), R.id.tv_left_money));
    }

    @Test
    public void transferRefusesOneWalletAndZeroAmounts() {
        addWallet(0, "100");
        View tab = addWallet(1, "50");
        ((TitleBar) tab.findViewById(R.id.title_bar)).getIvLeft().performClick();
        AppRun.idle();
        TransferAccountAddActivity transfer = AppRun.next(main, TransferAccountAddActivity.class);
        ((EditText) transfer.findViewById(R.id.et_transfer_money)).setText("30");
        transfer.findViewById(R.id.ll_out_account).performClick();
        chooseWallet(transfer, "现金");
        transfer.findViewById(R.id.ll_in_account).performClick();
        chooseWallet(transfer, "现金");
        // Same wallet on both sides: save is refused with a toast.
        transfer.findViewById(R.id.tv_save).performClick();
        assertEquals("同一账户不能转账", ShadowToast.getTextOfLatestToast());

        transfer.findViewById(R.id.ll_in_account).performClick();
        chooseWallet(transfer, "银行卡");
        ((EditText) transfer.findViewById(R.id.et_transfer_money)).setText("0");
        // An amount of 0 is refused too, and the count below shows neither attempt stored a
        // transfer.
        transfer.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入转入转账金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, LitePal.count(AccountTransfer.class));
    }

    @Test
    public void renamedWalletTypeShowsInTheChooser() {
        // Tab 3 is reached through openTab; its wallet-type manager renames the first type through
        // the text dialog.
        openTab(3).findViewById(R.id.tv_wallet_type_manage).performClick();
        AppRun.idle();
        WalletTypeManageActivity manage = AppRun.next(main, WalletTypeManageActivity.class);
        laidOut(manage.findViewById(R.id.rv)).getChildAt(0).performClick();
        AppRun.idle();
        enterText("零钱");

        openTab(2).findViewById(R.id.tv_add).performClick();
        AppRun.idle();
        AddWalletActivity add = AppRun.next(main, AddWalletActivity.class);
        // The add-wallet screen goes straight on to the type chooser, so its first row must show
        // the new name.
        ChooseWalletTypeActivity types = AppRun.next(add, ChooseWalletTypeActivity.class);
        assertEquals("零钱", text(laidOut(types.findViewById(R.id.rv)).getChildAt(0), R.id.tv_name));
    }

    /** Adds a wallet of the type in that chooser row from the Wallets tab; returns the tab's view. */
    private View addWallet(int typeRow, String balance) {
        View tab = openTab(2);
        // Two seconds passes the 1 s click throttle, so this add click is not swallowed after an
        // earlier one.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        tab.findViewById(R.id.tv_add).performClick();
        AppRun.idle();
        AddWalletActivity add = AppRun.next(main, AddWalletActivity.class);
        // AddWalletActivity opens the type chooser on its own; picking a row returns to it before
        // the balance is typed.
        ChooseWalletTypeActivity types = AppRun.next(add, ChooseWalletTypeActivity.class);
        laidOut(types.findViewById(R.id.rv)).getChildAt(typeRow).performClick();
        returnTo(add, types);
        ((EditText) add.findViewById(R.id.et_left_money)).setText(balance);
        ((TitleBar) add.findViewById(R.id.title_bar)).getTvRight().performClick();
        returnTo(main, add);
        return tab;
    }

    /** Records an expense on the named wallet through the Details tab's add screen. */
    private void addExpense(String money, String wallet) {
        // Same throttle step as in addWallet, for the Details tab's add button.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        openTab(0).findViewById(R.id.tv_add).performClick();
        AppRun.idle();
        AddInOrOutActivity record = AppRun.next(main, AddInOrOutActivity.class);
        ((EditText) record.findViewById(R.id.et_money)).setText(money);
        record.findViewById(R.id.rl_choose_wallet_type).performClick();
        chooseWallet(record, wallet);
        record.findViewById(R.id.rl_finish).performClick();
        returnTo(main, record);
    }

    private void chooseWallet(Activity from, String name) {
        // The screen that was clicked has just started the chooser; idling first lets that start
        // be seen.
        AppRun.idle();
        ChooseWalletActivity choose = AppRun.next(from, ChooseWalletActivity.class);
        row(choose.findViewById(R.id.rl_content), name).performClick();
        returnTo(from, choose);
    }

    private View openTab(int index) {
        ((TabBar) main.findViewById(R.id.tab_bar)).setSelection(index);
        AppRun.idle();
        // Callers pass 0, 2 or 3, and every index other than 0 and 2 resolves to MeFragment's tag.
        Class<?> cls = index == 0 ? DetailsFragment.class : index == 2 ? WalletFragment.class : MeFragment.class;
        return main.getSupportFragmentManager().findFragmentByTag(cls.getName()).getView();
    }

    /** The row of the list under root whose name is the given text. */
    private static View row(View root, String name) {
        // Only rows that are laid out and bound are searched, so a name with no row, or one not
        // drawn, fails with an AssertionError naming it.
        RecyclerView rv = laidOut(root.findViewById(R.id.rv));
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (name.equals(text(rv.getChildAt(i), R.id.tv_name))) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

}
