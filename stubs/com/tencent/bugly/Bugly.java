// Stand-in for Bugly (com.tencent.bugly), the vendor's crash-report and upgrade service: init does
// nothing, so no report or upgrade check is sent anywhere.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {

    public static synchronized void init(Context context, String appId, boolean isDebug) {
    }
}
