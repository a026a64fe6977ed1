package com.cyrero.movebond.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the cache files as UTF-8 text, and keeps small values in a named preferences
 * file.
 */
public class FileManager {

    public FileManager() {
    }

    /**
     * Replaces the whole content of the file with fileContent.
     */
    public void writeToFile(File file, String fileContent) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(fileContent.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns "" when the file does not exist or cannot be read.
     */
    public String readFileContent(File file) {
        if (!file.exists()) {
            return "";
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                content.write(buffer, 0, count);
            }
            return content.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public boolean exists(File file) {
        return file.exists();
    }

    /**
     * Deletes the files directly inside directory. Sub-directories are deleted only when empty.
     */
    public void clearDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Stores value under key in the preferences file named preferenceFileName.
     */
    public void writeToPreferences(Context context, String preferenceFileName, String key,
                                   long value) {
        SharedPreferences preferences = new SettingSharedPreferences(context, preferenceFileName);
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Returns 0 when nothing is stored under key.
     */
    public long getFromPreferences(Context context, String preferenceFileName, String key) {
        SharedPreferences preferences = new SettingSharedPreferences(context, preferenceFileName);
        return preferences.getLong(key, 0);
    }
}
