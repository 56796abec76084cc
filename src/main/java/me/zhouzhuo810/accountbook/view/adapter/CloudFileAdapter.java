/*
 * Binds each WebDAV resource of the cloud backup list to a row, showing its display name and its
 * modified time as text.
 */
package me.zhouzhuo810.accountbook.view.adapter;

import android.content.Context;

import com.thegrizzlylabs.sardineandroid.DavResource;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import me.zhouzhuo810.accountbook.R;
import me.zhouzhuo810.magpiex.ui.adapter.BaseRecyclerAdapter;

/**
 * 云端备份文件列表：文件名和修改时间
 */
public class CloudFileAdapter extends BaseRecyclerAdapter<DavResource> {

    public CloudFileAdapter(Context context, List<DavResource> mDatas) {
        super(context, mDatas);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.rv_item_cloud_file;
    }

    @Override
    protected void convert(ViewHolder holder, DavResource item, int position) {
        holder.setText(R.id.tv_name, item.getDisplayName());
        // A resource without a modified time shows an empty time. Otherwise the pattern gives
        // year-month-day and 24-hour time with seconds, in the device locale.
        holder.setText(R.id.tv_time, item.getModified() == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getModified()));
    }
}
