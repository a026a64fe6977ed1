/*
 * Static helpers used across the app. They read network addresses, show toasts, describe the
 * device and a language code, pick the most recent last-known location, remove list duplicates in
 * order, scale a picked image to a window and size a ListView to fit all its rows. None of them
 * keep state between calls.
 */
package com.cyrero.movebond.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

public class CommonUtil {
    private static ArrayList<String> mArrIdentity = null;
    private final static String TAG = "CommonUtil";

    /**
     * DhcpInfo holds the Wi-Fi IPv4 address as an int, and Formatter turns it into dotted form.
     */
    public static String getHostDeviceIp(Context ctx) {
        WifiManager wifi_service = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        return Formatter.formatIpAddress(dhcpInfo.ipAddress);
    }

    public static void openWebPage(Context context, String strWeb) {
        Uri uri = Uri.parse(strWeb);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    public static void showMessage(Context context, int resid) {
        Toast.makeText(context, context.getString(resid), Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns whole hours of the standard offset, ignoring daylight saving, and integer division
     * drops the minutes. For example, UTC+5:30 gives 5 and UTC-3:30 gives -3.
     */
    public static int getTimezone() {
        TimeZone tz = TimeZone.getDefault();
        int zone = tz.getRawOffset() / (60 * 60 * 1000);
        return zone;
    }

    public static String getIPAddress(boolean useIPv4) {
        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface netInterface : interfaces) {


                List<InetAddress> addrs = Collections.list(netInterface.getInetAddresses());

                for (InetAddress address : addrs) {

                    if (!address.isLoopbackAddress()) {

                        String sAddr = address.getHostAddress().toUpperCase();

                        // IPv6 text always contains a colon and dotted IPv4 never does.
                        boolean isIPv4 = sAddr.indexOf(":") < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {

                                // Drops the zone suffix, so "FE80::1%WLAN0" becomes "FE80::1".
                                int delim = sAddr.indexOf("%");
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } // for now eat exceptions

        return "0.0.0.0";

    }

    /**
     * Returns the hardware address of the named interface, or of the first one when the name is null.
     */
    public static String getMacAddress(String interfaceName) {
        try {

            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface netInterface : interfaces) {

                if (interfaceName != null) {
                    if (!netInterface.getName().equalsIgnoreCase(interfaceName))
                        continue;
                }

                byte[] mac = netInterface.getHardwareAddress();
                // The first interface that matches but has no hardware address ends the search
                // with "", even if later interfaces have one.
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++) {
                    // %02X prints a negative byte as its unsigned value, so bytes 0A and 1B build
                    // "0A:1B:" before the trailing colon is removed.
                    buf.append(String.format("%02X:", mac[idx]));
                }

                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }


                return buf.toString();
            }
        } catch (Exception e) {
        } // for now eat exceptions

        return "";
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive, so the maker's name is only left off when the model repeats
        // it exactly.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getDeviceSource() {
        return getDeviceName() + ",Android " + Build.VERSION.RELEASE + "," + getIPAddress(true);
    }

    public static String getLanguageDisplayName(String languageCode) {
        String displayName = "";
        if (languageCode != null && !languageCode.isEmpty()) {

            // languageCode can consists of language[, country]. Find language&country.
            Locale locale;
            // Only the first hyphen splits the code: "en-US" becomes language "en" and country
            // "US", while "zh-Hant-TW" puts "Hant-TW" in the country part.
            int nIndex = languageCode.indexOf('-');

            if (nIndex != -1) {
                locale = new Locale(languageCode.substring(0, nIndex), languageCode.substring(nIndex + 1));
            } else {
                locale = new Locale(languageCode);
            }

            // The name is given in the language itself rather than in the device's language.
            displayName = locale.getDisplayName(locale);

        }

        return displayName;
    }

    /**
     * Returns null when neither provider has a cached fix or when location permission is refused.
     */
    public static LatLng getAppHostDeviceLocation(Context context) {
        LatLng location = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location locationGPS = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationNet = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (locationGPS != null || locationNet != null) {
                if (locationGPS == null && locationNet != null) {
                    location = new LatLng(locationNet.getLatitude(), locationNet.getLongitude());
                } else if (locationNet == null && locationGPS != null) {
                    location = new LatLng(locationGPS.getLatitude(), locationGPS.getLongitude());
                } else {
                    long locationTimeDiff = locationGPS.getTime() - locationNet.getTime();
                    // A positive difference means the GPS fix is newer, so GPS wins. On a tie the
                    // network fix is used.
                    if (0 < locationTimeDiff) {
                        location = new LatLng(locationGPS.getLatitude(), locationGPS.getLongitude());
                    } else {
                        location = new LatLng(locationNet.getLatitude(), locationNet.getLongitude());
                    }
                }
            }
        } catch (SecurityException ex) {
            Log.e(TAG, "can not get the permission for lbs service.");
        }
        return location;
    }

	/**
	 * Keeps the first occurrence of each element in its original order, judged by equals and
	 * hashCode. The list must support clear and addAll, because it is changed in place.
	 */
	public static void removeDuplicateWithOrder(List list){
		Set set  =  new HashSet(); 
        List newList  =  new ArrayList();  
		for  (Iterator iter  =  list.iterator(); iter.hasNext(); ) {  
            Object element  =  iter.next();  
            if  (set.add(element)) 
                newList.add(element);  
        }  
        list.clear();   
        list.addAll(newList);         
	} 
	
	
    /**
     * Scales the image so that it covers the window while keeping its aspect ratio. For example, a
     * 1000x500 image (ratio 2) for a 1080x1920 window (ratio 0.5625) takes the else branch and
     * becomes 3840x1920. The method returns null on a missing image, any exception or
     * out-of-memory.
     */
    public static Bitmap getBitmapByViewSize(ContentResolver contentResolver, Uri uri, int windowWidth, int windowHeight) {
        try {
            Bitmap raw = MediaStore.Images.Media.getBitmap(contentResolver, uri);
            if (null == raw) {
                Log.e(TAG, "MediaStore return null raw by uri " + uri);
                return null;
            }

            float dstWidth = windowWidth;
            float dstHeight = windowHeight;
            float width = raw.getWidth(), height = raw.getHeight();
            float bitmap_ratio = width / height;
            float screen_ratio = (float) dstWidth / (float) dstHeight;
            float bitmapNewWidth = 0.0f;
            float bitmapNewHeight = 0.0f;
            if (screen_ratio > bitmap_ratio) {
                bitmapNewWidth = dstWidth;
                bitmapNewHeight = bitmapNewWidth / bitmap_ratio;
            } else {
                bitmapNewHeight = dstHeight;
                bitmapNewWidth = (bitmapNewHeight * bitmap_ratio);
            }

            Bitmap bitmap = Bitmap.createScaledBitmap(raw, (int) bitmapNewWidth, (int) bitmapNewHeight, true);
            // createScaledBitmap returns the source itself when the size is unchanged, and
            // recycling it then would also invalidate the result being returned.
            if (raw != bitmap) {
                raw.recycle();
            }
            return bitmap;
        } catch (Exception ex) {
            Log.e(TAG, "getBitmapByViewSize occur exception : " + ex);
            ex.printStackTrace();
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "getBitmapByViewSize occur OOM : " + error);
            error.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the list's height to the sum of every row's measured height plus one divider between
     * each pair of rows. For example, three 100 px rows with 2 px dividers give 304.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Passing null as the convert view makes the adapter build a new view for every row.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) uses UNSPECIFIED for both sides, so each row reports its natural
            // height without the list's width limiting it.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
