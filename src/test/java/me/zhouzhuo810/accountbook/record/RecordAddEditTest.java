/*
 * Robolectric tests that drive the account book as a user would. They start at the main screen,
 * open the add screen by tap or long press, type the amount on its keypad, choose type, sign and
 * wallet, and finish. They then read the first row and the totals on the main screen, and the rows
 * LitePal stored. Editing runs the other way, from a main-screen row into the edit screen and
 * back. Each screen is reached with AppRun.next from the screen that started it and left with
 * AppRun.returnTo, and AppRun.idle is called after clicks before anything is checked. Data the app
 * must find at start, such as wallets, is saved with LitePal before startMain.
 */
package me.zhouzhuo810.accountbook.record;

import static me.zhouzhuo810.accountbook.AppRun.returnTo;
import static me.zhouzhuo810.accountbook.AppRun.row;
import static me.zhouzhuo810.accountbook.AppRun.tap;
import static me.zhouzhuo810.accountbook.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.MeTabTest;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.db.model.AccountWallet;
import me.zhouzhuo810.accountbook.ui.act.AddInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.ChooseWalletActivity;
import me.zhouzhuo810.accountbook.ui.act.EditInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Adding (J3) and editing (J4) a record, from the app's start to the Details tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class RecordAddEditTest {

    /**
     * Shared with RecordPicturesTest. Clicks or long-clicks the main screen's tv_add view and
     * returns the AddInOrOutActivity started from main; a long press opens it on income, as the
     * income part of the first test shows.
     */
    static AddInOrOutActivity openAdd(MainActivity main, boolean longPress) {
        View add = main.findViewById(R.id.tv_add);
        if (longPress) {
            add.performLongClick();
        } else {
            add.performClick();
        }
        AppRun.idle();
        return AppRun.next(main, AddInOrOutActivity.class);
    }

    @Test
    public void addsExpenseWithExpressionTypeSignAndWalletThenIncome() {
        // Two wallets exist before start: an enabled 现金 and a disabled 旧卡 with a creation time.
        // The chooser's first row turns out to be 现金, and it is the wallet the stored record
        // points to.
        AccountWallet wallet = new AccountWallet();
        wallet.setTypeName("现金");
        wallet.setEnable(true);
        assertTrue(wallet.save());
        AccountWallet off = new AccountWallet();
        off.setTypeName("旧卡");
        off.setEnable(false);
        off.setCreateTime(System.currentTimeMillis());
        assertTrue(off.save());
        MainActivity main = AppRun.startMain();

        AddInOrOutActivity add = openAdd(main, false);
        // an empty amount is refused
        tap(add, R.id.rl_finish);
        // Finishing with no amount only shows this toast; the add screen stays open.
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        // On the add screen tv_add is the keypad's plus key, not the main screen's button of the
        // same id; the operator is shown as the full-width ＋.
        tap(add, R.id.tv_one, R.id.tv_two, R.id.tv_point, R.id.tv_five, R.id.tv_add,
                R.id.tv_seven, R.id.tv_point, R.id.tv_five);
        assertEquals("12.5＋7.5", ((EditText) add.findViewById(R.id.et_money)).getText().toString());
        // With an operator pending, finish only works out the expression, 12.5 + 7.5 = 20, shown
        // without decimals as "20". The screen stays open, and a second finish further down saves.
        tap(add, R.id.rl_finish);
        assertEquals("20", ((EditText) add.findViewById(R.id.et_money)).getText().toString());

        // The name of type row 1 is read before the click so it can be matched on this screen and
        // later in the saved row.
        View type = row(add.findViewById(R.id.rv_type), 1);
        String typeName = text(type, R.id.tv_type);
        type.performClick();
        AppRun.idle();
        assertEquals(typeName, text(add, R.id.tv_type));
        // The sign's words come back in the row's note, after the wallet name and two spaces.
        View sign = row(add.findViewById(R.id.rv_sign), 0);
        String words = text(sign, R.id.tv_sign);
        sign.performClick();
        AppRun.idle();

        tap(add, R.id.rl_choose_wallet_type);
        ChooseWalletActivity choose = AppRun.next(add, ChooseWalletActivity.class);
        row(choose.findViewById(R.id.rv), 0).performClick();
        AppRun.idle();
        returnTo(add, choose);
        assertEquals("现金", text(add, R.id.tv_wallet_type));

        tap(add, R.id.rl_finish);
        returnTo(main, add);
        View first = row(main.findViewById(R.id.rv), 0);
        // An expense of 20 shows as -20 in the row, 20 as spending, and -20 as the balance in
        // tv_plus.
        assertEquals("-20", text(first, R.id.tv_money));
        assertEquals(typeName, text(first, R.id.tv_name));
        assertEquals("现金  " + words, text(first, R.id.tv_note));
        assertEquals("20", text(main, R.id.tv_out));
        assertEquals("-20", text(main, R.id.tv_plus));
        assertEquals(wallet.getId(), LitePal.findAll(AccountDetail.class).get(0).getWalletId());

        // with "use the first wallet" on, a new record gets the first enabled one
        MeTabTest.openTab(main, 3).findViewById(R.id.sw_use_first_wallet).performClick();
        // a long press on "add" opens it on income
        AddInOrOutActivity income = openAdd(main, true);
        // No wallet was chosen on this screen, yet the label already shows 现金 because of the
        // switch turned on just above.
        assertEquals("现金", text(income, R.id.tv_wallet_type));
        // Income of 100 brings the income total to 100 and the balance to 100 - 20 = 80.
        tap(income, R.id.tv_one, R.id.tv_zero, R.id.tv_zero, R.id.rl_finish);
        returnTo(main, income);
        assertEquals("100", text(main, R.id.tv_in));
        assertEquals("80", text(main, R.id.tv_plus));
    }

    @Test
    public void editChangesAmountAndTypeOfTheRow() {
        // The database starts empty here; one expense of 8 is added to have a row to edit.
        MainActivity main = AppRun.startMain();
        AddInOrOutActivity add = openAdd(main, false);
        tap(add, R.id.tv_eight, R.id.rl_finish);
        returnTo(main, add);

        row(main.findViewById(R.id.rv), 0).performClick();
        AppRun.idle();
        EditInOrOutActivity edit = AppRun.next(main, EditInOrOutActivity.class);
        EditText money = edit.findViewById(R.id.et_money);
        assertEquals("8", money.getText().toString());
        // The edit screen opens with the stored "8". tv_clear removes one character, so clear, 3,
        // 0 gives "30".
        tap(edit, R.id.tv_clear, R.id.tv_three, R.id.tv_zero);
        View type = row(edit.findViewById(R.id.rv_type), 2);
        String typeName = text(type, R.id.tv_type);
        type.performClick();
        AppRun.idle();
        tap(edit, R.id.rl_finish);
        returnTo(main, edit);

        View first = row(main.findViewById(R.id.rv), 0);
        assertEquals("-30", text(first, R.id.tv_money));
        assertEquals(typeName, text(first, R.id.tv_name));
        // Editing rewrote the one stored record rather than adding a second.
        assertEquals(1, LitePal.count(AccountDetail.class));

        // switched to income, the record takes the first income type
        row(main.findViewById(R.id.rv), 0).performClick();
        AppRun.idle();
        edit = AppRun.next(main, EditInOrOutActivity.class);
        // tv_in flips the record to income and refills the type list; its row 0 is read after the
        // switch, and no type is clicked.
        tap(edit, R.id.tv_in);
        String income = text(row(edit.findViewById(R.id.rv_type), 0), R.id.tv_type);
        tap(edit, R.id.rl_finish);
        returnTo(main, edit);
        first = row(main.findViewById(R.id.rv), 0);
        assertEquals("+30", text(first, R.id.tv_money));
        assertEquals(income, text(first, R.id.tv_name));

        // a type turned off since stays the record's type when only the amount is edited
        AccountType used = LitePal.where("typeName = ?", income).findFirst(AccountType.class);
        used.setEnable(false);
        used.save();
        first.performClick();
        AppRun.idle();
        edit = AppRun.next(main, EditInOrOutActivity.class);
        // The amount "30" loses both characters to the two clears, then 4 gives "+4", while the
        // name stays the disabled type.
        tap(edit, R.id.tv_clear, R.id.tv_clear, R.id.tv_four, R.id.rl_finish);
        returnTo(main, edit);
        first = row(main.findViewById(R.id.rv), 0);
        assertEquals("+4", text(first, R.id.tv_money));
        assertEquals(income, text(first, R.id.tv_name));

        // a row whose record is gone meanwhile: its edit screen says so and closes
        LitePal.deleteAll(AccountDetail.class);
        first.performClick();
        AppRun.idle();
        edit = AppRun.next(main, EditInOrOutActivity.class);
        assertEquals("该记录不存在或已被删除", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void keypadKeepsOperandsWithinTheirLimits() {
        AddInOrOutActivity add = openAdd(AppRun.startMain(), false);
        EditText money = add.findViewById(R.id.et_money);
        // zero cannot come first, at most two decimals, one pending operator
        tap(add, R.id.tv_zero, R.id.tv_five, R.id.tv_point, R.id.tv_one, R.id.tv_two, R.id.tv_three);
        // Keys 0, 5, ., 1, 2, 3 leave "5.12": the leading 0 is dropped and the third decimal is
        // refused.
        assertEquals("5.12", money.getText().toString());
        // A second operator replaces the pending one, so minus followed by plus leaves only "＋".
        tap(add, R.id.tv_dec, R.id.tv_add);
        assertEquals("5.12＋", money.getText().toString());
        // Clear removes the pending ＋. Then "-8" is typed, and pressing ＋ works out the pending
        // subtraction before the new operator is added.
        tap(add, R.id.tv_clear, R.id.tv_dec, R.id.tv_eight, R.id.tv_add);
        // 5.12 - 8 is below zero: the difference becomes 0
        assertEquals("0＋", money.getText().toString());
        // Eleven presses of 1 leave ten ones, so the second operand is capped at ten digits.
        tap(add, R.id.tv_one, R.id.tv_one, R.id.tv_one, R.id.tv_one, R.id.tv_one, R.id.tv_one,
                R.id.tv_one, R.id.tv_one, R.id.tv_one, R.id.tv_one, R.id.tv_one);
        assertEquals("0＋1111111111", money.getText().toString());
    }
}
