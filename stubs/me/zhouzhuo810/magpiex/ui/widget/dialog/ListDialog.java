// Stand-in for the helper library's list dialog: reports the picked row.
package me.zhouzhuo810.magpiex.ui.widget.dialog;

public class ListDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }
}
