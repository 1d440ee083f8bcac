/*
 * Reads standard input with a timeout, then prints it Base64-encoded, decoded back as UTF-8 text,
 * and its first eight or fewer bytes as a little-endian long.
 */
import app.codec.Base64;
import app.io.StreamUtils;

public class Example {
    public static void main(String[] args) throws Exception {
        byte[] input = StreamUtils.readWithTimeout(System.in, 5000);
        byte[] encoded = Base64.encode(input);
        System.out.println(new String(encoded, "US-ASCII"));
        System.out.println(new String(Base64.decode(encoded), "UTF-8"));
        System.out.println(StreamUtils.bytesToLong(StreamUtils.copyOfRange(input, 0, Math.min(8, input.length))));
    }
}
