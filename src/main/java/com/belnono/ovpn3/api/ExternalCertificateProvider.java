package com.belnono.ovpn3.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import text.StringDecoder;

public interface ExternalCertificateProvider extends IInterface {
    public byte[] signData(String alias, byte[] data) throws RemoteException;

    public byte[] signDataWithOptions(String alias, byte[] data,
                                      Bundle options) throws RemoteException;

    public abstract static class Stub extends Binder implements ExternalCertificateProvider {
        public static final String DESCRIPTOR = StringDecoder.decode("", "");
        public static class Proxy2 implements ExternalCertificateProvider {
            public IBinder remote;
            public Proxy2(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
            @Override
            public byte[] signData(String alias, byte[] data) throws RemoteException {
                Parcel data2 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] parcelOut;
                try {
                    data2.writeInterfaceToken(StringDecoder.decode("", ""));
                    data2.writeString(alias);
                    data2.writeByteArray(data);
                    if (!this.remote.transact(1, data2, reply, 0)) {
                        String descriptor = Stub.DESCRIPTOR;
                    }
                    reply.readException();
                    parcelOut = reply.createByteArray();
                    return parcelOut;
                } finally {
                    reply.recycle();
                    data2.recycle();
                }
            }
            @Override
            public byte[] signDataWithOptions(String alias, byte[] data, Bundle params) throws RemoteException {
                Parcel data2 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] parcelOut;
                try {
                    data2.writeInterfaceToken(StringDecoder.decode("", ""));
                    data2.writeString(alias);
                    data2.writeByteArray(data);
                    if (params != null) {
                        data2.writeInt(1);
                        params.writeToParcel(data2, 0);
                    } else {
                        data2.writeInt(0);
                    }
                    if (!this.remote.transact(4, data2, reply, 0)) {
                        String descriptor = Stub.DESCRIPTOR;
                    }
                    reply.readException();
                    parcelOut = reply.createByteArray();
                    return parcelOut;
                } finally {
                    reply.recycle();
                    data2.recycle();
                }
            }
        }
    }
}
