/*
 * Exercises type and sign management, reached from the Me tab, and checks that the changes show up
 * in the add screen. Two helpers select a tab on MainActivity's tab bar and open the next
 * activity: type management is on tab 3 and the add button on tab 0. switchAfterDrag is shared by
 * both tests. It checks that a switch tapped after a drag acts on the row now shown at that
 * position.
 */
package me.zhouzhuo810.accountbook.manage;

import static me.zhouzhuo810.accountbook.AppRun.enterText;
import static me.zhouzhuo810.accountbook.AppRun.pickItem;
import static me.zhouzhuo810.accountbook.AppRun.row;
import static me.zhouzhuo810.accountbook.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.ui.act.AddInOrOutActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.act.SignManageActivity;
import me.zhouzhuo810.accountbook.ui.act.TypeManageActivity;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Types and signs (J11): TypeManage and SignManage from the Me tab, seen in the add screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TypeSignManageTest {

    /**
     * Idling after the tab change lets the tab's fragment appear before the entry view is looked
     * up.
     */
    private static TypeManageActivity openTypeManage(MainActivity main) {
        ((TabBar) main.findViewById(R.id.tab_bar)).setSelection(3);
        AppRun.idle();
        main.findViewById(R.id.tv_type_manage).performClick();
        AppRun.idle();
        return AppRun.next(main, TypeManageActivity.class);
    }

    private static AddInOrOutActivity openAdd(MainActivity main) {
        ((TabBar) main.findViewById(R.id.tab_bar)).setSelection(0);
        AppRun.idle();
        main.findViewById(R.id.tv_add).performClick();
        AppRun.idle();
        return AppRun.next(main, AddInOrOutActivity.class);
    }

    @Test
    public void renameRefusesEmptyNameAndShowsNewNameInAddGrid() throws Exception {
        MainActivity main = AppRun.startMain();
        TypeManageActivity types = openTypeManage(main);
        RecyclerView rv = types.findViewById(R.id.rv);
        String old = text(row(rv, 0), R.id.tv_name);

        row(rv, 0).performLongClick();
        AppRun.idle();
        pickItem(0);
        enterText("");
        assertEquals("类型名称不能为空~", ShadowToast.getTextOfLatestToast());
        assertEquals(old, text(row(rv, 0), R.id.tv_name));

        row(rv, 0).performLongClick();
        AppRun.idle();
        pickItem(0);
        enterText("早茶");
        assertEquals("早茶", text(row(rv, 0), R.id.tv_name));

        AddInOrOutActivity add = openAdd(main);
        assertEquals("早茶", text(row(add.findViewById(R.id.rv_type), 0), R.id.tv_type));

        switchAfterDrag(rv);
    }

    /** Drags row 1 above row 0, then switches the moved row off: that row shows it. */
    private static void switchAfterDrag(RecyclerView rv) throws Exception {
        // Called only for its effect on the list before dragging; the returned row is not used.
        row(rv, 0);
        // After row 1 is moved to position 0, tapping row 0's switch must turn off the moved row,
        // while the row now at 1 stays on.
        AppRun.drag(rv, 1, 0);
        row(rv, 0).findViewById(R.id.rl_switch).performClick();
        AppRun.idle();
        assertFalse(((Checkable) row(rv, 0).findViewById(R.id.sw_type)).isChecked());
        assertTrue(((Checkable) row(rv, 1).findViewById(R.id.sw_type)).isChecked());
    }

    @Test
    public void signAddedInSignManageShowsAsChipInAddScreen() throws Exception {
        MainActivity main = AppRun.startMain();
        TypeManageActivity types = openTypeManage(main);
        row(types.findViewById(R.id.rv), 0).performClick();
        AppRun.idle();
        SignManageActivity signs = AppRun.next(types, SignManageActivity.class);
        RecyclerView rv = signs.findViewById(R.id.rv);
        int before = rv.getAdapter().getItemCount();
        // sorted by a drag, then a new sign still comes last
        switchAfterDrag(rv);

        signs.findViewById(R.id.tv_add).performClick();
        AppRun.idle();
        enterText("加班餐");
        assertEquals("添加成功~", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, rv.getAdapter().getItemCount());
        assertEquals("加班餐", text(row(rv, before), R.id.tv_name));

        AddInOrOutActivity add = openAdd(main);
        RecyclerView chips = add.findViewById(R.id.rv_sign);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < chips.getAdapter().getItemCount(); i++) {
            words.add(text(row(chips, i), R.id.tv_sign));
        }
        // The chip list is the failure message, so a miss shows which words were there.
        assertTrue(words.toString(), words.contains("加班餐"));
    }
}
