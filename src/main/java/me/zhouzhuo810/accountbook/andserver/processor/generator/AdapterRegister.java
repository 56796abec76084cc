package me.zhouzhuo810.accountbook.andserver.processor.generator;

import com.yanzhenjie.andserver.register.OnRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.zhouzhuo810.accountbook.data.api.controller.NoteControllerAdapter;

public final class AdapterRegister implements OnRegister {
    private Map<String, java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter>> mMap;

    public AdapterRegister() {
        mMap = new HashMap<>();
        java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter> adapters = new ArrayList<>();
        adapters.add(new NoteControllerAdapter());
        mMap.put("default", adapters);
    }

    @Override
    public void onRegister(android.content.Context context, java.lang.String filter, com.yanzhenjie.andserver.register.Register register) {
        java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter> list = mMap.get(filter);
        if (list == null) list = new ArrayList<>();
        // Adapters registered under "default" apply to every filter.
        java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter> defaultList = mMap.get("default");
        if (defaultList != null && !defaultList.isEmpty()) list.addAll(defaultList);
        if (!list.isEmpty()) for (com.yanzhenjie.andserver.framework.handler.HandlerAdapter adapter : list) {
            register.addAdapter(adapter);
        }
    }
}
