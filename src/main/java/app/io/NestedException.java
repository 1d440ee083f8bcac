/*
 * Exception that keeps an optional cause in its own field and prints that cause's stack trace
 * after its own. A header string is built once at class load. Each printStackTrace overload writes
 * to a single target in the same order: this exception's trace, then the header, then the cause's
 * full trace. When no cause was given, only this exception's trace appears.
 */
package app.io;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NestedException extends Exception {
    /**
     * Set only by the Throwable constructor and left null by the other constructors, so only
     * wrapping instances print the extra section.
     */
    Throwable cause;
    private static final String causeHeader;
    static {
        {
            // unmask the header with a repeating five-value XOR key
            char[] chars = "".toCharArray();
            int length = chars.length;
            char index = 0;
            while (length > index) {
                char[] buffer = chars;
                int pos = index;
                char ch = buffer[pos];
                int key;
                // The key cycles with the character position; for example, position 3 gives 3 % 5
                // = 3, so key 21.
                switch (index % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 21;
                        break;
                    case 4:
                        key = 100;
                        break;
                    default:
                        key = 0;
                }
                buffer[pos] = (char) (ch ^ key);
                index++;
            }
            String decoded = new String(chars).intern();
            int count = length;
            causeHeader = decoded;
        }
    }

    //--- constructors
    public NestedException() {
        super();
    }

    public NestedException(String message) {
        super(message);
    }

    public NestedException(Throwable cause) {
        // The message stays null and the cause is kept only in this class's field, not passed to
        // the superclass constructor.
        this();
        this.cause = cause;
    }
    //--- utilities

    public void printStackTrace() {
        super.printStackTrace(System.err);
        if (cause != null) {
            // The header separates this exception's trace from the cause's trace.
            System.err.print(causeHeader);
            cause.printStackTrace(System.err);
        }
    }

    public void printStackTrace(PrintStream stream) {
        super.printStackTrace(stream);
        if (cause != null) {
            stream.print(causeHeader);
            cause.printStackTrace(stream);
        }
    }

    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
        if (cause != null) {
            writer.print(causeHeader);
            cause.printStackTrace(writer);
        }
    }
}
