/*
 * Background copier used by StreamUtils.readWithTimeout to read a stream while the caller waits
 * with a deadline. The caller passes one-element arrays for the input, the output buffer, the
 * error slot and the done flag. The thread writes only into those shared slots, and the caller
 * inspects them once it stops waiting. run copies chunks until it is cancelled or the stream ends,
 * records any exception, and then marks itself done.
 */
package app.io;

import app.io.thread.CancellableThread;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class StreamReaderThread extends CancellableThread {
    /**
     * Element 0 of each array is shared with the creating thread, which reads the output, error
     * and done slots after this thread stops.
     */
    private final InputStream[] inputs;
    private final ByteArrayOutputStream[] outputs;
    private final IOException[] errors;
    private final boolean[] done;
    /**
     * Prefix placed before the message of non-IO exceptions when they are rewrapped as
     * IOException.
     */
    private static final String threadName;
    static {
        {
            // unmask the prefix with a repeating five-value XOR key
            char[] chars = "".toCharArray();
            int length = chars.length;
            char index = 0;
            while (length > index) {
                char[] buffer = chars;
                int pos = index;
                char ch = buffer[pos];
                int key;
                // The key cycles with the character position; for example, position 5 gives 5 % 5
                // = 0, so key 19.
                switch (index % 5) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 127;
                        break;
                    case 4:
                        key = 42;
                        break;
                    default:
                        key = 0;
                }
                buffer[pos] = (char) (ch ^ key);
                index++;
            }
            String decoded = new String(chars).intern();
            int count = length;
            threadName = decoded;
        }
    }

    //--- constructors
    StreamReaderThread(String name, InputStream[] inputs, ByteArrayOutputStream[] outputs, IOException[] ioError, boolean[] done) {
        super(name);
        this.inputs = inputs;
        this.outputs = outputs;
        this.errors = ioError;
        this.done = done;
    }

    //--- utilities
    public void run() {
        byte[] buf = new byte[128];
        int read = 0;
        try {
            // Stops on cancellation, on a negative available(), or after read has returned -1 at
            // the end of the stream.
            while (isCancelled() == false && inputs[0].available() >= 0 && read >= 0) {
                // A zero-length read writes nothing and loops again.
                if ((read = inputs[0].read(buf, 0, buf.length)) < 1) continue;
                outputs[0].write(buf, 0, read);
            }
        } catch (Exception ex) {
            if (ex instanceof IOException) {
                errors[0] = (IOException) ex;
            } else {
                // Non-IO exceptions are converted so the caller only ever has to rethrow an
                // IOException.
                errors[0] = new IOException(threadName + ex.getMessage());
            }
        }
        // Set after the catch, so it becomes true on a normal end, on an error and after
        // cancellation alike.
        done[0] = true;
    }
}
