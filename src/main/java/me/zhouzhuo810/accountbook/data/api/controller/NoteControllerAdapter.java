/*
 * Binds NoteController's two methods to HTTP routes for the server. The constructor creates one
 * controller and builds two mappings, each with a path rule set and a GET method rule. Each
 * mapping is paired with its generated handler, and every handler gets the same controller
 * instance. The parent MappingAdapter reads the host and the mapping table through the two
 * overridden getters, and AdapterRegister registers this adapter under "default".
 */
package me.zhouzhuo810.accountbook.data.api.controller;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NoteControllerAdapter extends com.yanzhenjie.andserver.framework.handler.MappingAdapter {
    private NoteController mHost;
    /**
     * A LinkedHashMap keeps the insertion order, so the changeMac route comes before the files
     * route when the map is iterated.
     */
    private Map<com.yanzhenjie.andserver.framework.mapping.Mapping, com.yanzhenjie.andserver.framework.handler.RequestHandler> mMappingMap;

    public NoteControllerAdapter() {
        mHost = new NoteController ();
        mMappingMap = new LinkedHashMap<>();

        com.yanzhenjie.andserver.framework.mapping.Mapping mapping = new com.yanzhenjie.andserver.framework.mapping.Mapping();
        com.yanzhenjie.andserver.framework.mapping.Path mappingPath = new com.yanzhenjie.andserver.framework.mapping.Path();
        // The path is listed both with and without the trailing slash, so both forms of the path
        // reach the handler.
        mappingPath.addRule("/AccountBook/v1/changeMac");
        mappingPath.addRule("/AccountBook/v1/changeMac/");
        mapping.setPath(mappingPath);
        com.yanzhenjie.andserver.framework.mapping.Method mappingMethod = new com.yanzhenjie.andserver.framework.mapping.Method();
        mappingMethod.addRule("GET");
        mapping.setMethod(mappingMethod);
        com.yanzhenjie.andserver.framework.mapping.Addition addition = new com.yanzhenjie.andserver.framework.mapping.Addition();
        // The final argument is the cross-origin setting, and it is null for this route.
        mMappingMap.put(mapping, new NoteControllerChangeMacHandler(mHost, mapping, addition, null));

        com.yanzhenjie.andserver.framework.mapping.Mapping fileMapping = new com.yanzhenjie.andserver.framework.mapping.Mapping();
        com.yanzhenjie.andserver.framework.mapping.Path fileMappingPath = new com.yanzhenjie.andserver.framework.mapping.Path();
        // The {fileName} segment is a path variable that the handler reads by that exact name, so
        // renaming it here means changing the handler too.
        fileMappingPath.addRule("/AccountBook/v1/files/{fileName}");
        fileMappingPath.addRule("/AccountBook/v1/files/{fileName}/");
        fileMapping.setPath(fileMappingPath);
        com.yanzhenjie.andserver.framework.mapping.Method fileMappingMethod = new com.yanzhenjie.andserver.framework.mapping.Method();
        fileMappingMethod.addRule("GET");
        fileMapping.setMethod(fileMappingMethod);
        com.yanzhenjie.andserver.framework.mapping.Addition fileAddition = new com.yanzhenjie.andserver.framework.mapping.Addition();
        mMappingMap.put(fileMapping, new NoteControllerGetBackupFileHandler(mHost, fileMapping, fileAddition, null));

    }

    @Override
    protected NoteController getHost() {
        // The same NoteController instance is held by both handlers.
        return mHost;
    }

    @Override
    protected Map<com.yanzhenjie.andserver.framework.mapping.Mapping, com.yanzhenjie.andserver.framework.handler.RequestHandler> getMappingMap() {
        return mMappingMap;
    }
}
