package me.zhouzhuo810.accountbook.data.event;

/**
 * PackageName : me.zhouzhuo810.accountbook.data.event
 * Describe : 开启服务
 */
public class StartServerEvent {
}
