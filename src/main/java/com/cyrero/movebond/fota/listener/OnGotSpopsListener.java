package com.cyrero.movebond.fota.listener;

import com.cyrero.movebond.fota.misc.Spop;

import java.util.List;

/**
 * Receives the server policies found in a check reply, in reply order, before
 * ResponseParser.parseCheckResponse returns.
 */
public interface OnGotSpopsListener {
    void onGotSpops(List<Spop> spops);
}
