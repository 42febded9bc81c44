package com.syrodex.sdk.vast.elements;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A VAST document: its first ad (an InLine ad or a Wrapper that points at another document).
 * The constructor parses the XML; text that is not a VAST document throws IllegalArgumentException.
 */
public class VAST implements Serializable {
    private final Ad ad;

    public VAST(String xml) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setExpandEntityReferences(false);
            // The input is trimmed because an XML declaration must be the very first characters.
            // Any parser setup or parse failure becomes IllegalArgumentException.
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
            root = document.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed VAST XML: " + e.getMessage(), e);
        }
        // The root tag must be exactly "VAST". The check is case-sensitive, and a prefixed name
        // such as "v:VAST" is rejected.
        if (!"VAST".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not a VAST document: <" + root.getTagName() + ">");
        }
        // Only the first Ad child is used; any later ones are ignored.
        Element adElement = child(root, "Ad");
        ad = adElement == null ? null : new Ad(adElement);
    }

    /** The document's ad, or null when it has none (a VAST "no ad" answer). */
    public Ad getAd() {
        return ad;
    }

    /**
     * Searches direct children only and returns the first match. A null parent or no match gives
     * null.
     */
    static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getTagName())) return (Element) n;
        }
        return null;
    }

    /**
     * Searches direct children only, in document order. The result is never null and is empty for
     * a null parent.
     */
    static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        if (parent == null) return list;
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(((Element) n).getTagName())) list.add((Element) n);
        }
        return list;
    }

    /** An element's text (CDATA included), trimmed; null for a missing or empty element. */
    static String text(Element element) {
        if (element == null) return null;
        // getTextContent joins the text of all descendants, so text inside nested elements is
        // included.
        String text = element.getTextContent();
        text = text == null ? null : text.trim();
        return text == null || text.isEmpty() ? null : text;
    }

    /**
     * Impression elements whose text is blank are skipped.
     */
    static List<Impression> impressions(Element parent) {
        List<Impression> list = new ArrayList<Impression>();
        for (Element e : children(parent, "Impression")) {
            String url = text(e);
            if (url != null) list.add(new Impression(url));
        }
        return list;
    }
}
