/*
 * Reaches the About screen as a user does, from tab 3, and checks the version text. It then taps
 * the save image twice. The first tap runs with no WeChat on the Robolectric package manager, and
 * the second after a launcher activity is registered for it. Each tap must insert one MediaStore
 * row under Pictures/ZzNote. The first ends in the not-installed toast with no activity started,
 * and the second in WeChat's activity being started.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.widget.TextView;

import me.zhouzhuo810.accountbook.ui.act.AboutActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** J19: About shows the version, saves the mini-program code to the gallery and opens WeChat. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void savesTheCodeThenOpensWeChat() {
        MainActivity main = AppRun.startMain();
        MeTabTest.openTab(main, 3).findViewById(R.id.tv_about).performClick();
        AboutActivity about = AppRun.next(main, AboutActivity.class);
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        // without WeChat: saved, then told
        about.findViewById(R.id.iv_save_img).performClick();
        // The shadow resolver records every insert, so the count grows by one per tap.
        ShadowContentResolver resolver = shadowOf(about.getContentResolver());
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals("Pictures/ZzNote", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals(about.getString(R.string.no_install_wechat), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(about).getNextStartedActivity());

        // with WeChat: saved again, then WeChat opens
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // getLaunchIntentForPackage only resolves an activity that has a MAIN/LAUNCHER filter, so
        // both the activity and this filter must be registered.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
        about.findViewById(R.id.iv_save_img).performClick();
        assertTrue(resolver.getInsertStatements().size() == 2);
        // The first tap started nothing, so the next started activity here is the one from the
        // second tap.
        assertEquals(weChat, shadowOf(about).getNextStartedActivity().getComponent());
    }
}
