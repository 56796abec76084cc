// Stand-in for the helper library's activity base class: layout/init hooks, EventBus registration,
// activity starts, a loading dialog, list/confirm/input dialogs and fragment switching.
package me.zhouzhuo810.magpiex.ui.act;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import java.util.List;

import io.reactivex.disposables.Disposable;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.InputDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;

public abstract class BaseActivity extends AppCompatActivity {

    private AlertDialog loadingDialog;
    private boolean eventBusRegistered;

    public abstract int getLayoutId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initEvent();

    public boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public void refreshData(String... params) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        initView(savedInstanceState);
        initData();
        initEvent();
        // Only classes with @Subscribe methods can register; EventBus refuses the others.
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
                eventBusRegistered = true;
            } catch (EventBusException ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        hideLoading();
        super.onDestroy();
    }

    public void closeAct() {
        finish();
    }

    public void startAct(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActWithIntent(Intent intent) {
        startActivity(intent);
    }

    public void startActForResult(Class<? extends Activity> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    public void startActWithIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** A modal, not cancelable loading dialog; replaces one already shown. */
    public void showLoading(String msg) {
        hideLoading();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(this));
        TextView tv = new TextView(this);
        tv.setText(msg);
        tv.setPadding(pad, 0, 0, 0);
        layout.addView(tv);
        loadingDialog = new AlertDialog.Builder(this)
                .setView(layout)
                .setCancelable(false)
                .create();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public void cancelDisposable(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    /** Shows the fragment tagged with the class name in the container (adding it first if needed) and hides the others there. */
    public <T extends Fragment> T addOrShowFragment(@IdRes int containerId, Class<T> clazz, @Nullable Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String tag = clazz.getName();
        Fragment target = fm.findFragmentByTag(tag);
        for (Fragment f : fm.getFragments()) {
            if (f != target && f.getId() == containerId && !f.isHidden()) {
                ft.hide(f);
            }
        }
        if (target == null) {
            try {
                target = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + tag, e);
            }
            target.setArguments(args);
            ft.add(containerId, target, tag);
        } else {
            ft.show(target);
        }
        ft.commitAllowingStateLoss();
        return clazz.cast(target);
    }

    public void showListDialog(String[] items, boolean cancelable, ListDialog.OnItemSelectedListener l) {
        showListDialog(null, items, cancelable, l);
    }

    public void showListDialog(String title, final String[] items, boolean cancelable, final ListDialog.OnItemSelectedListener l) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(cancelable)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (l != null) {
                            l.onItemSelected(which, items[which]);
                        }
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    public void showListDialog(String title, List<String> items, boolean cancelable, ListDialog.OnItemSelectedListener l) {
        showListDialog(title, items == null ? new String[0] : items.toArray(new String[0]), cancelable, l);
    }

    public void showListDialog(String title, List<String> items, boolean alignLeft, boolean cancelable, ListDialog.OnItemSelectedListener l) {
        showListDialog(title, items, cancelable, l);
    }

    public void showTwoBtnDialog(String title, String msg, ConfirmDialog.ConfirmCallback cb) {
        showTwoBtnDialog(title, msg, true, cb);
    }

    public void showTwoBtnDialog(String title, String msg, boolean cancelable, final ConfirmDialog.ConfirmCallback cb) {
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        final TextView left = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        final TextView right = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cb != null) {
                    cb.onCancel(left);
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cb != null) {
                    cb.onConfirm(right);
                }
            }
        });
    }

    public void showInputDialog(String title, String text, String hint, boolean cancelable, InputDialog.InputCallback cb) {
        showInputDialog(title, text, hint, InputType.TYPE_CLASS_TEXT, cancelable, null, cb);
    }

    public void showInputDialog(String title, String text, String hint, int inputType, boolean cancelable,
                                @Nullable DialogInterface.OnDismissListener onDismiss, final InputDialog.InputCallback cb) {
        final EditText et = new EditText(this);
        et.setInputType(inputType);
        et.setHint(hint);
        if (text != null) {
            et.setText(text);
            et.setSelection(et.getText().length());
        }
        int pad = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(this);
        box.setPadding(pad, pad / 2, pad, 0);
        box.addView(et, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(box)
                .setCancelable(cancelable)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cb != null) {
                    cb.onCancel(et.getText().toString());
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cb != null) {
                    cb.onConfirm(et.getText().toString());
                }
            }
        });
    }
}
