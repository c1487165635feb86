package unnamed;

import java.util.Base64;

/** Binary values kept as text, such as security descriptors and Mac file info. */
public class ByteUtil {

    /** The bytes of a Base64 text, or null when there is none or it is not Base64. */
    public static byte[] decode(String text) {
        if (text == null) return null;
        try {
            return Base64.getDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
