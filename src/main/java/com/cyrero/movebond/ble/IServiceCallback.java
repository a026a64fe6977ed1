/*
 * Binder interface in the form the aidl compiler generates from:
 *
 *   package com.cyrero.movebond.ble;
 *   interface IServiceCallback {
 *       void onReceive(int order, int sid, in byte[] buf);
 *       void onSendCallback(int hashcode, int sid, int error);
 *   }
 */
package com.cyrero.movebond.ble;

/**
 * Callback a client of CoreService registers through IService. CoreService reports the result of
 * each command sent with IService.sendCommand through onSendCallback; onReceive carries a command
 * from the band by its CMDEnum ordinal.
 */
public interface IServiceCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.cyrero.movebond.ble.IServiceCallback {
        private static final java.lang.String DESCRIPTOR = "com.cyrero.movebond.ble.IServiceCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.cyrero.movebond.ble.IServiceCallback interface,
         * generating a proxy if needed.
         */
        public static com.cyrero.movebond.ble.IServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.cyrero.movebond.ble.IServiceCallback))) {
                return ((com.cyrero.movebond.ble.IServiceCallback) iin);
            }
            return new com.cyrero.movebond.ble.IServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onReceive: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    this.onReceive(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSendCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    this.onSendCallback(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.cyrero.movebond.ble.IServiceCallback {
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
            public void onReceive(int order, int sid, byte[] buf) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(order);
                    _data.writeInt(sid);
                    _data.writeByteArray(buf);
                    mRemote.transact(Stub.TRANSACTION_onReceive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSendCallback(int hashcode, int sid, int error) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(hashcode);
                    _data.writeInt(sid);
                    _data.writeInt(error);
                    mRemote.transact(Stub.TRANSACTION_onSendCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onReceive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onSendCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /**
     * A command received from the band: order is the CMDEnum ordinal, buf its value.
     */
    public void onReceive(int order, int sid, byte[] buf) throws android.os.RemoteException;

    /**
     * Result of a command sent with IService.sendCommand. error 0 is success, any other value a
     * BlueToothCommonListener error code.
     */
    public void onSendCallback(int hashcode, int sid, int error) throws android.os.RemoteException;
}
