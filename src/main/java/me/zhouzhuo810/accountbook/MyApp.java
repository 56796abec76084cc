/*
 * Sets up app-wide services when the process starts, but only in the app's main process: a
 * notification channel, the LitePal database, Tiny, a Glide-backed image loader for ZzImageBox,
 * seed data, Bugly upgrade checks and a device id. Seed data is read from two JSON assets on first
 * use, with each batch guarded by its own SharedPreferences flag. On later starts, row counts
 * decide whether five disabled custom entries are appended. A static backup-in-progress flag is
 * also kept here for other code to set and read.
 */
package me.zhouzhuo810.accountbook;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.multidex.MultiDex;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.zxy.tiny.Tiny;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhouzhuo810.magpiex.core.BaseApplication;
import me.zhouzhuo.zzimagebox.ZzImageBox;
import me.zhouzhuo810.accountbook.data.bean.TypeDataEntity;
import me.zhouzhuo810.accountbook.data.bean.TypeDataWalletEntity;
import me.zhouzhuo810.accountbook.data.db.model.AccountSign;
import me.zhouzhuo810.accountbook.data.db.model.AccountType;
import me.zhouzhuo810.accountbook.data.db.model.AccountWalletType;
import me.zhouzhuo810.accountbook.ui.act.MainActivity;
import me.zhouzhuo810.accountbook.util.BackupUtils;
import me.zhouzhuo810.magpiex.utils.AssetUtil;
import me.zhouzhuo810.magpiex.utils.CollectionUtil;
import me.zhouzhuo810.magpiex.utils.NotificationUtil;
import me.zhouzhuo810.magpiex.utils.SpUtil;

import org.litepal.LitePal;

/**
 * <pre>
 *     @desc  : 自定义application类
 * </pre>
 */
public class MyApp extends BaseApplication {

    @Override
    public boolean isMultiLanguageEnabled() {
        return false;
    }

    @Override
    public Map<Integer, Locale> getSupportedLocales() {
        // Returns null; this pairs with isMultiLanguageEnabled returning false, so no locale map
        // is supplied.
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, after super, so classes in secondary
        // dex files can load before onCreate touches them.
        MultiDex.install(this);
    }

    /**
     * Process-wide flag, set while a backup runs. It is held only in memory, so it resets on every
     * process start and each process keeps its own copy.
     */
    private static boolean backupRunning;

    public static boolean isBackupRunning() {
        return backupRunning;
    }

    public static void setBackupRunning(boolean backupRunning) {
        MyApp.backupRunning = backupRunning;
    }

