/*
 * Answers connectivity questions and probes the network. The two checks ask ConnectivityManager
 * whether wifi, or either wifi or mobile, is connected. getLocalMacAddress reads the MAC address
 * through WifiManager; when none is reported, it turns wifi on, polls for the address, and turns
 * wifi off again only if it was the one that switched it on. ping runs the system ping binary and
 * parses a round-trip time from its output.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class NetworkUtil {

    public static final String TAG = "JRD/NetworkUtil";

    public static boolean checkNetworkConnection(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Mobile counts only when it is both available and connected. A null NetworkInfo, where
        // the device lacks that network type, counts as not connected.
        return (wifi != null && wifi.isConnected())
                || (mobile != null && mobile.isAvailable() && mobile.isConnected());
    }

    public static boolean checkNetworkConnectionWifiOnly(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (wifi != null && wifi.isConnected());
    }

    public static String getLocalMacAddress(Context context) {
        String mac = null;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.getConnectionInfo();
        mac = tryGetMAC(wifi);
        Log.i("maclog","get macAddress directly = "+ mac);
        if(mac == null) {
            // wifi must be on to read the MAC address; switch it on temporarily
            boolean isOkWifi = tryOpenMAC(wifi);
            // Makes up to 30 reads, sleeping 100 ms before each read except the first, so the
            // added wait is at most about 2.9 seconds.
            for(int i = 0; i < 30; i++) {
                Log.i("maclog","index = "+ i);
                if(i != 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                mac = tryGetMAC(wifi);
                if(null != mac)
                    break;
            }
            // isOkWifi is true only when tryOpenMAC enabled wifi itself, so wifi that was already
            // on or turning on is left running.
            if(isOkWifi) {
                tryCloseMAC(wifi);
            }
        }
        Log.i("maclog","getLocalMacAddress result = "+ mac);
        return mac;
    }
    private static boolean tryOpenMAC(WifiManager wifi){
        Log.i("maclog","---tryOpenMAC---");
        boolean isPreWifi = false;
        int state = wifi.getWifiState();
        // In the enabled or enabling states no request is made and the flag stays false, so the
        // caller will not switch wifi off afterwards.
        if (state != WifiManager.WIFI_STATE_ENABLED
                && state != WifiManager.WIFI_STATE_ENABLING) {
            wifi.setWifiEnabled(true);
            isPreWifi = true;
        }
        Log.i("maclog","---tryOpenMAC = ---"+  isPreWifi);
        return isPreWifi;
    }
    private static void tryCloseMAC(WifiManager wifi){
        wifi.setWifiEnabled(false);
    }
    private static String tryGetMAC(WifiManager wifi){
        WifiInfo info = wifi.getConnectionInfo();
        if(info != null && info.getMacAddress() != null)
            return info.getMacAddress();
        return null;
    }

    /**
     * Returns the time in milliseconds of the first reply found, with pingNum as the -c packet
     * count. It returns -1 when the command cannot start, exits non-zero, is interrupted while
     * waiting, or prints no "time=...ms" text.
     */
    public static float ping(int pingNum, String m_strForNetAddress){
        int status = -1;
        boolean ping_status = false;
        Process p = null;
        BufferedReader buf = null;
        String str ="";
        StringBuffer tv_PingInfo = new StringBuffer("");
        float time = -1;
        try {
            p = Runtime.getRuntime().exec("/system/bin/ping -c "+pingNum+" "+m_strForNetAddress);
        } catch (IOException ex) {
            LogUtil.v(TAG, ex.toString(), ex);
            return time;
        }
        try {
            // An interrupt leaves status at -1, which is treated as failure below.
            status = p.waitFor();
        } catch (InterruptedException ex) {
            LogUtil.v(TAG, ex.toString(), ex);
        }

        if(status == 0){
            ping_status = true;
        }else{
            ping_status = false;
        }
        if(ping_status){
            buf = new BufferedReader(new InputStreamReader(p.getInputStream()));

            try {
                while((str = buf.readLine()) != null){
                    str = str+"\r\n";
                    tv_PingInfo.append(str);
                }
            } catch (IOException ex) {
                LogUtil.v(TAG, ex.toString(), ex);
            }

            String v_str = tv_PingInfo.toString();
            final String k = "time=";
            int index1 = v_str.indexOf(k);
            int index2 = v_str.indexOf("ms", index1);
            // For output containing "icmp_seq=1 ttl=57 time=12.3 ms", the text between "time=" and
            // the next "ms" is "12.3 ", which parseFloat trims to 12.3. Only the first reply's
            // time is used.
            if(index1 > 0 && index2 > index1){
                String time_ = v_str.substring(k.length()+index1, index2);
                float f = Float.parseFloat(time_);
                time = f;
            }
            LogUtil.i(TAG, m_strForNetAddress+":\n"+v_str+" \ntime = "+time);
        }
        // buf is set only on success, while the process is destroyed on every path that reaches
        // here.
        if (buf != null) {
            try {
                buf.close();
            } catch (IOException ex) {
                LogUtil.v(TAG, ex.toString(), ex);
            }
        }
        p.destroy();
        return time;
    }
}
