// Stand-in for the helper library's input dialog: passes the typed text to either button's callback.
package me.zhouzhuo810.magpiex.ui.widget.dialog;

public class InputDialog {

    public interface InputCallback {
        void onConfirm(String text);

        void onCancel(String text);
    }
}
