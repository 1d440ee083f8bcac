/*
 * Converts bytes to and from Base64 text using a 64-symbol table with '=' padding. The static
 * initializer first sets the error message, then builds the alphabet and from it a 128-entry
 * reverse table. Both encode and decode rely on that table order. encode turns each 3-byte group
 * into four symbols and pads a short final group with '='. decode turns four symbols at a time
 * back into up to three bytes, and any exception raised while decoding reaches the caller as a
 * CodecException.
 */
package app.codec;

import java.io.ByteArrayOutputStream;

public class Base64 extends Codec {
    /**
     * Indexed by 6-bit value. It holds 66 entries: the 64 symbols, a NUL char at 64, and '=' at
     * 65, which decode treats as its padding marker.
     */
    private static char[] alphabet;
    /**
     * Maps a character code from 0 to 127 to its alphabet position, or to -1 for characters
     * outside the alphabet.
     */
    private static final byte[] decodeTable;
    /**
     * Text of the CodecException thrown when decode meets a character that is not in the alphabet.
     */
    private static final String errorMessage;
    static {
        {
            // unmask the message with a repeating five-value XOR key
            char[] chars = "".toCharArray();
            int length = chars.length;
            char index = 0;
            while (length > index) {
                char[] buffer = chars;
                int pos = index;
                char ch = buffer[pos];
                int key;
                // The key cycles with the character position; for example, position 7 gives 7 % 5
                // = 2, so key 16.
                switch (index % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 46;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 101;
                        break;
                    case 4:
                        key = 87;
                        break;
                    default:
                        key = 0;
                }
                buffer[pos] = (char) (ch ^ key);
                index++;
            }
            String decoded = new String(chars).intern();
            int count = length;
            errorMessage = decoded;
        }
        // The table must be allocated before initDecodeTable fills it, and initAlphabet must run
        // first because initDecodeTable reads alphabet.
        decodeTable = new byte[128];
        initAlphabet();
        initDecodeTable();
    }

    public static byte[] encode(byte[] bytes) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int i = 0;
        byte[] buf = new byte[3];
        byte[] enc = new byte[4];
        // Each pass consumes three input positions. When input runs out, i is pushed past the end
        // so the loop stops after the padded group.
        while (i < bytes.length) {
            int padding = 0;
            buf[0] = bytes[i++];
            if (i < bytes.length) {
                buf[1] = bytes[i++];
                if (i < bytes.length) {
                    buf[2] = bytes[i++];
                } else {
                    padding = 1;
                    buf[2] = 0;
                    i++;
                }
            } else {
                // One byte remains: two zero bytes are filled in and two '=' are emitted.
                padding = 2;
                buf[1] = 0;
                buf[2] = 0;
                i += 2;
            }
            // Splits 24 bits into four 6-bit values, and the masks drop sign-extended bits of
            // negative bytes. For example, "Man" (0x4D 0x61 0x6E) gives 19, 22, 5, 46, which is
            // "TWFu".
            enc[0] = (byte) (buf[0] >> 2 & 0x3F);
            enc[1] = (byte) ((buf[0] << 4 & 0x30) | (buf[1] >> 4 & 0xF));
            enc[2] = (byte) ((buf[1] << 2 & 0x3C) | (buf[2] >> 6 & 0x3));
            enc[3] = (byte) (buf[2] & 0x3F);
            // Padding replaces the trailing symbols, whose bits come only from the zero fill.
            // ByteArrayOutputStream.write keeps the low 8 bits of each char.
            for (int k = 0; k < 4 - padding; k++) {
                result.write(alphabet[enc[k]]);
            }
            for (int k = 0; k < padding; k++) {
                result.write('=');
            }
        }
        return result.toByteArray();
    }

    public static byte[] decode(byte[] bytes) throws CodecException {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            int i = 0;
            byte[] buf = new byte[3];
            byte[] dec = new byte[4];
            // Reads four symbols per pass, so input whose length is not a multiple of four runs
            // past the end. The resulting ArrayIndexOutOfBoundsException is wrapped below.
            while (i < bytes.length) {
                int padding = 0;
                // A byte is used directly as an index, so a byte of 128 or more is negative here
                // and throws. That exception also ends up wrapped.
                dec[0] = decodeTable[bytes[i++]];
                dec[1] = decodeTable[bytes[i++]];
                dec[2] = decodeTable[bytes[i++]];
                dec[3] = decodeTable[bytes[i++]];
                if (dec[0] == -1 || dec[1] == -1 || dec[2] == -1 || dec[3] == -1) {
                    throw new CodecException(errorMessage);
                }
                // Value 65 is the position of '=' in the alphabet. For example, "TQ==" has '=' in
                // the third slot, so only buf[0] = 19<<2 | 16>>4 = 77 ('M') is written.
                if (dec[2] == 65) {
                    padding = 2;
                } else if (dec[3] == 65) {
                    padding = 1;
                }
                // Reassembles three bytes from four 6-bit values, reversing the shifts used in
                // encode.
                buf[0] = (byte) ((dec[0] << 2 & 0xFC) | (dec[1] >> 4 & 0x3));
                buf[1] = (byte) ((dec[1] << 4 & 0xF0) | (dec[2] >> 2 & 0xF));
                buf[2] = (byte) ((dec[2] << 6 & 0xC0) | (dec[3] & 0x3F));
                result.write(buf[0]);
                if (padding < 2) result.write(buf[1]);
                if (padding < 1) result.write(buf[2]);
            }
            return result.toByteArray();
        } catch (Exception e) {
            throw new CodecException(e);
        }
    }

    //--- utilities
    protected static char[] createAlphabet() {
        // Returns a new array on each call, with each symbol placed at the 6-bit value it encodes.
        return new char[] {'A', 'B', 'C', 'D', 'E',
                           'F', 'G', 'H', 'I', 'J',
                           'K', 'L', 'M', 'N', 'O',
                           'P', 'Q', 'R', 'S', 'T',
                           'U', 'V', 'W', 'X', 'Y',
                           'Z', 'a', 'b', 'c', 'd',
                           'e', 'f', 'g', 'h', 'i',
                           'j', 'k', 'l', 'm', 'n',
                           'o', 'p', 'q', 'r', 's',
                           't', 'u', 'v', 'w', 'x',
                           'y', 'z', '0', '1', '2',
                           '3', '4', '5', '6', '7',
                           '8', '9', '+', '/', (char)0, '='};
    }

    private static void initAlphabet() {
        alphabet = createAlphabet();
    }

    /**
     * Every code first gets -1, then each alphabet character gets its position, so only those
     * characters decode to a value.
     */
    private static void initDecodeTable() {
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }

        for (int i = 0; i < alphabet.length; i++) {
            char c = alphabet[i];
            // All alphabet characters are below 128, so each one fits the table index range.
            decodeTable[c] = (byte) i;
        }
    }
}
