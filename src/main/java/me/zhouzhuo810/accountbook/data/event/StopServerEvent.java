/*
 * Marker type with no fields; an instance signals only through its class.
 */
package me.zhouzhuo810.accountbook.data.event;

public class StopServerEvent {
}
