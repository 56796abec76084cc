package me.zhouzhuo810.accountbook.data.event;

/**
 * PackageName : me.zhouzhuo810.accountbook.data.event
 * Describe : 导入数据
 */
public class ImportDataEvent {
}
