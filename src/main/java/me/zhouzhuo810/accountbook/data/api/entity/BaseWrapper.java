/*
 * Read-only response envelope holding an int status code, a text message and a payload of type T,
 * with getters but no setters.
 */
package me.zhouzhuo810.accountbook.data.api.entity;

/**
 * 打赏服务的统一返回格式
 */
public class BaseWrapper<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
