/*
 * Defines a Binder interface through which a caller asks a remote process to sign data with a key
 * chosen by alias, plus the client-side Proxy that marshals those calls. Proxy wraps an IBinder,
 * and each method writes the interface token, the alias and the data into a request Parcel. It
 * sends the Parcel with transact under a fixed transaction code, rethrows any remote exception and
 * returns the reply's byte array. Both Parcels are obtained for each call and recycled in finally,
 * so they are released even when the call throws.
 */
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
        public static class Proxy implements ExternalCertificateProvider {
            public IBinder remote;
            public Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
            @Override
            public byte[] signData(String alias, byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(StringDecoder.decode("", ""));
                    request.writeString(alias);
                    request.writeByteArray(data);
                    // Transaction code 1 selects plain signing, and the remote side must dispatch
                    // on the same code; flag 0 makes the call synchronous, so it blocks until the
                    // reply is filled.
                    this.remote.transact(1, request, reply, 0);
                    // This must run before the result is read: it throws if the remote side wrote
                    // an exception header, and otherwise the next field in the reply is the byte
                    // array.
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
            @Override
            public byte[] signDataWithOptions(String alias, byte[] data, Bundle params) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(StringDecoder.decode("", ""));
                    request.writeString(alias);
                    request.writeByteArray(data);
                    // The nullable bundle is written with a leading presence int: 1 followed by
                    // the bundle, or 0 alone. The receiver reads that int to decide whether a
                    // bundle follows.
                    if (params != null) {
                        request.writeInt(1);
                        params.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // Transaction code 4 selects signing with options; it must match the code the
                    // remote side expects.
                    this.remote.transact(4, request, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
