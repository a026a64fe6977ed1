package com.cyrero.movebond.fota.misc;

/**
 * One server policy ("spop") from a check reply: a type code and its payload. The payload format
 * for each type is described in ResponseParser. An empty payload means the policy carries no data.
 */
public class Spop {
    public int type;
    public String data;
}
