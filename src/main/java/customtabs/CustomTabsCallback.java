/*
 * Receives callbacks from a remote party over Binder: the stub unpacks each incoming transaction
 * by its code and calls the matching abstract method, which a subclass implements. Arguments are
 * read from the Parcel in the exact order the sender wrote them. Nullable objects use the
 * ParcelHelper encoding, where an int flag comes before the object. The stub registers itself
 * under the descriptor string, and it checks that token on every user transaction before reading
 * any argument.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

// Custom Tabs Callback interface file
public interface CustomTabsCallback extends IInterface {

    Bundle extraCallbackWithResult(String callbackName, Bundle args);

    void onActivityResized(int visibility, int height, Bundle extras);

    void extraCallback(String callbackName, Bundle args);

    void onNavigationEvent(int navigationEvent, Bundle extras);

    void onPostMessage(String message, Bundle extras);

    void onMessageChannelReady(Bundle extras);

    void onRelationshipValidationResult(int relation, Uri requestedOrigin, boolean result, Bundle extras);

    abstract class ParcelHelper {
        /**
         * Reads the presence flag that writeParcelable writes first: a nonzero flag means the
         * object's contents follow and the creator rebuilds it, while 0 yields null and reads
         * nothing more.
         */
        private static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Null is sent as a single 0 int, and an object as 1 followed by its contents, so the
         * reader can tell the two apart.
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

    // Custom Tabs Callback static implementation
    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {
        /**
         * Registering this object under the descriptor means a same-process queryLocalInterface
         * with that string returns it directly, with no marshalling.
         */
        public CustomTabsCallbackStub() {
            attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle result;
            // Only user codes in 1..0xffffff carry the interface token; reading it moves data past
            // the token, so the argument reads below start at the first argument.
            if (code >= 1 && code <= 0xffffff) {
                data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
            }
            switch (code) {
            // This is IBinder.INTERFACE_TRANSACTION, which lies outside the checked range; it is
            // answered with the descriptor itself.
            case 1598968902: {
                reply.writeString("android.support.customtabs.ICustomTabsCallback");
                return true;
            }
            // The read order must match the sender's write order: the int event first, then the
            // nullable Bundle.
            case 2: {
                int navEvent2 = data.readInt();
                Bundle bundle3 = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                onNavigationEvent(navEvent2, bundle3);
                return true;
            }
            case 3: {
                String callback3 = data.readString();
                Bundle args3 = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                extraCallback(callback3, args3);
                return true;
            }
            // Codes 4, 5 and 7 write a no-exception header into reply; the other codes leave reply
            // empty.
            case 4:
                Bundle bundle = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                onMessageChannelReady(bundle);
                reply.writeNoException();
                return true;

            case 5:
                String message = data.readString();
                result = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                onPostMessage(message, result);
                reply.writeNoException();
                return true;

            case 6:
                int relation = data.readInt();
                Uri uri = (Uri) ParcelHelper.readParcelable(data, Uri.CREATOR);
                // The boolean travels as an int, and any nonzero value means true.
                boolean x = (data.readInt() != 0);
                result = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                onRelationshipValidationResult(relation, uri, x, result);
                return true;

            case 7:
                // Java evaluates arguments left to right, so the string is read before the Bundle,
                // which matches the wire order.
                result = extraCallbackWithResult(data.readString(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                reply.writeNoException();
                // The result follows the exception header, using the same nullable encoding; flag
                // 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                ParcelHelper.writeParcelable(reply, result, 1);
                return true;

            case 8:
                // The two ints are read in parameter order, so the first one is visibility and the
                // second is height.
                onActivityResized(data.readInt(), data.readInt(), (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR));
                return true;
            }
            // Codes not handled above, and codes outside the checked range other than 1598968902,
            // fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
