/*
 * Converts optional strings to primitives, falling back to zero or false. It formats epoch
 * milliseconds as date strings in the device's default time zone and locale, and writes bitmaps as
 * PNG files under an app directory on external storage. Each store method first gets a target File
 * from getOutputMediaFile or getDevicePortraitFile, then compresses the bitmap into it. Those two
 * methods create the directory on demand and return null only when it cannot be made. Every
 * SimpleDateFormat is built inside its own call, so no formatter state is shared between threads.
 */
package com.cyrero.movebond.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tool for data format change etc
 */
public class DataUti {

    /**
     * Public and not final, so any code can change this pattern; its current value has the same
     * layout convertUnitTimeToDate formats with.
     */
    public static String DATE_FORMATE = "yyyy-MM-dd";

    /**
     * Null or empty input yields 0; any other text goes to Integer.parseInt, so "abc", " 5" or a
     * value outside the int range throws NumberFormatException. The long, float and double methods
     * below follow the same rule.
     */
    public static int parseInt(String strValue) {
        return (null == strValue || 0 == strValue.length()) ? 0 : Integer.parseInt(strValue);
    }


    /**
     * Null or empty gives false; otherwise Boolean.parseBoolean returns true only for "true" in
     * any letter case, so "yes" or "1" give false.
     */
    public static boolean parseBoolean(String strValue) {
        return (null == strValue || 0 == strValue.length()) ? false : Boolean.parseBoolean(strValue);
    }

    public static long parseLong(String strValue) {
        return (null == strValue || 0 == strValue.length()) ? 0 : Long.parseLong(strValue);
    }

    public static float parseFloat(String strValue) {
        return (null == strValue || 0 == strValue.length()) ? (float) 0.0 : Float.parseFloat(strValue);
    }

    public static double parseDouble(String strValue) {
        return (null == strValue || 0 == strValue.length()) ? 0.0 : Double.parseDouble(strValue);
    }

    public static String parseString(String strValue) {
        return null == strValue ? "" : strValue;
    }


    /**
     * Parses the epoch start as wall-clock time in the default time zone, so the result is the
     * negated zone offset: eight hours ahead of UTC gives -28800000, UTC gives 0. A parse failure
     * is printed and also yields 0.
     */
    public static long getBaseTimeMillSecs() {
        long time = 0l;
        try {
            String begin = "1970-01-01 00:00:00";
            SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sDate.parse(begin);
            time = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;

    }

    /**
     * Formats in the default time zone, so with the zone set to UTC, 0 becomes "1970-01-01
     * 00:00:00"; the three methods below differ only in pattern.
     */
    public static String convertUnitTimeToDateWithTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String convertUnitTimeToDateWithTimeToMin(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String convertUnitTimeToDateWithTimezone(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    public static String convertUnitTimeToDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * Expects "yyyy-MM-dd" and returns the epoch milliseconds of local midnight on that day; null
     * or malformed input makes the parse throw, which is printed, and 0 is returned.
     */
    public static long getTodayBeginTime(String today) {
        long time = 0l;
        try {
            String dateTime = today + " 00:00:00";
            SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = sDate.parse(dateTime);
            time = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;

    }


    public static File getDevicePortraitFile(String URL) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.cyrero.movebond/Files");
        File file;
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                file = null;
            } else {
                // Create a media file name
                String mImageName = URL.replaceAll("[^\\w]", "") + ".png";
                file = new File(mediaStorageDir.getPath() + File.separator + mImageName);
            }
        } else {
            // Create a media file name
            String mImageName = URL.replaceAll("[^\\w]", "") + ".png";
            file = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        }

        return file;

    }

    /**
     * Same directory handling as getDevicePortraitFile, but the directory name comes from the
     * package name and the file name from the current minute, so two calls within one minute
     * return the same path and the later write replaces the earlier image.
     */
    public static File getOutputMediaFile(Context context) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/Files");

        File file;

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                file = null;
            } else {
                // Create a media file name
                String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm", Locale.getDefault()).format(new Date());
                String mImageName = "MI_" + timeStamp + ".png";
                file = new File(mediaStorageDir.getPath() + File.separator + mImageName);
            }
        } else {
            // Create a media file name
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm", Locale.getDefault()).format(new Date());
            String mImageName = "MI_" + timeStamp + ".png";
            file = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        }

        return file;
    }

    /**
     * Returns the written PNG's absolute path, or null when no file could be chosen, compress
     * reports failure or any exception is thrown; failures are only logged.
     */
    public static String storeImage(Bitmap image, Context context) {
        File pictureFile = DataUti.getOutputMediaFile(context);
        if (pictureFile == null) {
            Log.d("Store FileM",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            Log.v("Store FileM", pictureFile.getAbsolutePath());
            // PNG is lossless, so the quality of 100 has no effect; only the boolean result
            // decides between the path and null.
            boolean result = image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            if (result) {
                return pictureFile.getAbsolutePath();
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            Log.d("Store FileM", "FileM not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Store FileM", "Error accessing file: " + e.getMessage());
        } catch (Exception e) {
            Log.d("Store FileM", "Unknown Error: " + e.getMessage());
        }
        return null;


    }

    /**
     * Same steps as storeImage, but returns the File itself rather than its path.
     */
    public static File storeImageReturnFile(Bitmap image, Context context) {
        File pictureFile = DataUti.getOutputMediaFile(context);
        if (pictureFile == null) {
            Log.d("Store FileM",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            Log.v("Store FileM", pictureFile.getAbsolutePath());
            boolean result = image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            if (result) {
                return pictureFile;
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            Log.d("Store FileM", "FileM not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Store FileM", "Error accessing file: " + e.getMessage());
        } catch (Exception e) {
            Log.d("Store FileM", "Unknown Error: " + e.getMessage());
        }
        return null;


    }

    /**
     * Same steps as storeImage, with the name taken from the URL, so storing again for the same
     * URL overwrites the earlier portrait.
     */
    public static String storeDevicePortrait(Bitmap image, Context context, String URL) {
        File pictureFile = DataUti.getDevicePortraitFile(URL);
        if (pictureFile == null) {
            Log.d("Store FileM",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            Log.v("Store FileM", pictureFile.getAbsolutePath());
            boolean result = image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            if (result) {
                return pictureFile.getAbsolutePath();
            } else {
                return null;
            }

        } catch (FileNotFoundException e) {
            Log.d("Store FileM", "FileM not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("Store FileM", "Error accessing file: " + e.getMessage());
        } catch (Exception e) {
            Log.d("Store FileM", "Unknown Error: " + e.getMessage());
        }
        return null;

    }
}
