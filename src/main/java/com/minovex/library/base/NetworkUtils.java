/*
 * Static helpers that read Android connectivity state: whether the active network is connected or
 * usable, whether Wi-Fi is connected, the device's IPv4 address as text, and a numeric
 * network-type code. The three boolean checks share one pattern: they check ACCESS_NETWORK_STATE
 * for the package held by AppContextHolder, not the passed context, and return false when it is
 * not granted or any call throws. getIpAddress chooses a source by network type, either unpacking
 * Wi-Fi's integer address through intToIp or scanning interfaces through getLocalIpv4Address.
 * getNetworkType does no permission check and lets exceptions propagate.
 */
package com.minovex.library.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.debug.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;

public class NetworkUtils {

    /***
     * 判断网络是否可用
     */
    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int permissionCheck = AppContextHolder.getContext().getPackageManager().checkPermission(
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    AppContextHolder.getContext().getPackageName());
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo netWrk = conn.getActiveNetworkInfo();
                return netWrk != null && netWrk.isConnected();
            }
        } catch (Exception e) {
            Logger.e("BaseManager", "get network state error");
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int permissionCheck = AppContextHolder.getContext().getPackageManager().checkPermission(
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    AppContextHolder.getContext().getPackageName());
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                NetworkInfo netWrk = conn.getActiveNetworkInfo();
                // Unlike isNetworkConnected, this also requires isAvailable(), so a network
                // reported as connected but unavailable yields false.
                return netWrk != null && netWrk.isConnected() && netWrk.isAvailable();
            }
        } catch (Exception e) {
            Logger.e("BaseManager", "get network state error");
        }
        return false;
    }


    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            int permissionCheck = AppContextHolder.getContext().getPackageManager().checkPermission(
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    AppContextHolder.getContext().getPackageName());
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                // getNetworkInfo returns null when the device has no Wi-Fi type; the exception
                // that follows is caught below and reported as false.
                return conn.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).isConnected();
            }
        } catch (Exception e) {
            Logger.e("BaseManager", "get wifi state error");
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    public static String getIpAddress() {

        // Stays empty when neither mobile nor Wi-Fi is connected or a lookup throws. Mobile is
        // checked first, so when both are up the interface scan wins, and that scan can return
        // null when it finds no IPv4 address.
        String ip = "";
        try {
            ConnectivityManager conn = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNet = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //移动流量
            boolean mobileNet = networkInfo != null && networkInfo.isConnected();
            if (mobileNet) {
                //获取移动流量ip地址
                ip = getLocalIpv4Address();
                Logger.d(ip);
            } else if (wifiNet.isConnected()) {
                //获取wifi的ip地址
                WifiManager wifiManager = (WifiManager) AppContextHolder.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // The int address is unpacked lowest byte first by intToIp.
                ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ip;
    }


    //将获取的int转为真正的ip地址
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }


    //读取手机移动流量ip地址
    private static String getLocalIpv4Address() {
        // Stays null unless an address is returned early, so null comes back when no interface has
        // a non-loopback IPv4 address or enumeration throws SocketException.
        String address = null;
        try {
            // Interfaces are taken in the order the system lists them and the first match wins; no
            // interface name is checked, so the address may come from any non-loopback interface,
            // not only the cellular one.
            for (Iterator interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); interfaces.hasNext(); ) {
                NetworkInterface element = (NetworkInterface) interfaces.next();
                Iterator addresses = Collections.list(element.getInetAddresses()).iterator();

                while (addresses.hasNext()) {
                    InetAddress ip = (InetAddress) addresses.next();
                    if (!ip.isLoopbackAddress()) {
                        String ipAddress = ip.getHostAddress();
                        if (IpAddressUtils.isIpv4(ipAddress)) {
                            return ipAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e("localip", e.toString());
        }

        return address;
    }


    /**
     * Returns 0 when there is no connectivity service or the active network is missing or
     * unavailable, 1 when Wi-Fi is connected or connecting, and otherwise a code from the
     * telephony type: 2, 3 or 4 for the groups listed below and 5 for any other type, including
     * unknown ones.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return 0;
        }
        NetworkInfo netWrk = conn.getActiveNetworkInfo();
        if (netWrk == null || !netWrk.isAvailable()) {
            return 0;
        }
        // Wi-Fi is checked before telephony, so a connected or connecting Wi-Fi returns 1 even
        // while mobile data is also active.
        NetworkInfo wifiNetWrk = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetWrk != null) {
            NetworkInfo.State state = wifiNetWrk.getState();
            if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                return 1;
            }
        }
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tel.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 2;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 5;

        }
    }

}
