/*
 * Robolectric tests of the VPN side: VPNService's status text for each ConnectionStatus, VpnStatus
 * passing byte totals and their differences to listeners, and signatures made through the
 * ExternalCertificateProvider proxy verifying against the provider's public key.
 */
package vpn;

import android.os.Bundle;

import com.belnono.ovpn3.api.ExternalCertificateProvider;
import com.belnono.shawonfastnetudp.R;
import com.belnono.tunnel.service.VPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import certprovider.SigningProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VpnModeTest {
    @Test
    public void statusTextFollowsConnectionStatus() {
        VPNService service = Robolectric.buildService(VPNService.class).create().get();
        assertEquals(service.getString(R.string.connected), service.getStatusText(ConnectionStatus.CONNECTED));
        assertEquals(service.getString(R.string.disconnected), service.getStatusText(ConnectionStatus.DISCONNECTED));
        // AUTHENTICATING shares the connecting text, so more than one status maps to the same
        // string.
        assertEquals(service.getString(R.string.connecting), service.getStatusText(ConnectionStatus.AUTHENTICATING));
    }

    @Test
    public void byteCountsGoToListenersWithDifferences() {
        List<List<Long>> seen = new ArrayList<>();
        VpnStatus.StatusListener listener = (in, out, diffIn, diffOut) -> seen.add(Arrays.asList(in, out, diffIn, diffOut));
        VpnStatus.addListener(listener);
        VpnStatus.updateByteCount(100, 50);
        VpnStatus.updateByteCount(250, 80);
        // Only the second report is checked. Its differences, 250 − 100 = 150 and 80 − 50 = 30,
        // come from the first update, while the first report's differences depend on static counts
        // left by earlier calls.
        assertEquals(Arrays.asList(250L, 80L, 150L, 30L), seen.get(1));
        synchronized (VpnStatus.class) {
            // statusListeners is static and outlives the test, so the listener is removed. The
            // later update no longer reaches it, as the list size of 2 shows.
            VpnStatus.statusListeners.remove(listener);
        }
        VpnStatus.updateByteCount(300, 90);
        assertEquals(2, seen.size());
    }

    @Test
    public void proxySignaturesVerifyWithProviderKey() throws Exception {
        SigningProvider provider = new SigningProvider();
        // The Proxy sends each call through a Parcel into the provider's onTransact, rather than
        // calling the provider's methods directly.
        ExternalCertificateProvider proxy = new ExternalCertificateProvider.Stub.Proxy(provider);
        byte[] data = {1, 2, 3, 4};
        byte[][] signatures = {proxy.signData("client", data), proxy.signDataWithOptions("client", data, new Bundle())};
        for (byte[] signature : signatures) {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            // The provider keeps one RSA key pair per alias, so the public key for client matches
            // the private key that signed.
            verifier.initVerify(provider.keyPair("client").getPublic());
            verifier.update(data);
            assertTrue(verifier.verify(signature));
        }
    }
}
