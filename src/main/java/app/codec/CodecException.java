/*
 * Codec failure type whose constructors pass straight to NestedException, so a wrapped cause is
 * printed after its own stack trace.
 */
package app.codec;

import app.io.NestedException;

public class CodecException extends NestedException {
    //--- constructors
    public CodecException() {
        super();
    }

    public CodecException(String message) {
        super(message);
    }

    public CodecException(Throwable cause) {
        super(cause);
    }
}
