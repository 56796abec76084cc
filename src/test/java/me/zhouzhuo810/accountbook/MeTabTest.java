/*
 * Changes settings on the Me tab and checks that other screens follow. Night mode must recolour
 * the main root and the details tab header. A budget set on the Me tab must show on the details
 * tab as a progress bar and a spent / budget / left line. Other tests reuse openTab() to reach
 * tabs.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;
import me.zhouzhuo810.accountbook.count.DetailsFragment;
import me.zhouzhuo810.accountbook.count.MeFragment;
import me.zhouzhuo810.accountbook.data.db.model.AccountDetail;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the Me tab writes what the other screens read. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Taps the tab at index and returns that tab's fragment view. Index 3 is looked up as
     * MeFragment and every other index as DetailsFragment, by class-name tag, so any other
     * fragment gives null and this throws.
     */
    public static View openTab(MainActivity main, int index) {
        ((TabBar) main.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        AppRun.idle();
        Class<?> cls = index == 3 ? MeFragment.class : DetailsFragment.class;
        return main.getSupportFragmentManager().findFragmentByTag(cls.getName()).getView();
    }

    private static int background(View view) {
        // Expects a plain ColorDrawable background, and any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void nightModeRecoloursTheOpenScreens() {
        MainActivity main = AppRun.startMain();
        View me = openTab(main, 3);
        View root = main.findViewById(R.id.ll_root);
        // Checked first, so the later match shows that the switch made the change.
        assertNotEquals(main.getColor(R.color.colorPrimaryNight), background(root));

        me.findViewById(R.id.sw_night_mode).performClick();
        AppRun.idle();
        assertEquals(main.getColor(R.color.colorPrimaryNight), background(root));
        assertEquals(main.getColor(R.color.colorPrimaryNight), background(openTab(main, 0).findViewById(R.id.ll_top)));
    }

    @Test
    public void budgetShowsOnTheDetailsTab() {
        // Saved before the app starts, so the details tab reads the 80 expense on first load.
        AccountDetail out = new AccountDetail();
        out.setIn(false);
        out.setMoney(80f);
        out.setTypeName("餐饮");
        out.setTargetTime(System.currentTimeMillis());
        out.setCreateTime(System.currentTimeMillis());
        out.save();
        MainActivity main = AppRun.startMain();
        View me = openTab(main, 3);

        // The budget switch goes on before the amount is tapped. The amount opens an input dialog
        // that enterText fills with 100.
        me.findViewById(R.id.sw_yu_suan).performClick();
        me.findViewById(R.id.tv_yu_suan).performClick();
        AppRun.idle();
        AppRun.enterText("100");

        View details = openTab(main, 0);
        ZzHorizontalProgressBar bar = details.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 80 spent of 100 gives 80 on the bar and 100 - 80 = 20 left in the text.
        assertEquals(80, bar.getProgress());
        assertEquals("80 / 100 / 20", ((TextView) details.findViewById(R.id.tv_out)).getText().toString());
    }
}
