/*
 * Binder interface in the form the aidl compiler generates from:
 *
 *   package com.cyrero.movebond.ble;
 *   import com.cyrero.movebond.ble.IServiceCallback;
 *   interface IService {
 *       void registerCmdCallback(IServiceCallback cb);
 *       void unregisterCmdCallback(IServiceCallback cb);
 *       int sendCommand(int order, in byte[] v);
 *   }
 */
package com.cyrero.movebond.ble;

/**
 * CoreService's binder. Processes other than the BLE one send commands through it by CMDEnum
 * ordinal and get the results back on the IServiceCallback they registered.
 */
public interface IService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.cyrero.movebond.ble.IService {
        /**
         * Every proxy call writes this string as its interface token, and every stub case checks
         * it with enforceInterface. Both ends must use the same string, or each call fails that
         * check.
         */
        private static final java.lang.String DESCRIPTOR = "com.cyrero.movebond.ble.IService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it when the binder lives in the caller's own process. Calls then go straight
            // to the object and skip the parcel round trip.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.cyrero.movebond.ble.IService interface, generating a
         * proxy if needed.
         */
        public static com.cyrero.movebond.ble.IService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface, not a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the stub itself only when obj was created in this
            // process. Otherwise it returns null, and a Proxy wrapping the remote binder is built.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.cyrero.movebond.ble.IService))) {
                return ((com.cyrero.movebond.ble.IService) iin);
            }
            return new com.cyrero.movebond.ble.IService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case reads, after the token, the arguments in the order the matching Proxy
            // method wrote them. Changing the order on one side without the other misreads the
            // parcel.
            switch (code) {
                // A client can ask which interface this binder implements, and the answer is the
                // descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCmdCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.cyrero.movebond.ble.IServiceCallback _arg0;
                    // The callback arrives as a binder. asInterface makes it a new Proxy when it
                    // comes from another process, so each call hands over a different object for
                    // the same callback. A null binder is passed on as a null callback.
                    _arg0 = com.cyrero.movebond.ble.IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCmdCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCmdCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    com.cyrero.movebond.ble.IServiceCallback _arg0;
                    _arg0 = com.cyrero.movebond.ble.IServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCmdCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    // A null array written by the proxy is read back as null, so sendCommand may
                    // receive v == null.
                    _arg1 = data.createByteArray();
                    int _result = this.sendCommand(_arg0, _arg1);
                    // writeNoException must precede the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not listed here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Runs in the client process. Each method packs its arguments into a parcel, blocks in
         * transact until the stub in the service process has run, and then unpacks the reply.
         */
        private static class Proxy implements com.cyrero.movebond.ble.IService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCmdCallback(com.cyrero.movebond.ble.IServiceCallback cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Flags 0 makes the call synchronous, so the calling thread waits for the
                    // other process to answer.
                    mRemote.transact(Stub.TRANSACTION_registerCmdCallback, _data, _reply, 0);
                    // readException rethrows on this side an exception the stub reported. A dead
                    // remote process shows up as a RemoteException from transact.
                    _reply.readException();
                } finally {
                    // Parcels from obtain come from a shared pool, so the finally block returns
                    // both of them even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCmdCallback(com.cyrero.movebond.ble.IServiceCallback cb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterCmdCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int sendCommand(int order, byte[] v) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(order);
                    _data.writeByteArray(v);
                    mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException, in the order the stub wrote it.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Proxy and stub
         * must use the same numbers, so reordering them breaks calls between processes built with
         * different tables.
         */
        static final int TRANSACTION_registerCmdCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCmdCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendCommand = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * When called through a Proxy, the implementation runs on a binder thread of the service's
     * process, not on its main thread.
     */
    public void registerCmdCallback(com.cyrero.movebond.ble.IServiceCallback cb) throws android.os.RemoteException;

    /**
     * A remote callback arrives as a new Proxy on each call. An implementation matching it against
     * a registered callback should therefore compare their asBinder() results rather than the
     * objects.
     */
    public void unregisterCmdCallback(com.cyrero.movebond.ble.IServiceCallback cb) throws android.os.RemoteException;

    /**
     * Sends the command whose CMDEnum ordinal is order, with value v. Returns the key the result
     * is reported under through IServiceCallback.onSendCallback.
     */
    public int sendCommand(int order, byte[] v) throws android.os.RemoteException;
}
