// Stand-in for the helper library's two-button dialog: left button "取消" = cancel, right button "确定" = confirm.
package me.zhouzhuo810.magpiex.ui.widget.dialog;

import android.widget.TextView;

public class ConfirmDialog {

    public interface ConfirmCallback {
        void onCancel(TextView v);

        void onConfirm(TextView v);
    }
}
