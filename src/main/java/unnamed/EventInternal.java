/*
 * Value object for one event: transport name, optional integer code, payload, event and uptime
 * timestamps, and string metadata. equals and hashCode cover all six fields, so separately built
 * events with equal fields match. toBuilder copies everything into a mutable EventBuilder. The
 * metadata map passed to the constructor is stored by reference, not copied.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal {
    public final String transportName;
    public final Integer code;
    public final EncodedPayload encodedPayload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map autoMetadata;

    public EventInternal(String transportName, Integer code, EncodedPayload encodedPayload, long eventMillis, long uptimeMillis, HashMap autoMetadata) {
        this.transportName = transportName;
        this.code = code;
        this.encodedPayload = encodedPayload;
        this.eventMillis = eventMillis;
        this.uptimeMillis = uptimeMillis;
        this.autoMetadata = autoMetadata;
    }

    public final String getMetadata(String key) {
        String value = (String) this.autoMetadata.get(key);
        return value == null ? "" : value;
    }

    /**
     * A missing key gives 0. A value that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public final int getMetadataInt(String key) {
        String value = (String) this.autoMetadata.get(key);
        if (value == null) {
            return 0;
        }
        return Integer.valueOf(value).intValue();
    }

    /**
     * Requires a non-null transportName and encodedPayload. If either is null, AppLogger.fail is
     * called, and null is returned should that call return. Metadata goes into a new HashMap, so
     * changes made through the builder leave this event untouched.
     */
    public final EventBuilder toBuilder() {
        EventBuilder eventBuilder = new EventBuilder();
        String name = this.transportName;
        if (name != null) {
            eventBuilder.transportName = name;
            eventBuilder.code = this.code;
            EncodedPayload encodedPayload = this.encodedPayload;
            if (encodedPayload != null) {
                eventBuilder.encodedPayload = encodedPayload;
                eventBuilder.eventMillis = this.eventMillis;
                eventBuilder.uptimeMillis = this.uptimeMillis;
                eventBuilder.autoMetadata = new HashMap(this.autoMetadata);
                return eventBuilder;
            }
            AppLogger.fail("Null encodedPayload");
            return null;
        }
        AppLogger.fail("Null transportName");
        return null;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof EventInternal) {
            EventInternal other = (EventInternal) obj;
            // Only code is compared null-safely; transportName and encodedPayload are assumed
            // non-null here, as in hashCode.
            if (this.transportName.equals(other.transportName)) {
                Integer otherCode = other.code;
                Integer ownCode = this.code;
                return (ownCode == null ? otherCode == null : ownCode.equals(otherCode)) && this.encodedPayload.equals(other.encodedPayload) && this.eventMillis == other.eventMillis && this.uptimeMillis == other.uptimeMillis && this.autoMetadata.equals(other.autoMetadata);
            }
        }
        return false;
    }

    public final int hashCode() {
        // Each field's hash is XORed into the running value, which is then multiplied by 1000003;
        // the metadata hash is XORed last with no multiply. A long is folded by XORing its high
        // and low 32 bits, so eventMillis 2^32 + 1 folds to 0.
        int nameHash = (this.transportName.hashCode() ^ 1000003) * 1000003;
        Integer code = this.code;
        int codeHash = (nameHash ^ (code == null ? 0 : code.hashCode())) * 1000003;
        int payloadHash = this.encodedPayload.hashCode();
        long eventMillis = this.eventMillis;
        int combined = (((((codeHash ^ payloadHash) * 1000003) ^ ((int) (eventMillis ^ (eventMillis >>> 32)))) * 1000003) ^ ((int) (this.uptimeMillis ^ (this.uptimeMillis >>> 32)))) * 1000003;
        return this.autoMetadata.hashCode() ^ combined;
    }

    public final String toString() {
        return "EventInternal{transportName=" + this.transportName + ", code=" + this.code + ", encodedPayload=" + this.encodedPayload + ", eventMillis=" + this.eventMillis + ", uptimeMillis=" + this.uptimeMillis + ", autoMetadata=" + this.autoMetadata + "}";
    }
}
