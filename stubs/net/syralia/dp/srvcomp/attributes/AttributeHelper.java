/* Stand-in for the host server's XML attribute helper. */
package net.syralia.dp.srvcomp.attributes;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AttributeHelper {

    /**
     * @return the trimmed text of the first element of that tag, null where there is none
     */
    public static String getText(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
