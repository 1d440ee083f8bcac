/*
 * Byte-array and stream helpers. They turn up to eight bytes into a little-endian long, copy a
 * checked range of an array, read a stream to its end, and do the same under a time limit. The
 * three messages are built at class load: index 0 is the timeout error, index 1 the reader thread
 * name, and index 2 the bounds error. readWithTimeout hands reading to a StreamReaderThread and
 * polls until that thread exits or the deadline passes. It then cancels the thread and throws on
 * timeout, rethrows any error the thread recorded, or returns the collected bytes.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    private static final String[] messages;
    static {
        {
            // unmask each message with a repeating five-value XOR key
            String[] values = new String[3];
            {
                char[] chars = "".toCharArray();
                int length = chars.length;
                char index = 0;
                while (length > index) {
                    char[] buffer = chars;
                    int pos = index;
                    char ch = buffer[pos];
                    int key;
                    // All three blocks use the same key cycle; for example, position 4 gives 4 % 5
                    // = 4, so key 122.
                    switch (index % 5) {
                        case 0:
                            key = 104;
                            break;
                        case 1:
                            key = 88;
                            break;
                        case 2:
                            key = 23;
                            break;
                        case 3:
                            key = 53;
                            break;
                        case 4:
                            key = 122;
                            break;
                        default:
                            key = 0;
                    }
                    buffer[pos] = (char) (ch ^ key);
                    index++;
                }
                String decoded = new String(chars).intern();
                int count = length;
                values[0] = decoded;
            }
            {
                char[] chars = "".toCharArray();
                int length = chars.length;
                char index = 0;
                while (length > index) {
                    char[] buffer = chars;
                    int pos = index;
                    char ch = buffer[pos];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 104;
                            break;
                        case 1:
                            key = 88;
                            break;
                        case 2:
                            key = 23;
                            break;
                        case 3:
                            key = 53;
                            break;
                        case 4:
                            key = 122;
                            break;
                        default:
                            key = 0;
                    }
                    buffer[pos] = (char) (ch ^ key);
                    index++;
                }
                String decoded = new String(chars).intern();
                int count = length;
                values[1] = decoded;
            }
            {
                char[] chars = "".toCharArray();
                int length = chars.length;
                char index = 0;
                while (length > index) {
                    char[] buffer = chars;
                    int pos = index;
                    char ch = buffer[pos];
                    int key;
                    switch (index % 5) {
                        case 0:
                            key = 104;
                            break;
                        case 1:
                            key = 88;
                            break;
                        case 2:
                            key = 23;
                            break;
                        case 3:
                            key = 53;
                            break;
                        case 4:
                            key = 122;
                            break;
                        default:
                            key = 0;
                    }
                    buffer[pos] = (char) (ch ^ key);
                    index++;
                }
                String decoded = new String(chars).intern();
                int count = length;
                values[2] = decoded;
            }
            // Index roles: 0 is the timeout error text, 1 the reader thread name, and 2 the
            // copyOfRange bounds message.
            messages = values;
        }
    }

    //--- utilities
    public static long bytesToLong(byte[] bytes) {
        // Little-endian: byte i lands in bits 8i to 8i+7. For example, {0x01, 0x02} gives 0x0201 =
        // 513.
        long result = 0L;

        // A null input is treated as empty and yields 0.
        if (bytes == null) bytes = new byte[0];

        int length = 8;
        // Only the first eight bytes count, since a long holds 64 bits.
        if (bytes.length < length) length = bytes.length;

        for (int i = 0; i < length; i++) {
            // The 0xff mask stops sign extension, so byte 0xFF adds 255 rather than -1.
            result += ((long) bytes[i] & 0xff) << (i * 8);
        }
        return result;
    }

    public static byte[] copyOfRange(byte[] src, int pos, int len) throws ArrayIndexOutOfBoundsException {
        // For example, with src of length 10, pos 8 and len 2 pass, while len 3 throws. A negative
        // pos passes this check and is left to System.arraycopy, which throws its own
        // IndexOutOfBoundsException.
        if ((pos + len) > src.length || len < 0) {
            throw new ArrayIndexOutOfBoundsException(messages[2]);
        }
        byte[] result = new byte[len];
        System.arraycopy(src, pos, result, 0, result.length);
        return result;
    }

    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buf = new byte[128];
        int read = 0;
        // Runs until read returns -1 or available() is negative; a zero-length read is retried, so
        // this blocks until the stream ends.
        while (input.available() >= 0 && read >= 0) {
            if ((read = input.read(buf, 0, buf.length)) < 1) continue;
            result.write(buf, 0, read);
        }
        return result.toByteArray();
    }

    //--- utilities
    public static byte[] readWithTimeout(InputStream input, long timeout) throws IOException {
        // A negative timeout means no limit, and the whole stream is read on the calling thread.
        if (timeout < 0) return readAll(input);

        // One-element holders let the reader thread publish its output, error and completion to
        // this thread.
        InputStream[] inputs = {input};
        ByteArrayOutputStream[] outputs = {new ByteArrayOutputStream()};
        boolean[] done = {false};
        IOException[] ioError = {null};
        StreamReaderThread reader = new StreamReaderThread(messages[1], inputs, outputs, ioError, done);

        reader.start();

        // For example, timeout 100 polls in 5 ms sleeps for about 100 ms, while timeout 2 sleeps
        // only 2 ms per poll. A timeout of 0 gives a deadline of now.
        long expiration = System.currentTimeMillis() + timeout;
        while (reader.isAlive() && System.currentTimeMillis() <= expiration) {
            try {
                Thread.sleep(Math.min(5, timeout));
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting, leaving the liveness check below
                // to decide the result.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // A thread still running, or one that never set done, counts as a timeout: it is cancelled
        // and the timeout message is thrown.
        if (reader.isAlive() || done[0] == false) {
            reader.cancel();
            throw new IOException(messages[0]);
        }
        // The thread finished but recorded an error, which is rethrown as the thread stored it.
        if (ioError[0] != null) throw ioError[0];
        return outputs[0].toByteArray();
    }
}
