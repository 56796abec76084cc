/*
 * Supplies the handler adapters that the server registers for a given filter name. The constructor
 * fills a map from filter name to adapter lists, and here it holds only one NoteControllerAdapter
 * under the key "default". When onRegister is called with a filter, it copies that filter's list,
 * adds the "default" adapters when the filter is something else, and hands each adapter to the
 * Register in list order.
 */
package me.zhouzhuo810.accountbook.andserver.processor.generator;

import com.yanzhenjie.andserver.register.OnRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.zhouzhuo810.accountbook.data.api.controller.NoteControllerAdapter;

public final class AdapterRegister implements OnRegister {
    /**
     * Filter name to its adapters; filled once in the constructor and only read afterwards.
     */
    private Map<String, java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter>> mMap;

    public AdapterRegister() {
        mMap = new HashMap<>();
        java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter> adapters = new ArrayList<>();
        adapters.add(new NoteControllerAdapter());
        mMap.put("default", adapters);
    }

    @Override
    public void onRegister(android.content.Context context, java.lang.String filter, com.yanzhenjie.andserver.register.Register register) {
        // An unknown filter gives null here, so for filter "x" the result is an empty list plus
        // the one default adapter, and one adapter is registered.
        java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter> list = mMap.get(filter);
        // A copy, so the stored lists never grow.
        list = list == null ? new ArrayList<>() : new ArrayList<>(list);
        // Adapters registered under "default" apply to every filter, and once to "default" itself.
        java.util.List<com.yanzhenjie.andserver.framework.handler.HandlerAdapter> defaultList = mMap.get("default");
        if (defaultList != null && !defaultList.isEmpty() && !"default".equals(filter)) list.addAll(defaultList);
        // With the filter "default", only its own list is registered, so NoteControllerAdapter is
        // added exactly once.
        if (!list.isEmpty()) for (com.yanzhenjie.andserver.framework.handler.HandlerAdapter adapter : list) {
            register.addAdapter(adapter);
        }
    }
}
