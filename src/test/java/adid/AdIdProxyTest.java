/*
 * Drives AdIdProxy against a local Binder whose onTransact plays the remote service, checking
 * reads, the flag write and how a remote error is passed back.
 */
package adid;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdIdProxyTest {
    /**
     * limit is the fake service's stored flag and starts as true; once fail is set, every call is
     * answered with a SecurityException.
     */
    boolean limit = true;
    boolean fail;

    @Test
    public void readsIdAndLimitFlagAndSetsIt() throws Exception {
        AdIdService service = new AdIdProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The proxy must write the expected interface descriptor first, and every reply
                // begins with the exception header that the proxy has to read.
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                if (fail) {
                    reply.writeException(new SecurityException("denied"));
                    return true;
                }
                reply.writeNoException();
                // Code 1 answers with the id. Code 2 stores the int the proxy sent as the new flag
                // and echoes it back, and any other code answers with the current flag.
                if (code == 1) {
                    reply.writeString("ad-id");
                    return true;
                }
                if (code == 2) {
                    limit = data.readInt() != 0;
                }
                reply.writeInt(limit ? 1 : 0);
                return true;
            }
        });
        assertEquals("ad-id", service.getId());
        assertTrue(service.isLimitAdTrackingEnabled());
        // setLimitAdTracking returns the flag the service answers with, so false here is the
        // stored value after the write.
        assertFalse(service.setLimitAdTracking(false));
        assertFalse(limit);
        assertFalse(service.isLimitAdTrackingEnabled());
        assertTrue(service.setLimitAdTracking(true));
        assertTrue(limit);
        fail = true;
        // The exception written into the reply must come out of the proxy as the same type.
        assertThrows(SecurityException.class, service::getId);
    }
}
