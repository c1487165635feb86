/*
 * Parses a server reply with the JDK's DOM parser and turns each direct child element of the root
 * Reply element into a ReplyNode with its tag and every attribute, in document order. A parse
 * failure and a root of any other name both surface as an IOException, so callers handle one
 * exception type. The stream is not closed here; ReplyHelper.read closes it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** Reads a server reply, "<Reply><F J="..."/>...</Reply>", into its elements. */
public class ReplyReader {

    /** The elements inside <Reply>, in order, as ReplyNodes. */
    public static Vector parse(InputStream in) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Unreadable server reply: " + e.getMessage());
        }
        if (!"Reply".equals(root.getTagName())) throw new IOException("Unexpected server reply: " + root.getTagName());
        Vector nodes = new Vector();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Whitespace and other text between elements are child nodes too, so only elements are
            // kept.
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            ReplyNode rn = new ReplyNode(n.getNodeName());
            NamedNodeMap attrs = n.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) rn.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
            nodes.add(rn);
        }
        return nodes;
    }
}
