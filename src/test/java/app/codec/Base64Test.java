/*
 * Checks that Base64 encodes and decodes the standard test vectors both ways, matches the JDK
 * encoder on all 256 byte values, and that decode throws CodecException on malformed input.
 */
package app.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class Base64Test {
    /**
     * Pairs of plain text and its encoding; when the length isn't a multiple of three, "=" pads
     * the last group, so one byte "f" gives "Zg==".
     */
    private static final String[][] VECTORS = {
        {"", ""}, {"f", "Zg=="}, {"fo", "Zm8="}, {"foo", "Zm9v"},
        {"foob", "Zm9vYg=="}, {"fooba", "Zm9vYmE="}, {"foobar", "Zm9vYmFy"}};

    @Test
    void encodesRfcVectorsAndEveryByteValue() {
        for (int i = 0; i < VECTORS.length; i++) {
            assertEquals(VECTORS[i][1], ascii(Base64.encode(bytes(VECTORS[i][0]))));
        }
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        // Bytes 0 to 255 reach every alphabet character; the JDK's default encoder, padded and
        // without line breaks, is the reference.
        assertArrayEquals(java.util.Base64.getEncoder().encode(all), Base64.encode(all));
    }

    @Test
    void decodesRfcVectors() throws CodecException {
        for (int i = 0; i < VECTORS.length; i++) {
            assertEquals(VECTORS[i][0], ascii(Base64.decode(bytes(VECTORS[i][1]))));
        }
    }

    @Test
    void refusesMalformedInput() {
        // Each case breaks one rule: a character outside the alphabet, a lone trailing character
        // that cannot complete a byte, and a byte above the ASCII range.
        assertThrows(CodecException.class, () -> Base64.decode(bytes("Zm9*")));
        assertThrows(CodecException.class, () -> Base64.decode(bytes("Zm9vY")));
        assertThrows(CodecException.class, () -> Base64.decode(new byte[] {'Z', 'm', '9', (byte) 0xC3}));
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static String ascii(byte[] data) {
        return new String(data, StandardCharsets.US_ASCII);
    }
}