    /**
     * Returns true only when the running-process list has an entry whose pid is this process and
     * whose name equals the package name exactly. A secondary process named like "package:suffix"
     * does not match, so it returns false. A missing ActivityManager also returns false.
     */
    public boolean isMainProcess() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        String packageName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.pid == myPid && packageName.equals(processInfo.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        // Every process of the app runs onCreate, so the guard below keeps database setup, seeding
        // and SDK setup to the main process.
        super.onCreate();
        //只在主进程里执行
        if (isMainProcess()) {
            //设置唯一默认通道
            NotificationUtil.createChannel("account_book", "简单记账", "简单记账通知渠道", 0, true);

            //初始化数据库
            LitePal.initialize(this);
            // Initialized with the application context before anything else in the app calls Tiny.
            Tiny.getInstance().init(this);
            // Every ZzImageBox that shows an online URL loads it through Glide: loadingResId is
            // shown while loading and failResId if loading fails.
            ZzImageBox.setGlobalOnLineImageLoader(new ZzImageBox.OnLineImageLoader() {
                @Override
                public void loadImage(Context context, ImageView imageView, String url, int loadingResId, int failResId) {
                    Glide.with(context)
                            .load(url)
                            .placeholder(loadingResId)
                            .error(failResId)
                            .into(imageView);
                }
            });
                // A bad asset, a JSON parse error or a database failure only prints a stack trace
                // and does not stop startup. If it fails before a first-use flag is cleared, that
                // flag stays true and seeding runs again on the next start.
                try {
                    initDefaultData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            // If the brand is empty or contains "google" or "aosp_hammerhead", Bugly starts only
            // when the model is non-empty and contains neither "pixel" nor "aosp_hammerhead".
            // Example: brand "google" with model "Pixel 4" lowercases to "pixel 4" and is skipped.
            // Any other brand, such as "samsung", always starts it.
            String brand = Build.BRAND;
            if (TextUtils.isEmpty(brand) || brand.toLowerCase().contains("google") || brand.toLowerCase().contains("aosp_hammerhead")) {
                String model = Build.MODEL;
                if (!TextUtils.isEmpty(model) && !model.toLowerCase().contains("pixel") && !model.toLowerCase().contains("aosp_hammerhead")) {
                    initBeta();
                }
            } else {
                initBeta();
            }
            initDeviceId();
        }
    }

    /**
     * The static Beta fields are set before Bugly.init so that init picks them up. Upgrade checks
     * start automatically after 10 * 1000 ms, the launcher icon serves as both notification icons
     * and the banner, and downloads go to the public Downloads directory.
     */
    private void initBeta() {
        //****** 修改升级检测为延迟10s及以后 *******
        Beta.autoInit = true; //自动初始化开关
        Beta.autoCheckUpgrade = true; //自动检查更新开关
        Beta.initDelay = 10 * 1000;  //延迟初始化时间
        Beta.largeIconId = R.mipmap.ic_launcher; //设置更新弹窗Logo
        Beta.smallIconId = R.mipmap.ic_launcher; //设置更新弹窗Logo
        Beta.defaultBannerId = R.mipmap.ic_launcher; //设置更新弹窗默认展示的banner
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); //存储路径
        Beta.showInterruptedStrategy = false;
        //只允许在MainActivity上显示更新弹窗，其他activity上不显示弹窗
        Beta.canShowUpgradeActs.add(MainActivity.class);
        //****** 修改升级检测为延迟10s及以后******
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * The device id is the millisecond clock value at first start, stored as a decimal string. It
     * is written only when the stored value is empty, so it stays the same on later starts.
     */
    private void initDeviceId() {
        //第一次启动应用保存时间戳到sp作为设备id
        String deviceId = SpUtil.getString("sp_key_of_device_id");
        if (TextUtils.isEmpty(deviceId)) {
            SpUtil.putString("sp_key_of_device_id", System.currentTimeMillis() + "");
        }
    }

    /**
     * Seeds two independent batches, each behind its own flag: income and expense categories
     * (AccountType rows with their AccountSign children), then wallet types. An early return at
     * either null-entity check skips everything after it, including the wallet batch and the flag
     * write.
     */
    private void initDefaultData() {
        //初始化支出、收入类别
        boolean firstUse = SpUtil.getBoolean("sp_key_of_is_first_use", true);
        if (firstUse) {
            //加载
            String json = AssetUtil.readString("type_data.json");
            TypeDataEntity entity = new Gson().fromJson(json, TypeDataEntity.class);
            if (entity == null) return;
            List<TypeDataEntity.TypeEntity> typeIn = entity.getTypeIn();
            if (!CollectionUtil.isEmpty(typeIn)) {
                // sortIndex is the item's position in the JSON list, so the asset's order is kept.
                // createTime is read separately for each row.
                for (int i = 0; i < typeIn.size(); i++) {
                    TypeDataEntity.TypeEntity type = typeIn.get(i);
                    AccountType a = new AccountType();
                    a.setCreateTime(System.currentTimeMillis());
                    a.setEnable(true);
                    a.setMipmapId(type.getIcon());
                    a.setIn(true);
                    a.setSortIndex(i);
                    a.setTypeColor(type.getColor());
                    a.setTypeName(type.getName());
                    // Signs are saved only after their parent saves, because each one needs
                    // a.getId(), which LitePal assigns on a successful save.
                    if (a.save()) {
                        List<TypeDataEntity.TypeEntity.TypeSignEntity> sign = type.getSign();
                        // A type with no sign list in the JSON is skipped here instead of
                        // throwing.
                        if (sign != null) {
                            for (int i1 = 0; i1 < sign.size(); i1++) {
                                TypeDataEntity.TypeEntity.TypeSignEntity signEntity = sign.get(i1);
                                AccountSign as = new AccountSign();
                                as.setCreateTime(System.currentTimeMillis());
                                as.setEnable(true);
                                // Sign sort indexes restart at 0 for each type.
                                as.setSortIndex(i1);
                                as.setWords(signEntity.getName());
                                as.setTypeId(a.getId());
                                as.save();
                            }
                        }
                    }
                }
            }
            // Expense categories go through the same steps, with isIn set to false.
            List<TypeDataEntity.TypeEntity> typeOut = entity.getTypeOut();
            if (!CollectionUtil.isEmpty(typeOut)) {
                for (int i = 0; i < typeOut.size(); i++) {
                    TypeDataEntity.TypeEntity type = typeOut.get(i);
                    AccountType a = new AccountType();
                    a.setCreateTime(System.currentTimeMillis());
                    a.setEnable(true);
                    a.setMipmapId(type.getIcon());
                    a.setIn(false);
                    a.setSortIndex(i);
                    a.setTypeColor(type.getColor());
                    a.setTypeName(type.getName());
                    if (a.save()) {
                        List<TypeDataEntity.TypeEntity.TypeSignEntity> sign = type.getSign();
                        if (sign != null) {
                            for (int i1 = 0; i1 < sign.size(); i1++) {
                                TypeDataEntity.TypeEntity.TypeSignEntity signEntity = sign.get(i1);
                                AccountSign as = new AccountSign();
                                as.setCreateTime(System.currentTimeMillis());
                                as.setEnable(true);
                                as.setSortIndex(i1);
                                as.setWords(signEntity.getName());
                                as.setTypeId(a.getId());
                                as.save();
                            }
                        }
                    }
                }
            }
            // The flag is cleared only after both lists finish, so a failure earlier leaves
            // seeding to run again.
            SpUtil.putBoolean("sp_key_of_is_first_use", false);
        } else {
            //版本升级判断特殊
            long incomeCount = LitePal.where("isIn = ?", "1").count(AccountType.class);
            long outCount = LitePal.where("isIn = ?", "0").count(AccountType.class);
            if (incomeCount < 12) {
                AccountType a5 = new AccountType();
                a5.setCreateTime(System.currentTimeMillis());
                // Placeholders start disabled and share the generic "ic_qita" icon. Their income
                // sort indexes run 9–13.
                a5.setEnable(false);
                a5.setMipmapId("ic_qita");
                a5.setIn(true);
                a5.setSortIndex(9);
                a5.setTypeColor("#500a16");
                a5.setTypeName("自定义1");
                a5.save();

                AccountType a51 = new AccountType();
                a51.setCreateTime(System.currentTimeMillis());
                a51.setEnable(false);
                a51.setMipmapId("ic_qita");
                a51.setIn(true);
                a51.setSortIndex(10);
                a51.setTypeColor("#eba0b3");
                a51.setTypeName("自定义2");
                a51.save();

                AccountType a52 = new AccountType();
                a52.setCreateTime(System.currentTimeMillis());
                a52.setEnable(false);
                a52.setMipmapId("ic_qita");
                a52.setIn(true);
                a52.setSortIndex(11);
                a52.setTypeColor("#ad6598");
                a52.setTypeName("自定义3");
                a52.save();

                AccountType a53 = new AccountType();
                a53.setCreateTime(System.currentTimeMillis());
                a53.setEnable(false);
                a53.setMipmapId("ic_qita");
                a53.setIn(true);
                a53.setSortIndex(12);
                a53.setTypeColor("#475164");
                a53.setTypeName("自定义4");
                a53.save();

                AccountType a54 = new AccountType();
                a54.setCreateTime(System.currentTimeMillis());
                a54.setEnable(false);
                a54.setMipmapId("ic_qita");
                a54.setIn(true);
                a54.setSortIndex(13);
                a54.setTypeColor("#248067");
                a54.setTypeName("自定义5");
                a54.save();
            }
            // The expense placeholders repeat the same five colors and names, with sort indexes
            // 21–25.
            if (outCount < 24) {
                AccountType a5 = new AccountType();
                a5.setCreateTime(System.currentTimeMillis());
                a5.setEnable(false);
                a5.setMipmapId("ic_qita");
                a5.setIn(false);
                a5.setSortIndex(21);
                a5.setTypeColor("#500a16");
                a5.setTypeName("自定义1");
                a5.save();

                AccountType a51 = new AccountType();
                a51.setCreateTime(System.currentTimeMillis());
                a51.setEnable(false);
                a51.setMipmapId("ic_qita");
                a51.setIn(false);
                a51.setSortIndex(22);
                a51.setTypeColor("#eba0b3");
                a51.setTypeName("自定义2");
                a51.save();

                AccountType a52 = new AccountType();
                a52.setCreateTime(System.currentTimeMillis());
                a52.setEnable(false);
                a52.setMipmapId("ic_qita");
                a52.setIn(false);
                a52.setSortIndex(23);
                a52.setTypeColor("#ad6598");
                a52.setTypeName("自定义3");
                a52.save();

                AccountType a53 = new AccountType();
                a53.setCreateTime(System.currentTimeMillis());
                a53.setEnable(false);
                a53.setMipmapId("ic_qita");
                a53.setIn(false);
                a53.setSortIndex(24);
                a53.setTypeColor("#475164");
                a53.setTypeName("自定义4");
                a53.save();

                AccountType a54 = new AccountType();
                a54.setCreateTime(System.currentTimeMillis());
                a54.setEnable(false);
                a54.setMipmapId("ic_qita");
                a54.setIn(false);
                a54.setSortIndex(25);
                a54.setTypeColor("#248067");
                a54.setTypeName("自定义5");
                a54.save();
            }
        }

        //加载账户类型
        boolean firstUse1 = SpUtil.getBoolean("sp_key_of_is_first_use_wallet", true);
        // A separate key lets wallet types be seeded independently of the categories above.
        if (firstUse1) {
            //加载
            String json = AssetUtil.readString("type_data_wallet.json");
            TypeDataWalletEntity entity = new Gson().fromJson(json, TypeDataWalletEntity.class);
            if (entity == null) return;
            List<TypeDataWalletEntity.WalletTypeEntity> walletType = entity.getWalletType();
            if (!CollectionUtil.isEmpty(walletType)) {
                for (int i = 0; i < walletType.size(); i++) {
                    TypeDataWalletEntity.WalletTypeEntity wallet = walletType.get(i);
                    AccountWalletType a1 = new AccountWalletType();
                    a1.setCreateTime(System.currentTimeMillis());
                    // The JSON typeId goes into the row's type field and the JSON type goes into
                    // typeName. Every seeded wallet type starts enabled.
                    a1.setType(wallet.getTypeId());
                    a1.setIconColor(wallet.getTypeColor());
                    a1.setEnable(true);
                    a1.setIconName(wallet.getTypeIcon());
                    a1.setTypeName(wallet.getType());
                    a1.save();
                }
            }
            SpUtil.putBoolean("sp_key_of_is_first_use_wallet", false);
        } else {
            //版本升级判断
            long count = LitePal.count(AccountWalletType.class);
            if (count < 16) {
                BackupUtils.addCustomWalletType(14, "#f7b228", "自定义1");
                BackupUtils.addCustomWalletType(15, "#eba0b3", "自定义2");
                BackupUtils.addCustomWalletType(16, "#ad6598", "自定义3");
                BackupUtils.addCustomWalletType(17, "#475164", "自定义4");
                BackupUtils.addCustomWalletType(18, "#248067", "自定义5");
            }
        }
    }
}
