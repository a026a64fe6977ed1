/*
 * Names the four watch models by integer code and resolves a code back to its constant through a
 * static map; lookup returns null for any code outside 0 to 3, such as 4.
 */
package com.cyrero.movebond.data.entity.tmp;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DeviceType {
    KID_WATCH(0), CONNECT_WATCH(1), WIFI_WATCH(2), MOVEBOND2(3);
    private Integer value;

    private DeviceType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return this.value;
    }

    private static final Map<Integer, DeviceType> lookup = new HashMap<>();

    static
    {
        for (DeviceType s : EnumSet.allOf(DeviceType.class))
            lookup.put(s.getValue(), s);
    }

    public static DeviceType lookup(Integer value) {
        return lookup.get(value);
    }
}
