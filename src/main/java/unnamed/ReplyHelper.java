package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads what a reply of the backup server says (see ServerRequest).
 */
public class ReplyHelper {

    /** The elements of the reply read from in, which is closed. */
    static Vector read(InputStream in) throws IOException {
        try {
            return ReplyReader.parse(in);
        } finally {
            in.close();
        }
    }

    /** Throws an IOException with the message of the reply's first Error element, if any. */
    static void check(Vector reply) throws IOException {
        for (int i = 0; i < reply.size(); i++) {
            ReplyNode node = (ReplyNode) reply.get(i);
            if ("Error".equals(node.getTag())) throw new IOException(node.getAttribute("message"));
        }
    }
}
