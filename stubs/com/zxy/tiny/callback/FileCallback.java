// Stand-in for Tiny (com.zxy.tiny): the result of compressing one picture into a file.
package com.zxy.tiny.callback;

public interface FileCallback {

    void callback(boolean isSuccess, String outfile, Throwable t);
}
