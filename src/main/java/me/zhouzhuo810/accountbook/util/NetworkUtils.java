/*
 * Reads the device's Wi-Fi IPv4 address from WifiManager and turns it into an InetAddress,
 * returning null on every failure.
 */
package me.zhouzhuo810.accountbook.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import me.zhouzhuo810.magpiex.utils.AppUtil;

/**
 * 网络工具类
 */
public class NetworkUtils {

    /**
     * 本机在当前 WIFI 中的 IPv4 地址，未连接时返回 null
     */
    public static InetAddress getLocalIPAddress() {
        WifiManager wifiManager = (WifiManager) AppUtil.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        // 0 means no address is assigned, which is the not-connected case.
        if (ip == 0) {
            return null;
        }
        // WifiInfo packs the first octet into the low byte, so bytes are taken from low to high; a
        // low byte of 10 becomes the first octet.
        byte[] bytes = new byte[]{(byte) (ip & 0xff), (byte) (ip >> 8 & 0xff), (byte) (ip >> 16 & 0xff), (byte) (ip >> 24 & 0xff)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
