// Stand-in for the device's VPN interface: on the host VpnService.Builder#establish() finds no
// platform VPN and returns null, so this Robolectric shadow hands back a descriptor of a local
// temp file instead. Registered in src/test/resources/robolectric.properties (shadows=).
package vpnhost;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {

    private static volatile boolean sRefused;

    /**
     * A test's own call: while true, establish() returns null, as when the user's consent is
     * missing or revoked.
     */
    public static void setRefused(boolean refused) {
        sRefused = refused;
    }

    @Implementation
    protected ParcelFileDescriptor establish() {
        if (sRefused) {
            return null;
        }
        try {
            File tun = File.createTempFile("vpn-tun", null);
            tun.deleteOnExit();
            return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            return null;
        }
    }
}
