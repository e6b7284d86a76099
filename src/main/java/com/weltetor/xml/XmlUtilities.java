/*
 * Converts between DOM nodes and XML text using the JDK's default parser and transformer, with no
 * validation or namespace settings. nodeToString writes a node with no XML declaration, and
 * stringToNode parses text and returns its document element.
 */
package com.weltetor.xml;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XmlUtilities
{
    /**
     * Uses an identity transform, so the node and its subtree are written as they stand, with no
     * indenting added.
     */
    public static String nodeToString(Node node) throws Exception
    {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without this, the output would begin with an XML declaration, which would be wrong for
        // text meant to be embedded in other XML.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(node), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * Parses the text into a new document and returns its document element.
     */
    public static Node stringToNode(String xml) throws Exception
    {
        // Throws the parser's exception on malformed or empty text; the returned element keeps its
        // owner document.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }
}
