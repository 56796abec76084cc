// Stand-in for the helper library's input dialog: passes the typed text to either button's callback.
package me.zhouzhuo810.magpiex.ui.widget.dialog;

import androidx.fragment.app.DialogFragment;

public class InputDialog extends DialogFragment {

    public interface InputCallback {
        void onConfirm(String text);

        void onCancel(String text);
    }
}
