/*
 * Gives the client side of a remote service. asInterface returns the local implementation when the
 * binder lives in the same process; otherwise it wraps the binder in a proxy. Each proxy method
 * packs a Parcel in the same order: the descriptor token, then the arguments. It then sends a
 * synchronous transaction under a fixed code, reads the exception header, and decodes an int as
 * the boolean result. ParcelWriter provides the nullable Parcelable encoding that
 * requestPostMessageChannel needs for its extras.
 */
package customtabs;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

// Custom Tabs Service interface file
public interface CustomTabsService extends IInterface {

    boolean newSession(CustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;

    boolean requestPostMessageChannel(CustomTabsCallback callback, Bundle extras) throws RemoteException;

    abstract class ParcelWriter {
        /**
         * An object is written as the int 1 followed by its contents, and null as a lone 0, so the
         * receiver can restore null.
         */
        private static void writeParcelable(Parcel parcel, Parcelable obj, int flags) {
            if (obj != null) {
                parcel.writeInt(1);
                obj.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }

    // Custom Tabs Service static implementation
    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {

        /**
         * A null binder gives null. A binder that registered a CustomTabsService under the
         * descriptor in this process is returned as is. Any other binder is wrapped in a new
         * proxy, and a new one is made on every call.
         */
        public static CustomTabsService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface("android.support.customtabs.ICustomTabsService");
            // The instanceof test rejects a local object of another type that was registered under
            // the same descriptor, so it falls through to a proxy.
            if (iInterface != null && iInterface instanceof CustomTabsService) {
                return (CustomTabsService) iInterface;
            }
            return new CustomTabsServiceProxy(obj);
        }

        private static class CustomTabsServiceProxy implements CustomTabsService {
            /**
             * Every transaction goes to this binder, and asBinder hands it back instead of the
             * proxy.
             */
            private IBinder remote;

            CustomTabsServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                boolean z = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token has to come first, because the receiving side checks it before it
                    // reads any argument.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // This writes the callback's binder, so the service can later call back into a
                    // CustomTabsCallback stub.
                    data.writeStrongInterface(callback);
                    // Flags 0 makes this a two-way call: the thread blocks until reply is filled,
                    // and transaction code 3 selects newSession on the remote side.
                    remote.transact(3, data, reply, 0);
                    // readException rethrows any exception the remote side recorded, and it must
                    // run before the result int is read.
                    reply.readException();
                    // The boolean comes back as an int: for example, 1 gives true and 0 leaves z
                    // false.
                    if (reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public boolean warmup(long flags) throws RemoteException {
                boolean z = false;
                Parcel data = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // The flags go over as a 64-bit long under transaction code 2.
                    data.writeLong(flags);
                    remote.transact(2, data, parcelReply, 0);
                    parcelReply.readException();
                    if (parcelReply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    parcelReply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean requestPostMessageChannel(CustomTabsCallback callback, Bundle extras) throws RemoteException {
                boolean z = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongInterface(callback);
                    // Null extras go over as a single 0 int; otherwise the int 1 is followed by
                    // the Bundle, written with flag 0.
                    ParcelWriter.writeParcelable(data, extras, 0);
                    // Transaction code 10 selects requestPostMessageChannel on the remote side.
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
