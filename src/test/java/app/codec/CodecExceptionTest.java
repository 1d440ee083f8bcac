/*
 * Checks that CodecException prints its stack trace to a PrintStream and to a PrintWriter alike:
 * its own header first, followed by the cause's trace only when a cause was given. Each trace is
 * captured as a string, and its header lines, those not starting with a tab, are counted, so one
 * header means no cause was printed and two means exactly one.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.junit.jupiter.api.Test;

class CodecExceptionTest {
    @Test
    void printsCauseTraceAfterItsOwn() {
        Exception cause = new IllegalStateException();
        CodecException e = new CodecException(cause);
        String[] traces = {streamTrace(e), writerTrace(e)};
        for (int i = 0; i < traces.length; i++) {
            assertTrue(traces[i].startsWith(e.toString()));
            // Greater than zero, not zero or more: the cause must come after the exception's own
            // header, never at the start.
            assertTrue(traces[i].indexOf(cause.toString()) > 0);
            // The exception's own line plus the cause's line; frame lines start with a tab and are
            // not counted.
            assertEquals(2, headerLines(traces[i]));
        }
    }

    @Test
    void printsNoCauseWithoutOne() {
        CodecException e = new CodecException();
        assertEquals(1, headerLines(streamTrace(e)));
        assertEquals(1, headerLines(writerTrace(e)));
    }

    private static String streamTrace(Exception e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(out, true);
        e.printStackTrace(stream);
        return out.toString();
    }

    private static String writerTrace(Exception e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    // lines that start an exception's trace rather than list a frame
    private static int headerLines(String trace) {
        // \R matches any line break, so the split works for both \n and \r\n; an empty trace still
        // yields one line and counts as one header.
        String[] lines = trace.split("\\R");
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith("\t")) count++;
        }
        return count;
    }
}
