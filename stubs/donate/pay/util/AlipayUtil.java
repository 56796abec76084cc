// Stand-in for the Alipay donation launcher (donate.pay.util), which is not served: checks that
// Alipay is installed and starts its pay-code intent.
package donate.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AlipayUtil {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipay(Context context) {
        return WechatUtil.isInstalled(context, ALIPAY_PACKAGE);
    }

    /** Opens Alipay on the transfer page of the given pay code; false when nothing handles it. */
    public static boolean startAlipay(Activity activity, String payCode) {
        String qrCode = Uri.encode("https://qr.alipay.com/" + payCode);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipayqr://platformapi/startapp?saId=10000007&qrcode=" + qrCode));
        intent.setPackage(ALIPAY_PACKAGE);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
