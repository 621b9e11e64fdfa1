/*
 * Encodes a TimeSpan by writing its startMs and then its endMs through an ObjectEncoderContext.
 * The two field descriptors are built once at class load. Each carries an unmodifiable options map
 * whose TimestampedEvent.class entry holds an IntegerTagEncoder, with tag 1 for start and 2 for
 * end.
 */
package unnamed;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class TimeRangeEncoder implements Encoder {

    /**
     * One shared instance is enough because the encoder holds no per-call state.
     */
    public static final TimeRangeEncoder INSTANCE = new TimeRangeEncoder();

    public static final FieldDescriptor START_MS_FIELD;

    public static final FieldDescriptor END_MS_FIELD;

    static {
        HashMap<Class<?>, Object> startOptions = new HashMap<>();
        startOptions.put(TimestampedEvent.class, new IntegerTagEncoder(1));
        Map start = Collections.unmodifiableMap(new HashMap(startOptions));
        START_MS_FIELD = new FieldDescriptor("startMs", start);

        HashMap<Class<?>, Object> endOptions = new HashMap<>();
        endOptions.put(TimestampedEvent.class, new IntegerTagEncoder(2));
        Map end = Collections.unmodifiableMap(new HashMap(endOptions));
        END_MS_FIELD = new FieldDescriptor("endMs", end);
    }

    @Override
    public final void encode(Object obj, Object writer) throws IOException {
        // These casts throw ClassCastException if obj is not a TimeSpan or writer is not an
        // ObjectEncoderContext.
        TimeSpan timeSpan = (TimeSpan) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) writer;
        objectEncoderContext.add(START_MS_FIELD, timeSpan.startMs);
        objectEncoderContext.add(END_MS_FIELD, timeSpan.endMs);
    }
}
