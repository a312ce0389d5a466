// Stand-in for the certificate provider app: its binder signs data with its own RSA key pair for each alias.
package certprovider;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belnono.ovpn3.api.ExternalCertificateProvider;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Keys are made in memory on first use of an alias and lost with the process, so signatures match
 * no installed certificate, unlike a real provider, which signs with the certificate's own key.
 */
public class SigningProvider extends ExternalCertificateProvider.Stub {
    public final Map<String, KeyPair> keyPairs = new HashMap<>();

    @SneakyThrows
    public synchronized KeyPair keyPair(String alias) {
        if (!keyPairs.containsKey(alias)) keyPairs.put(alias, KeyPairGenerator.getInstance("RSA").generateKeyPair());
        return keyPairs.get(alias);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1 && code != 4) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        String alias = data.readString();
        byte[] bytes = data.createByteArray();
        byte[] signature = code == 1 ? signData(alias, bytes) : signDataWithOptions(alias, bytes,
                data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
        reply.writeNoException();
        reply.writeByteArray(signature);
        return true;
    }

    @SneakyThrows
    @Override
    public byte[] signData(String alias, byte[] data) {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keyPair(alias).getPrivate());
        signer.update(data);
        return signer.sign();
    }

    @Override
    public byte[] signDataWithOptions(String alias, byte[] data, Bundle options) {
        return signData(alias, data);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
