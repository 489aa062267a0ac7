package com.evvirel.update;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the update description (version.xml): each child element of the root, such as version,
 * name and url, becomes one entry keyed by its tag.
 */
public class VersionXmlParser {

    public HashMap<String, String> parse(InputStream inStream) throws Exception {
        HashMap<String, String> info = new HashMap<String, String>();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inStream).getDocumentElement();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                info.put(child.getNodeName(), child.getTextContent().trim());
            }
        }
        return info;
    }
}
