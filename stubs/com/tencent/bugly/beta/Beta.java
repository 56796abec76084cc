// Stand-in for Bugly Beta (com.tencent.bugly.beta), the vendor's upgrade prompt: holds the settings
// the app assigns; no upgrade is ever checked or shown.
package com.tencent.bugly.beta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Beta {

    public static boolean autoInit = true;
    public static boolean autoCheckUpgrade = true;
    public static long initDelay;
    public static int largeIconId;
    public static int smallIconId;
    public static int defaultBannerId;
    public static File storageDir;
    public static boolean showInterruptedStrategy = true;
    public static List<Class<? extends android.app.Activity>> canShowUpgradeActs = new ArrayList<>();
}
