package me.zhouzhuo810.accountbook.data.event;

/**
 * PackageName : me.zhouzhuo810.accountbook.data.event
 * Describe : 开始扫码
 */
public class StartScanEvent {
}
