/*
 * Adapts a GET request on the files route to NoteController.getBackupFile. onHandle gets the path
 * variables from the request path using the mapping it was built with, and reads the "fileName"
 * value. A missing or empty value ends the request with PathMissingException before the controller
 * is reached. Otherwise the name goes to the host controller, and the returned file body is
 * wrapped in an ObjectView. Checking that the name stays inside the backup folder happens in the
 * controller, not here.
 */
package me.zhouzhuo810.accountbook.data.api.controller;

import android.text.TextUtils;

import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.error.PathMissingException;

import java.util.Map;

public final class NoteControllerGetBackupFileHandler extends com.yanzhenjie.andserver.framework.handler.MappingHandler {
    private Object mHost;

    public NoteControllerGetBackupFileHandler(Object host, com.yanzhenjie.andserver.framework.mapping.Mapping mapping, com.yanzhenjie.andserver.framework.mapping.Addition addition, com.yanzhenjie.andserver.framework.cross.CrossOrigin crossOrigin) {
        super(host, mapping, addition, crossOrigin);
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

        // Resolves {fileName} from the path against this handler's mapping rules. Example:
        // "/AccountBook/v1/files/a.zip" gives the map entry fileName=a.zip.
        Map<String, String> restVariables = getPathVariable(restPath);
        java.lang.String fileName;
        String fileNameParam = (String) restVariables.get("fileName");
        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty segment
        // both lead to PathMissingException.
        if (!TextUtils.isEmpty(fileNameParam)) {
            try {
                // Converting a non-null String to String cannot fail, but any failure in this step
                // would surface as a ParamValidateException rather than an unhandled error.
                fileName = String.valueOf(fileNameParam);
            } catch (Throwable throwable) {
                throw new ParamValidateException(throwable);
            }
        } else {
            throw new PathMissingException("fileName");
        }

        // The name is passed as it was extracted; getBackupFile rejects names that resolve outside
        // the backup folder and names with no matching file.
        com.yanzhenjie.andserver.http.ResponseBody body = ((NoteController) mHost).getBackupFile(fileName);
        return new com.yanzhenjie.andserver.framework.view.ObjectView(true, body);
    }
}
