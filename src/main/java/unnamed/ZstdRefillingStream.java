/*
 * Decompressing stream over a ByteBuffer whose refill is handed to another
 * ZstdBufferDecompressingStream, so that stream supplies the next compressed input when the
 * current buffer is used up.
 */
package unnamed;

import com.github.luben.zstd.ZstdBufferDecompressingStream;
import com.github.luben.zstd.ZstdBufferDecompressingStreamNoFinalizer;

import java.nio.ByteBuffer;

public final class ZstdRefillingStream extends ZstdBufferDecompressingStreamNoFinalizer {
        public final ZstdBufferDecompressingStream stream;

        @Override
        public final ByteBuffer refill(final ByteBuffer byteBuffer) {
            return this.stream.refill(byteBuffer);
        }

        public ZstdRefillingStream(final ZstdBufferDecompressingStream stream, final ByteBuffer byteBuffer) {
            super(byteBuffer);
            this.stream = stream;
        }
    }
