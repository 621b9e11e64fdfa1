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

    public LimitedInputStream(InputStream inputStream, long j) {
        this.wrapped = inputStream;
        this.remaining = j;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    @Override // java.io.InputStream
    public final int read(byte[] bArr, int i, int i2) throws IOException {
        if (i2 == 0) {
            return 0;
        }
        long j = this.remaining;
        if (j == 0) {
            return -1;
        }
        // The request is clamped to what is left. With remaining 3, a request for 10 reads at most
        // 3. The cast fits because j is below i2 here.
        if (i2 > j) {
            i2 = (int) j;
        }
        int read = this.wrapped.read(bArr, i, i2);
        if (read >= 0) {
            this.remaining -= read;
        }
        return read;
    }

    @Override // java.io.InputStream
    public final long skip(long j) throws IOException {
        // Skipping never goes past the limit.
        long min = Math.min(this.remaining, j);
        long skip = this.wrapped.skip(min);
        this.remaining -= skip;
        return skip;
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        long j = this.remaining;
        if (j > 0) {
            this.remaining = j - 1;
            return this.wrapped.read();
        }
        return -1;
    }
}
