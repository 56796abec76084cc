/*
 * Walks the app's first launch through the consent dialog. One test agrees, then clicks every tab
 * and checks which fragment is shown. The other refuses, and the app closes and asks again on the
 * next start. ShadowDialog's list of shown dialogs grows across all starts within one test, so the
 * later dialog counts include dialogs shown earlier in the same test.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import me.zhouzhuo810.accountbook.count.CountFragment;
import me.zhouzhuo810.accountbook.count.DetailsFragment;
import me.zhouzhuo810.accountbook.count.MeFragment;
import me.zhouzhuo810.accountbook.count.WalletFragment;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.ui.act.SplashActivityWithoutAd;
import me.zhouzhuo810.magpiex.ui.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J1: launcher, privacy consent, the four tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void agreeingOpensMainWhoseTabsShowTheirFragments() {
        MainActivity main = AppRun.startMain();
        TabBar tabBar = main.findViewById(R.id.tab_bar);
        assertEquals(4, tabBar.getChildCount());
        Class<?>[] tabs = {DetailsFragment.class, CountFragment.class, WalletFragment.class, MeFragment.class};
        // Going from the last tab down to the first means each click moves the selection away from
        // the tab clicked just before.
        for (int i = tabs.length - 1; i >= 0; i--) {
            tabBar.getChildAt(i).performClick();
            AppRun.idle();
            for (Class<?> cls : tabs) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(cls.getName());
                // Exactly one fragment, the clicked tab's, must be found by its class-name tag and
                // be visible. For example, after clicking index 1 only CountFragment passes, and
                // the other three must be absent or hidden.
                assertEquals(cls.getSimpleName(), cls == tabs[i], f != null && f.isVisible());
            }
        }

        // agreed once: the next start goes straight on
        SplashActivityWithoutAd again = AppRun.startSplash();
        // Still one dialog in total for this test, so the second splash showed no new consent
        // dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AppRun.next(again, MainActivity.class);
    }

    @Test
    public void disagreeingClosesTheApp() {
        SplashActivityWithoutAd splash = AppRun.startSplash();
        // skipping the splash does not skip the consent
        splash.findViewById(R.id.tv_jump).performClick();
        AppRun.idle();
        // Skip is tapped while consent is still pending, so no activity may be started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_agree).performClick();
        AppRun.idle();
        // Refusing consent finishes the splash and starts nothing after it.
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // not agreed: asked again on the next start
        AppRun.startSplash();
        // The count reaches 2 because the refusal left consent unrecorded, so the new splash shows
        // the dialog again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
