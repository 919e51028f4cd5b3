/*
 * Holds the binder and the interface descriptor for the advertising-ID proxy, and runs the raw
 * transaction cycle. createRequestParcel starts a parcel with the interface token, and
 * transactAndRead sends it and hands back the reply.
 */
package adid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseAdIdProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected BaseAdIdProxy(IBinder binder, String str) {
        this.binder = binder;
        descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    protected final Parcel createRequestParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes this a two-way call that blocks until the service replies.
            // readException rethrows an exception the remote side wrote into the reply. The
            // request is recycled in finally. The reply goes back to the caller to recycle, except
            // when a runtime exception escapes, in which case it is recycled before rethrowing.
            binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
