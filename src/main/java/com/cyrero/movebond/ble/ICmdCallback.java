/*
 * Binder interface in the form the aidl compiler generates from:
 *
 *   package com.cyrero.movebond.ble;
 *   interface ICmdCallback {
 *       void unBindService();
 *       void onCurrentState(int state);
 *       void onStartBinding(String msg);
 *       void onScanDeviceFound(String devName, String devAdd, int rssi);
 *   }
 */
package com.cyrero.movebond.ble;

/**
 * Callback a client of BleCmdService registers through IBleCmdService: connection state changes,
 * the start of a binding, devices found by a scan, and the service asking its clients to unbind
 * before it stops.
 */
public interface ICmdCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.cyrero.movebond.ble.ICmdCallback {
        /**
         * Token the service's proxy writes and the client's stub checks; both sides must use the
         * same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.cyrero.movebond.ble.ICmdCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Allows asInterface to return this stub without a proxy when service and client share
            // a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.cyrero.movebond.ble.ICmdCallback interface,
         * generating a proxy if needed.
         */
        public static com.cyrero.movebond.ble.ICmdCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.cyrero.movebond.ble.ICmdCallback))) {
                return ((com.cyrero.movebond.ble.ICmdCallback) iin);
            }
            // The service side gets a new Proxy for the same client binder at every call, so
            // registered callbacks have to be told apart by asBinder.
            return new com.cyrero.movebond.ble.ICmdCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case runs in the client's process on a binder thread, so an implementation that
            // touches the UI has to post its work to the main thread.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_unBindService: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments and no result; the service's call returns only once the
                    // client's method has finished.
                    this.unBindService();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCurrentState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The state arrives as a plain int, with no check that it is one of the known
                    // STATE_ values.
                    _arg0 = data.readInt();
                    this.onCurrentState(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStartBinding: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Gives null when the service passed a null message.
                    _arg0 = data.readString();
                    this.onStartBinding(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScanDeviceFound: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Strings and the int are read in the order the proxy wrote them: name, then
                    // address, then signal strength; changing one side without the other mixes up
                    // the values.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onScanDeviceFound(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.cyrero.movebond.ble.ICmdCallback {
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
            public void unBindService() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 blocks the service's calling thread until the client's callback
                    // returns, so a slow callback delays the service; a client whose process has
                    // died raises a RemoteException here instead.
                    mRemote.transact(Stub.TRANSACTION_unBindService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCurrentState(int state) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onCurrentState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStartBinding(java.lang.String msg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, and the stub then reads null.
                    _data.writeString(msg);
                    mRemote.transact(Stub.TRANSACTION_onStartBinding, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onScanDeviceFound(java.lang.String devName, java.lang.String devAdd, int rssi) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(devName);
                    _data.writeString(devAdd);
                    // Signal strength is written last as an int, after both strings, matching the
                    // stub's reads.
                    _data.writeInt(rssi);
                    mRemote.transact(Stub.TRANSACTION_onScanDeviceFound, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes counted from FIRST_CALL_TRANSACTION in declaration order; the service's proxy and
         * the client's stub must use the same table.
         */
        static final int TRANSACTION_unBindService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCurrentState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onStartBinding = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onScanDeviceFound = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    /**
     * The service is about to stop; the client should unbind from it.
     */
    public void unBindService() throws android.os.RemoteException;

    /**
     * The service's current state, one of BleCmdServiceManager's STATE_ values.
     */
    public void onCurrentState(int state) throws android.os.RemoteException;

    /**
     * A binding has started with the device at address msg.
     */
    public void onStartBinding(java.lang.String msg) throws android.os.RemoteException;

    public void onScanDeviceFound(java.lang.String devName, java.lang.String devAdd, int rssi) throws android.os.RemoteException;
}
