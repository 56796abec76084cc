/*
 * Adapts an incoming GET request to NoteController.changeMac. The framework calls onHandle once
 * the request matches this handler's mapping. The method reads the request path, method and
 * attributes, then calls changeMac on the host that the adapter supplied. It wraps the returned
 * JSON body in an ObjectView as the response. The route takes no parameters, so the request
 * content does not affect the result.
 */
package me.zhouzhuo810.accountbook.data.api.controller;

import java.util.Map;

public final class NoteControllerChangeMacHandler extends com.yanzhenjie.andserver.framework.handler.MappingHandler {
    private Object mHost;

    public NoteControllerChangeMacHandler(Object host, com.yanzhenjie.andserver.framework.mapping.Mapping mapping, com.yanzhenjie.andserver.framework.mapping.Addition addition, com.yanzhenjie.andserver.framework.cross.CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
        // A separate reference to the host is kept so that onHandle can cast it to NoteController;
        // the adapter always passes a NoteController here.
        this.mHost = host;
    }

    @Override
    protected com.yanzhenjie.andserver.framework.view.View onHandle(com.yanzhenjie.andserver.http.HttpRequest request, com.yanzhenjie.andserver.http.HttpResponse response) throws Throwable {
        android.content.Context context = (android.content.Context) request.getAttribute("android.context");
        java.lang.String restPath = request.getPath();
        com.yanzhenjie.andserver.http.HttpMethod restMethod = request.getMethod();
        Object converterAttribute = request.getAttribute("http.message.converter");
        if (converterAttribute != null && converterAttribute instanceof com.yanzhenjie.andserver.framework.MessageConverter) {
            com.yanzhenjie.andserver.framework.MessageConverter converter = (com.yanzhenjie.andserver.framework.MessageConverter) converterAttribute;
        }

        if (request instanceof com.yanzhenjie.andserver.http.multipart.MultipartRequest) {
            com.yanzhenjie.andserver.http.multipart.MultipartRequest multipartRequest = (com.yanzhenjie.andserver.http.multipart.MultipartRequest) request;
        }
        if (restMethod.allowBody()) {
            com.yanzhenjie.andserver.http.RequestBody body = request.getBody();
        }

        Map<String, String> restVariables = getPathVariable(restPath);

        // The cast depends on the adapter constructing this handler with a NoteController; any
        // other host would throw a ClassCastException on every request.
        com.yanzhenjie.andserver.http.ResponseBody body = ((NoteController) mHost).changeMac();
        return new com.yanzhenjie.andserver.framework.view.ObjectView(true, body);
    }
}
