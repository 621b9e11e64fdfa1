/*
 * A zstd direct-buffer decompressing stream that pulls its input from another decompressing
 * stream: every refill is delegated to zstdStream, so that stream's output is this stream's
 * compressed source.
 */
package unnamed;

import com.github.luben.zstd.ZstdDirectBufferDecompressingStream;
import com.github.luben.zstd.ZstdDirectBufferDecompressingStreamNoFinalizer;

import java.nio.ByteBuffer;

public final class BufferedDecompressingStream extends ZstdDirectBufferDecompressingStreamNoFinalizer {

    public final ZstdDirectBufferDecompressingStream zstdStream;

    public BufferedDecompressingStream(ZstdDirectBufferDecompressingStream in, ByteBuffer buffer) {
        super(buffer);
        this.zstdStream = in;
    }

    @Override
    public ByteBuffer refill(ByteBuffer toRefill) {
        return zstdStream.refill(toRefill);
    }
}
