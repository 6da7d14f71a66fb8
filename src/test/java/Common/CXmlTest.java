/*
 * Exercises CXml's string-based helpers against a fixed document: taking the index-th occurrence
 * of an element's text, inner markup or attribute, replacing an element's value, and building a
 * print-order document from a TEPrint. The index counts from 0 over the whole document. Missing
 * elements, out-of-range indexes and null input give null instead of throwing.
 */
package Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CXmlTest {
    /**
     * Two layers: the first has an empty prompt and the second an escaped ampersand, so prompt
     * index 1 is the textbox one.
     */
    private static final String XML = "<landscape><width>1800</width>"
            + "<layer type=\"image\" zindex=\"1\"><prompt></prompt></layer>"
            + "<layer type=\"textbox\" zindex=\"2\"><prompt>Your &amp; text</prompt></layer></landscape>";

    @Test
    void findsTheIndexthElement() {
        assertEquals("1800", CXml.parseXMLString(XML, "width", 0));
        // parseXMLString turns &amp; back into &, while parseXMLNode on the next line returns the
        // inner markup still escaped.
        assertEquals("Your & text", CXml.parseXMLString(XML, "prompt", 1));
        assertEquals("<prompt>Your &amp; text</prompt>", CXml.parseXMLNode(XML, "layer", 1));
        // There are only two layers, so index 2 is out of range.
        assertNull(CXml.parseXMLNode(XML, "layer", 2));
        assertNull(CXml.parseXMLString(XML, "height", 0));
        assertNull(CXml.parseXMLString(null, "name", 0));
    }

    @Test
    void readsAnAttributeOfTheIndexthElement() {
        assertEquals("textbox", CXml.getXMLFieldAttribute(XML, "layer", 1, "type"));
        assertEquals("2", CXml.getXMLFieldAttribute(XML, "layer", 1, "zindex"));
        // The width element has no zindex attribute, so the result is null.
        assertNull(CXml.getXMLFieldAttribute(XML, "width", 0, "zindex"));
    }

    @Test
    void updatesAnElementOrAnswersNull() {
        String marked = CXml.updateXMLFile(CXml.generateMarkedXML("true"), "marked", 0, "false");
        assertEquals("false", CXml.parseXMLString(marked, "marked", 0));
        // When the element is absent, updateXMLFile gives null rather than the unchanged input.
        assertNull(CXml.updateXMLFile("<image></image>", "marked", 0, "true"));
    }

    @Test
    void printOrderHoldsWhatThereIs() {
        TEPrint print = new TEPrint();
        print.printid = "1A";
        print.quantity = 2;
        print.imagepath = "AB_1.jpg";
        // With no product and no text set, the optional productid and text elements are left out
        // entirely.
        String xml = CXml.generatePrintXML(print);
        assertEquals("2", CXml.parseXMLString(xml, "quantity", 0));
        assertFalse(xml.contains("<productid>") || xml.contains("<text>"));

        print.product = new TEProduct();
        print.product.productid = "P100";
        // The angle brackets are escaped when the document is written and restored when it is read
        // back.
        print.text = "<Happy>";
        xml = CXml.generatePrintXML(print);
        assertEquals("P100", CXml.parseXMLString(xml, "productid", 0));
        assertEquals("<Happy>", CXml.parseXMLString(xml, "text", 0));
        assertTrue(xml.contains("&lt;Happy&gt;"));
    }
}
