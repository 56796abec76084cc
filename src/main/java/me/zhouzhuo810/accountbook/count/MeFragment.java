/*
 * Shows the app's settings page. initData loads the switches and values from SharedPreferences
 * through SpUtil, and the listeners bound in initEvent write them back. Changes that other parts
 * must see at once are also announced. Theme and night mode go out as ChangeThemeEvent plus a
 * refresh of all widgets, and budget changes as YuSuanChangeEvent plus a refresh of the month
 * widgets. Data transfer start, stop and scan go out as events for their subscribers. The gesture
 * password is the one setting saved only after a result comes back from PwdSettingActivity.
 */
package me.zhouzhuo810.accountbook.count;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.accountbook.data.event.ChangeThemeEvent;
import me.zhouzhuo810.accountbook.data.event.StartScanEvent;
import me.zhouzhuo810.accountbook.data.event.StartServerEvent;
import me.zhouzhuo810.accountbook.data.event.StopServerEvent;
import me.zhouzhuo810.accountbook.data.event.YuSuanChangeEvent;
import me.zhouzhuo810.accountbook.ui.act.AboutActivity;
import me.zhouzhuo810.accountbook.ui.act.CloudBackupSetting;
import me.zhouzhuo810.accountbook.ui.act.DonateActivity;
import me.zhouzhuo810.accountbook.ui.act.PwdSettingActivity;
import me.zhouzhuo810.accountbook.ui.act.TypeManageActivity;
import me.zhouzhuo810.accountbook.ui.act.WalletTypeManageActivity;
import me.zhouzhuo810.accountbook.ui.service.BackupService;
import me.zhouzhuo810.accountbook.util.AppWidgetHelper;
import me.zhouzhuo810.accountbook.util.MoneyFormatter;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.fragment.BaseFragment;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;
import me.zhouzhuo810.magpiex.ui.widget.dialog.InputDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;
import me.zhouzhuo810.magpiex.utils.SpUtil;
import me.zhouzhuo810.magpiex.utils.ToastUtil;
import me.zhouzhuo810.magpiex.utils.UiUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的: the settings the other screens read, and the entries to the screens nothing else opens.
 */
public class MeFragment extends BaseFragment {

    /**
     * Ties onActivityResult back to the gesture setup started by the gesture switch.
     */
    private static final int REQUEST_GESTURE = 35;

    /**
     * Parallel to THEME_COLORS: the picked position indexes both arrays, so they must keep the
     * same length and order. The null entry resolves to the app's colorPrimary.
     */
    private static final String[] THEME_NAMES = {"默认蓝", "绿色", "红色", "橙色", "紫色", "灰黑"};
    private static final String[] THEME_COLORS = {null, "#4CAF50", "#F44336", "#FF9800", "#9C27B0", "#455A64"};
    /**
     * Parallel arrays for the widget text color dialog, indexed by the same picked position.
     */
    private static final String[] WIDGET_TEXT_NAMES = {"白色", "黑色"};
    private static final int[] WIDGET_TEXT_COLORS = {Color.WHITE, Color.BLACK};

