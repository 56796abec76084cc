/*
 * Routing table for the local web server. One BackupProvider is created here and shared as host by
 * both handlers. Each GET path is paired with its handler in a map that the MappingAdapter base
 * class reads through getMappingMap.
 */
package me.zhouzhuo810.accountbook.data.api.server;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RouteRegistry extends MappingAdapter {

    private BackupProvider host;
    private Map<Mapping, RequestHandler> mappingMap;

    public RouteRegistry() {
        // The single provider instance is passed to both handlers, which cast their host back to
        // BackupProvider.
        this.host = new BackupProvider();
        // LinkedHashMap keeps insertion order, so the backup route comes before the file route
        // when the map is iterated.
        this.mappingMap = new LinkedHashMap<>();

        Mapping mapping;
        Path path;
        Method method;
        Addition addition;
        RequestHandler requestHandler;

        {
            mapping = new Mapping();
            path = new Path();
            // This is the same path as AccountApi.getBackupInfo, so that client call reaches this
            // route.
            path.addRule("/AccountBook/v1/changeMac");
            mapping.setPath(path);

            method = new Method();
            method.addRule("GET");
            mapping.setMethod(method);

            addition = new Addition();
            requestHandler = new BackupHandler(host, mapping, addition, true);
            mappingMap.put(mapping, requestHandler);
        }
        {
            mapping = new Mapping();
            path = new Path();
            // FileHandler reads the {fileName} placeholder back as a path variable.
            path.addRule("/AccountBook/v1/files/{fileName}");
            mapping.setPath(path);

            method = new Method();
            method.addRule("GET");
            mapping.setMethod(method);

            addition = new Addition();
            requestHandler = new FileHandler(host, mapping, addition, true);
            mappingMap.put(mapping, requestHandler);
        }
    }

    @Override
    protected BackupProvider getHost() {
        return this.host;
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return this.mappingMap;
    }
}
