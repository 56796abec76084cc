/*
 * Handles the file route by reading the {fileName} path variable, checking that it is present, and
 * asking the shared BackupProvider for that file. Errors from the provider, such as
 * NotFoundException for an absent file, are rethrown unchanged so the framework produces the
 * response.
 */
package me.zhouzhuo810.accountbook.data.api.server;

import android.content.Context;

import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.error.PathMissingException;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.RequestBody;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.util.StringUtils;

import java.util.Map;

public final class FileHandler extends MappingHandler {

    private Object host;

    public FileHandler(Object host, Mapping mapping, Addition addition, boolean isReturnJson) {
        super(host, mapping, addition, null);
        this.host = host;
    }

    @Override
    protected View onHandle(HttpRequest request, HttpResponse response) throws Throwable {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        HttpMethod method = request.getMethod();
        Object attribute = request.getAttribute("http.message.converter");
        MessageConverter messageConverter = attribute != null && attribute instanceof MessageConverter ? (MessageConverter) attribute : null;
        MultipartRequest multipartRequest = request instanceof MultipartRequest ? (MultipartRequest) request : null;
        RequestBody body = method.allowBody() ? (RequestBody) request.getBody() : null;
        // Path variables come from matching the request path against this handler's mapping.
        Map<String, String> pathVar = getPathVariable(path);
        // The key matches the placeholder in the rule "/AccountBook/v1/files/{fileName}". For
        // example, GET /AccountBook/v1/files/abc.zip gives "abc.zip".
        String strFileName = pathVar.get("fileName");
        // A missing or empty segment is rejected with PathMissingException before the provider is
        // touched.
        if (StringUtils.isEmpty(strFileName)) {
            throw new PathMissingException("fileName");
        }
        String fileName;
        try {
            // Any failure while converting the value is reported as ParamValidateException.
            fileName = String.valueOf(strFileName);
        } catch (Throwable throwable) {
            throw new ParamValidateException(throwable);
        }
        ResponseBody body1;
        try {
            BackupProvider provider = (BackupProvider) this.host;
            // getBackupFile strips any directory part from the name and throws NotFoundException
            // when the file does not exist.
            body1 = provider.getBackupFile(fileName);
        } catch (Throwable throwable) {
            throw throwable;
        }

        // The provider's FileBody becomes the view output.
        return new ObjectView(true, body1);
    }
}
