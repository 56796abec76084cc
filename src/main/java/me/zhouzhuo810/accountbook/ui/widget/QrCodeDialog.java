/*
 * Dialog fragment that shows a title and a QR image. Callers set the title and the dismiss
 * listener before showing it, because the title is copied into the view only once, in
 * onCreateView. The image view is exposed so the caller can fill it after the view exists. Every
 * dismissal, whether by the user or through dismissDialog, is forwarded to the listener if one is
 * set.
 */
package me.zhouzhuo810.accountbook.ui.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import me.zhouzhuo810.accountbook.R;

/**
 * 显示二维码的对话框
 */
public class QrCodeDialog extends DialogFragment {

    private String title;
    private ImageView ivQr;
    private DialogInterface.OnDismissListener onDismissListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * 二维码图片控件，对话框的视图还没创建时为 null
     */
    public ImageView getQrImageView() {
        return ivQr;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_qr_code, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        ivQr = view.findViewById(R.id.iv_qr);
        return view;
    }

    public void dismissDialog() {
        // Allowing state loss lets the dialog close even after the host has saved its state, where
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
