/*
 * Static helpers that take a file name from the last path segment of a URL, check whether a path
 * names an existing file, and read a character stream into a list of lines.
 */
package com.cyrero.movebond.fota.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FileUtil {
    /**
     * Returns null for a null or empty URL; otherwise the text between the last slash and the
     * query, or a random UUID string when no name can be found.
     */
    public static String getFileNameByUrl(String url){
        String fileName = null;
        if(TextUtils.isEmpty(url)){
            return fileName;
        }

        // Example: for "a/b.bin?x=1", queryIndex is 7 and start is 1, so the name is substring(2,
        // 7) = "b.bin". With no slash, start is -1 and the name starts at index 0.
        int queryIndex = url.lastIndexOf('?');
        int start = url.lastIndexOf("/");
        // the last slash belongs to the query string, so no file name can be taken from the path
        if(queryIndex > 0 && start >= queryIndex){
            fileName = UUID.randomUUID().toString();
        }else{
            int end = queryIndex < 0 ? url.length() : queryIndex;
            fileName = url.substring(start + 1, end);
        }


        return fileName;
    }

    public static boolean isFileExists(String filepath){
        if(TextUtils.isEmpty(filepath)){
            return false;
        }

        File file = new File(filepath);
        return file.exists();

    }

    public static List<String> readLines(Reader input) throws IOException {
        BufferedReader reader = new BufferedReader(input);
        List<String> list = new ArrayList<String>();

            // Reads until readLine returns null at end of stream. Line terminators are dropped.
            // The Reader is wrapped but not closed here, so the caller keeps ownership of it.
            String line = reader.readLine();
            while (line != null) {
                list.add(line);
                line = reader.readLine();
            }
        return list;
    }
}
