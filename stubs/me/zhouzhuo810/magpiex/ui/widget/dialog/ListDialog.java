// Stand-in for the helper library's list dialog: reports the picked row.
package me.zhouzhuo810.magpiex.ui.widget.dialog;

import androidx.fragment.app.DialogFragment;

public class ListDialog extends DialogFragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }
}
