// Stand-in for the helper library's fragment base class: layout/init hooks, view lookup, activity starts
// and the host activity's dialogs.
package me.zhouzhuo810.magpiex.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;
import me.zhouzhuo810.magpiex.ui.act.BaseActivity;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ConfirmDialog;
import me.zhouzhuo810.magpiex.ui.widget.dialog.ListDialog;

public abstract class BaseFragment extends Fragment {

    private View rootView;

    public abstract int getLayoutId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initEvent();

    public void refreshData(String... params) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(savedInstanceState);
        initData();
        initEvent();
    }

    public <T extends View> T findView(@IdRes int id) {
        View root = rootView != null ? rootView : getView();
        return root == null ? null : root.findViewById(id);
    }

    public void startAct(Class<? extends Activity> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startActWithIntent(Intent intent) {
        startActivity(intent);
    }

    public void startActForResult(Class<? extends Activity> cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }

    public void startActWithIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void showListDialog(String[] items, boolean cancelable, ListDialog.OnItemSelectedListener l) {
        showListDialog(null, items, cancelable, l);
    }

    public void showListDialog(String title, String[] items, boolean cancelable, ListDialog.OnItemSelectedListener l) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showListDialog(title, items, cancelable, l);
        }
    }

    public void showTwoBtnDialog(String title, String msg, ConfirmDialog.ConfirmCallback cb) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showTwoBtnDialog(title, msg, cb);
        }
    }

    public void cancelDisposable(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }
}
