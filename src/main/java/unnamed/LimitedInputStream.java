package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads at most remaining bytes from the wrapped stream. close does nothing, so the wrapped stream
 * stays open.
 */
public final class LimitedInputStream extends InputStream {
    public final InputStream wrapped;
    public long remaining;

    public LimitedInputStream(InputStream wrapped, long limit) {
        this.wrapped = wrapped;
        this.remaining = limit;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    @Override // java.io.InputStream
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        long left = this.remaining;
        if (left == 0) {
            return -1;
        }
        // The request is clamped to what is left. With remaining 3, a request for 10 reads at most
        // 3. The cast fits because left is below length here.
        if (length > left) {
            length = (int) left;
        }
        int read = this.wrapped.read(buffer, offset, length);
        if (read >= 0) {
            this.remaining -= read;
        }
        return read;
    }

    @Override // java.io.InputStream
    public final long skip(long count) throws IOException {
        // Skipping never goes past the limit.
        long min = Math.min(this.remaining, count);
        long skipped = this.wrapped.skip(min);
        this.remaining -= skipped;
        return skipped;
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        long left = this.remaining;
        if (left > 0) {
            this.remaining = left - 1;
            return this.wrapped.read();
        }
        return -1;
    }
}
