/*
 * Tests StreamUtils: the byte order of bytesToLong, the range checks of copyOfRange, and that
 * readAll and readWithTimeout return a whole stream, give up on an endless one, and pass on a read
 * error unchanged. Source records which thread calls read, so a test can check that a negative
 * timeout reads on the calling thread and that, after a timeout, the reading thread has ended.
 * DATA holds 300 bytes, each its own index cast to byte, so the values wrap after 255.
 */
package app.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.jupiter.api.Test;

class StreamUtilsTest {
    private static final byte[] DATA = new byte[300];
    static {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) i;
        }
    }

    @Test
    void bytesToLongIsLittleEndian() {
        // Only the first eight of nine bytes count, and byte 0 is the lowest: 01 02 through 08
        // reads as 0x0807060504030201.
        assertEquals(0x0807060504030201L, StreamUtils.bytesToLong(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9}));
        // The byte must not sign-extend: 0xFF alone gives 255, not -1.
        assertEquals(0xFFL, StreamUtils.bytesToLong(new byte[] {(byte) 0xFF}));
        assertEquals(0L, StreamUtils.bytesToLong(null));
    }

    @Test
    void copyOfRangeChecksTheRange() {
        assertArrayEquals(new byte[] {1, 2, 3}, StreamUtils.copyOfRange(DATA, 1, 3));
        // The third argument is a length: 298 plus 3 runs past the 300-byte array.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> StreamUtils.copyOfRange(DATA, 298, 3));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> StreamUtils.copyOfRange(DATA, 1, -1));
    }

    @Test
    void readAllReadsPastItsBuffer() throws IOException {
        assertArrayEquals(DATA, StreamUtils.readAll(new ByteArrayInputStream(DATA)));
    }

    @Test
    void readWithTimeoutReadsAStreamThatEnds() throws IOException {
        assertArrayEquals(DATA, StreamUtils.readWithTimeout(new Source(false), 5000));
        Source source = new Source(false);
        // With a negative timeout the read happens on the calling thread itself.
        assertArrayEquals(DATA, StreamUtils.readWithTimeout(source, -1));
        assertSame(Thread.currentThread(), source.reader);
    }

    @Test
    void readWithTimeoutCancelsAStreamThatNeverEnds() throws InterruptedException {
        Source source = new Source(true);
        // Once the 50 timeout passes, the call throws IOException; the thread left reading must
        // then end within the 5000 ms join.
        assertThrows(IOException.class, () -> StreamUtils.readWithTimeout(source, 50));
        source.reader.join(5000);
        assertFalse(source.reader.isAlive());
    }

    @Test
    void readWithTimeoutPassesOnTheReadError() {
        final IOException error = new IOException();
        InputStream failing = new InputStream() {
            public int read() throws IOException {
                throw error;
            }
        };
        // The very exception thrown by read must reach the caller, not a wrapper.
        assertSame(error, assertThrows(IOException.class, () -> StreamUtils.readWithTimeout(failing, 5000)));
    }

    // DATA, or when endless a stream whose read never ends it; notes the thread that reads it
    private static class Source extends ByteArrayInputStream {
        private final boolean endless;
        /**
         * Volatile, so the test thread sees a value written by another reading thread.
         */
        volatile Thread reader;

        Source(boolean endless) {
            super(DATA);
            this.endless = endless;
        }

        public synchronized int read(byte[] b, int off, int len) {
            reader = Thread.currentThread();
            // When endless, read returns 0 forever and never -1, so the stream never signals its
            // end.
            return endless ? 0 : super.read(b, off, len);
        }
    }
}