    private TitleBar titleBar;
    /**
     * Kept as a field because onActivityResult has to uncheck it when the gesture setup is not
     * completed.
     */
    private SwitchCompat gestureSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.fgm_me;
    }

    @Override
    public void initView(@Nullable Bundle savedInstanceState) {
        titleBar = findView(R.id.title_bar);
        gestureSwitch = findView(R.id.sw_gesture_pwd);
    }

    @Override
    public void initData() {
        // The defaults passed here decide what the switches show for keys never written: delete
        // confirmation and pictures start on, the rest start off.
        applyTheme();
        ((SwitchCompat) findView(R.id.sw_night_mode)).setChecked(SpUtil.getBoolean("sp_key_of_is_night_mode", false));
        ((SwitchCompat) findView(R.id.sw_yu_suan)).setChecked(SpUtil.getBoolean("sp_key_of_enbale_yu_suan", false));
        ((SwitchCompat) findView(R.id.sw_del_confirm)).setChecked(SpUtil.getBoolean("sp_key_of_del_confirm", true));
        ((SwitchCompat) findView(R.id.sw_enable_pic)).setChecked(SpUtil.getBoolean("sp_key_of_enable_pic", true));
        ((SwitchCompat) findView(R.id.sw_use_first_wallet)).setChecked(SpUtil.getBoolean("sp_key_of_use_first_wallet", false));
        ((SwitchCompat) findView(R.id.sw_exit_back_confirm)).setChecked(SpUtil.getBoolean("sp_key_of_exit_back_confirm", false));
        ((SwitchCompat) findView(R.id.sw_pwd)).setChecked(SpUtil.getBoolean("sp_key_of_enable_pwd", false));
        // Shows the stored flag, which is set true only after PwdSettingActivity returns
        // RESULT_OK.
        gestureSwitch.setChecked(SpUtil.getBoolean("sp_key_of_enable_gesture_pwd", false));
        ((SwitchCompat) findView(R.id.sw_finger_pwd)).setChecked(SpUtil.getBoolean("sp_key_of_enable_finger_pwd", false));
        showValues();
    }

    /**
     * Budget defaults to 3000 and widget background opacity to 70 when never set. Called again
     * after each edit so the labels show the value just saved.
     */
    private void showValues() {
        ((TextView) findView(R.id.tv_yu_suan)).setText("预算金额：" + MoneyFormatter.format(SpUtil.getFloat("sp_key_of_yu_suan", 3000f)));
        ((TextView) findView(R.id.tv_widget_bg_alpha)).setText("小部件背景不透明度：" + SpUtil.getInt("sp_key_of_note_custom_widget_bg_alpha", 70) + "%");
    }

    private void applyTheme() {
        boolean isNight = SpUtil.getBoolean("sp_key_of_is_night_mode", false);
        // The theme color is stored as a resolved ARGB int that defaults to colorPrimary. Night
        // mode overrides it with colorPrimaryNight without changing the stored value.
        int themeColor = SpUtil.getInt("sp_key_of_note_custom_theme_color", UiUtil.getColor(R.color.colorPrimary));
        titleBar.setBackgroundColor(isNight ? UiUtil.getColor(R.color.colorPrimaryNight) : themeColor);
        findView(R.id.ll_fgm_me_root).setBackgroundResource(isNight ? R.color.colorBgNight : R.color.colorBg);
        ViewGroup rows = findView(R.id.ll_content);
        // Every child of ll_content is cast to TextView, so a child of another type there would
        // throw ClassCastException.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((TextView) rows.getChildAt(i)).setTextColor(UiUtil.getColor(isNight ? R.color.colorWhite80 : R.color.colorBlack80));
        }
    }

    /** Theme, night mode: the open screens and the widgets recolour. */
    private void themeChanged() {
        // Recolors this page first, then lets the other screens and all widgets redraw. The
        // callers have already saved the new preference before calling this.
        applyTheme();
        EventBus.getDefault().post(new ChangeThemeEvent());
        AppWidgetHelper.updateAllWidgets();
    }

    /**
     * For switches whose only effect is the stored flag. The new state is written on each change
     * and nothing is notified, so readers see it the next time they read the key.
     */
    private void bindSwitch(int id, final String key) {
        ((SwitchCompat) findView(id)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.putBoolean(key, isChecked);
            }
        });
    }

    /**
     * Casts the host activity to BaseActivity to use its input dialog, so this fragment must be
     * hosted by one. The keyboard is set for decimal numbers.
     */
    private void inputNumber(String title, String text, InputDialog.InputCallback callback) {
        ((BaseActivity) getActivity()).showInputDialog(title, text, title,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true, null, callback);
    }

    @Override
    public void initEvent() {
        bindSwitch(R.id.sw_del_confirm, "sp_key_of_del_confirm");
        bindSwitch(R.id.sw_enable_pic, "sp_key_of_enable_pic");
        bindSwitch(R.id.sw_use_first_wallet, "sp_key_of_use_first_wallet");
        bindSwitch(R.id.sw_exit_back_confirm, "sp_key_of_exit_back_confirm");
        bindSwitch(R.id.sw_pwd, "sp_key_of_enable_pwd");
        bindSwitch(R.id.sw_finger_pwd, "sp_key_of_enable_finger_pwd");
        ((SwitchCompat) findView(R.id.sw_night_mode)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before themeChanged because applyTheme reads the flag back from
                // preferences.
                SpUtil.putBoolean("sp_key_of_is_night_mode", isChecked);
                themeChanged();
            }
        });
        ((SwitchCompat) findView(R.id.sw_yu_suan)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtil.putBoolean("sp_key_of_enbale_yu_suan", isChecked);
                // The budget switch only affects month figures, so only the month widgets are
                // refreshed.
                EventBus.getDefault().post(new YuSuanChangeEvent());
                AppWidgetHelper.updateMonthWidgets();
            }
        });
        // Turning the gesture on asks for a new gesture first; it is on only once one is saved.
        gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking does not save the flag; the result handler either saves it or unchecks
                // the switch. Unchecking saves false at once.
                if (isChecked) {
                    startActForResult(PwdSettingActivity.class, REQUEST_GESTURE);
                } else {
                    SpUtil.putBoolean("sp_key_of_enable_gesture_pwd", false);
                }
            }
        });
        findView(R.id.tv_theme_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListDialog("主题颜色", THEME_NAMES, true, new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String text) {
                        // Position 0 resolves to colorPrimary and the others parse their hex
                        // string; the resolved int is what gets stored, so position 1 stores the
                        // int for "#4CAF50".
                        int color = THEME_COLORS[position] == null ? UiUtil.getColor(R.color.colorPrimary) : Color.parseColor(THEME_COLORS[position]);
                        SpUtil.putInt("sp_key_of_note_custom_theme_color", color);
                        themeChanged();
                    }
                });
            }
        });
        findView(R.id.tv_yu_suan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber("预算金额", MoneyFormatter.format(SpUtil.getFloat("sp_key_of_yu_suan", 3000f)), new InputDialog.InputCallback() {
                    @Override
                    public void onConfirm(String text) {
                        // Zero, negatives and anything parse turns into 0 or less are refused with
                        // a toast, and nothing is saved. A valid amount is saved, shown, and
                        // announced the same way as the budget switch.
                        float yuSuan = MoneyFormatter.parse(text);
                        if (yuSuan <= 0) {
                            ToastUtil.showToast("请输入大于0的金额");
                            return;
                        }
                        SpUtil.putFloat("sp_key_of_yu_suan", yuSuan);
                        showValues();
                        EventBus.getDefault().post(new YuSuanChangeEvent());
                        AppWidgetHelper.updateMonthWidgets();
                    }

                    @Override
                    public void onCancel(String text) {
                    }
                });
            }
        });
        findView(R.id.tv_widget_text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListDialog("小部件文字颜色", WIDGET_TEXT_NAMES, true, new ListDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position, String text) {
                        // Stores the color int picked by position, so position 1 stores
                        // Color.BLACK; every widget is then redrawn.
                        SpUtil.putInt("sp_key_of_note_custom_widget_text_color", WIDGET_TEXT_COLORS[position]);
                        AppWidgetHelper.updateAllWidgets();
                    }
                });
            }
        });
        findView(R.id.tv_widget_bg_alpha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputNumber("小部件背景不透明度(0-100)", String.valueOf(SpUtil.getInt("sp_key_of_note_custom_widget_bg_alpha", 70)), new InputDialog.InputCallback() {
                    @Override
                    public void onConfirm(String text) {
                        // The cast to int drops any fraction of the parsed value before the check.
                        // Values outside 0 to 100 are refused and the old value stays.
                        int alpha = (int) MoneyFormatter.parse(text);
                        if (alpha < 0 || alpha > 100) {
                            ToastUtil.showToast("请输入0-100");
                            return;
                        }
                        SpUtil.putInt("sp_key_of_note_custom_widget_bg_alpha", alpha);
                        showValues();
                        AppWidgetHelper.updateAllWidgets();
                    }

                    @Override
                    public void onCancel(String text) {
                    }
                });
            }
        });
        // These rows only open their screens; nothing is read back when those screens close.
        openOnClick(R.id.tv_type_manage, TypeManageActivity.class);
        openOnClick(R.id.tv_wallet_type_manage, WalletTypeManageActivity.class);
        openOnClick(R.id.tv_cloud_backup, CloudBackupSetting.class);
        openOnClick(R.id.tv_about, AboutActivity.class);
        openOnClick(R.id.tv_donate, DonateActivity.class);
        findView(R.id.tv_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the backup to BackupService. This page does not wait for it or change its
                // labels.
                BackupService.startBackup(getContext(), new Intent(), true);
            }
        });
        findView(R.id.tv_send_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts the transfer server and a long press stops it; this page only posts
                // the events. The long press returns true, so it does not also count as a tap.
                EventBus.getDefault().post(new StartServerEvent());
            }
        });
        findView(R.id.tv_send_data).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new StopServerEvent());
                return true;
            }
        });
        findView(R.id.tv_receive_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartScanEvent());
            }
        });
    }

    /**
     * Opens cls with no extras on each tap of the view with this id.
     */
    private void openOnClick(int id, final Class<? extends Activity> cls) {
        findView(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(cls);
            }
        });
    }

    /**
     * On RESULT_OK the flag is saved and the switch stays checked. Otherwise setChecked(false)
     * fires the switch listener, which saves false. A cancelled setup therefore leaves both the
     * flag and the switch off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GESTURE) {
            if (resultCode == Activity.RESULT_OK) {
                SpUtil.putBoolean("sp_key_of_enable_gesture_pwd", true);
            } else {
                gestureSwitch.setChecked(false);
            }
        }
    }
}
