package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Turns any text, such as an Exchange user DN or a mail subject, into one path part that holds no
 * separator, and back. The UTF-8 bytes are kept when they are ASCII letters or digits, a space
 * becomes "+", and every other byte becomes "%" and two lower-case hex digits:
 * "/O=ACME/CN=A B" gives "%2fO%3dACME%2fCN%3dA+B".
 */
public class StringCodec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The escaped form of name. */
    public static String escapeName(String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        StringBuffer sb = new StringBuffer(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')) {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                sb.append('%').append(HEX[b >> 4]).append(HEX[b & 0xf]);
            }
        }
        return sb.toString();
    }

    /**
     * The bytes an escaped name stands for (callers make a String of them). "+" gives a space,
     * "%" with two hex digits (either case) gives that byte, anything else its own UTF-8 bytes.
     */
    public static byte[] unescapeBytes(String escaped) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(escaped.length());
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < escaped.length() && isHex(escaped.charAt(i + 1)) && isHex(escaped.charAt(i + 2))) {
                out.write(Integer.parseInt(escaped.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int cp = escaped.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return out.toByteArray();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
