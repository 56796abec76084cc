/*
 * Walks the donate screens from the Me tab against a DonationBackend listening on the port of the
 * app's donate base URL. The backend is created after MainActivity starts, because the port is
 * read from the app's string resource. The test checks the status text, the intents for the group
 * link, email and payment, and the submit form's validation and posted fields. The @After hook
 * stops the backend even when an assertion fails.
 */
package me.zhouzhuo810.accountbook.net;

import static me.zhouzhuo810.accountbook.net.NetRun.click;
import static me.zhouzhuo810.accountbook.AppRun.confirm;
import static me.zhouzhuo810.accountbook.net.NetRun.waitForToast;
import static me.zhouzhuo810.accountbook.net.NetRun.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import donate.server.DonationBackend;
import me.zhouzhuo810.accountbook.AppRun;
import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.ui.act.DonateActivity;
import me.zhouzhuo810.accountbook.ui.act.DonateSubmitActivity;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Donate screens (J20), from the app's start, against the local stand-in of the donation backend. */
@RunWith(RobolectricTestRunner.class)
public class DonateTest {

    /**
     * Null when the test stopped before the backend was started, which stopBackend checks.
     */
    private DonationBackend backend;

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void donateShowsStatusLaunchesAppsAndSubmitsForm() throws Exception {
        MainActivity main = AppRun.startMain();
        // putKey gives the backend the value the app fetches for the group link. The intent check
        // later only requires the data string to end with it.
        backend = new DonationBackend(Uri.parse(main.getString(R.string.donate_base_url)).getPort())
                .putKey("accountBookQQGroup", "group-key-42").start();

        NetRun.meTab(main);
        click(main.findViewById(R.id.tv_donate));
        DonateActivity donate = AppRun.next(main, DonateActivity.class);
        TextView leftDays = donate.findViewById(R.id.tv_left_days);
        // waitUntil rather than idle, because the status comes from network work that posts back
        // to the main looper.
        waitUntil("the donation status", () -> "打赏解锁云备份、更多主题等专业版功能~".equals(leftDays.getText().toString()));

        click(donate.findViewById(R.id.tv_add_qq_group));
        waitUntil("the QQ group intent", () -> {
            Intent intent = shadowOf(donate).peekNextStartedActivity();
            return intent != null && intent.getDataString().endsWith("group-key-42");
        });
        // Consumes the peeked intent, so the next getNextStartedActivity returns the email intent.
        shadowOf(donate).getNextStartedActivity();

        click(donate.findViewById(R.id.tv_send_email));
        Intent email = shadowOf(donate).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        // With no payment app installed, the tap only shows a toast. After a package of that name
        // is installed in the shadow package manager, the same tap starts an intent aimed at that
        // package with a custom-scheme data URI.
        click(donate.findViewById(R.id.tv_ali_pay_free));
        waitForToast("您未安装支付宝,请先安装~");
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        click(donate.findViewById(R.id.tv_ali_pay_free));
        Intent pay = shadowOf(donate).getNextStartedActivity();
        assertNotNull("Alipay started", pay);
        assertEquals("com.eg.android.AlipayGphone", pay.getPackage());
        assertTrue(pay.getDataString().startsWith("alipayqr://"));

        click(donate.findViewById(R.id.tv_submit_info));
        DonateSubmitActivity submit = AppRun.next(donate, DonateSubmitActivity.class);
        // The submit screen must show the device id kept in preferences, and the same value is
        // later expected in the posted form.
        String deviceId = SpUtil.getString("sp_key_of_device_id");
        assertEquals(deviceId, ((TextView) submit.findViewById(R.id.tv_device_id)).getText().toString());
        ((EditText) submit.findViewById(R.id.et_money)).setText("5");
        ((EditText) submit.findViewById(R.id.et_email)).setText("me@mail.example");
        TitleBar titleBar = submit.findViewById(R.id.title_bar);
        // This first submit has money and email but no trade number. After confirming, the app
        // shows the missing-number toast and nothing reaches the backend.
        click(titleBar.getTvRight());
        confirm();
        waitForToast("请填写交易单号或订单号");
        assertTrue(backend.getSubmissions().isEmpty());

        // With the payment radio chosen and a trade number filled in, the submit succeeds. The
        // screen finishes and the email is stored in preferences.
        click(submit.findViewById(R.id.rb_alipay));
        ((EditText) submit.findViewById(R.id.et_trade_no)).setText("T2024001");
        click(titleBar.getTvRight());
        confirm();
        waitForToast("提交成功");
        assertTrue(submit.isFinishing());
        assertEquals("me@mail.example", SpUtil.getString("sp_key_of_donate_email"));
        // Index 0 is the single accepted submission. Each field is compared as the posted string,
        // including the payment label taken from the radio button.
        Map<String, String> form = backend.getSubmissions().get(0);
        assertEquals(deviceId, form.get("deviceId"));
        assertEquals("支付宝", form.get("payType"));
        assertEquals("5", form.get("money"));
        assertEquals("T2024001", form.get("tradeNo"));
        assertEquals("me@mail.example", form.get("email"));
    }
}
