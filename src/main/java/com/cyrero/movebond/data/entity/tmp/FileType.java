/*
 * Maps lower-case type strings to file kinds and back. lookup needs an exact, case-sensitive
 * match, so lookup("image") gives IMAGE while lookup("Image") or any unlisted string gives null.
 */
package com.cyrero.movebond.data.entity.tmp;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FileType {
    TEXT("text"), VEDIO("vedio"), IMAGE("image"), VOICE("voice");
    private String name;

    private FileType(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.name;
    }

    private static final Map<String, FileType> lookup = new HashMap<>();

    static
    {
        for (FileType s : EnumSet.allOf(FileType.class))
            lookup.put(s.getValue(), s);
    }

    public static FileType lookup(String value) {
        return lookup.get(value);
    }
}
