/*
 * Runnable tied to one BleCmdService. run() passes that service to
 * BleCmdService._lambda$disconnectAndClearGatt$8. The private constructor leaves lambdaFactory$ as
 * the only way to create one.
 */
package com.cyrero.movebond.ble;

final /* synthetic */ class BleCmdService$$Lambda$11 implements Runnable {
    private final BleCmdService arg$1;

    private BleCmdService$$Lambda$11(BleCmdService bleCmdService) {
        this.arg$1 = bleCmdService;
    }

    public static Runnable lambdaFactory$(BleCmdService arg$1) {
        return new BleCmdService$$Lambda$11(arg$1);
    }

    public void run() {
        BleCmdService._lambda$disconnectAndClearGatt$8(this.arg$1);
    }
}
