/*
 * Client-side binder proxy for the advertising-ID service. Each call builds a request parcel with
 * the interface token, sends it under a fixed transaction code, reads the typed answer from the
 * reply and recycles the reply.
 */
package adid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdProxy extends BaseAdIdProxy implements AdIdService {
    public AdIdProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        // Code 1 returns the ID string. transactAndRead has already recycled the request and
        // rethrown any exception the remote side reported, so only the reply is left to recycle
        // here.
        Parcel reply = transactAndRead(1, createRequestParcel());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    @Override
    public final boolean setLimitAdTracking(boolean enabled) throws RemoteException {
        Parcel data = createRequestParcel();
        ParcelUtils.writeBoolean(data, enabled);
        Parcel reply = transactAndRead(2, data);
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        // Code 6 is the limit-tracking query, and 2 is the setter above; these codes must match
        // the service side exactly.
        Parcel reply = transactAndRead(6, createRequestParcel());
        boolean result = ParcelUtils.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
