/*
 * Value object pairing the fixed client type ANDROID_FIREBASE with one AndroidClientDetails.
 * Equality, hash and text form all derive from that type and those details.
 */
package unnamed;

import com.google.android.datatransport.cct.internal.ClientInfo;

public final class FirebaseClientInfo extends ClientDescriptor {
    public final AndroidClientDetails androidClientInfo;

    public FirebaseClientInfo(AndroidClientDetails androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two instances are equal when their details are equal, because the client type is the
        // same constant on both sides.
        if (obj != this) {
            if (obj instanceof ClientDescriptor) {
                if (ClientInfo.ClientType.ANDROID_FIREBASE.equals(ClientInfo.ClientType.ANDROID_FIREBASE)) {
                    if (this.androidClientInfo.equals(((FirebaseClientInfo) obj).androidClientInfo)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mixes the type hash and the details hash with the multiplier 1000003, so equal instances
        // hash alike; int overflow simply wraps.
        return (ClientInfo.ClientType.ANDROID_FIREBASE.hashCode() ^ 1000003) * 1000003 ^ this.androidClientInfo.hashCode();
    }

    @Override
    public final String toString() {
        return "ClientInfo{clientType=" + ClientInfo.ClientType.ANDROID_FIREBASE + ", androidClientInfo=" + this.androidClientInfo + "}";
    }
}
