/*
 * Reads and writes small XML documents with regular expressions instead of a parser: findElement
 * locates the n-th element with a tag, and the parse and update methods build on it. The same
 * escaping is applied when values are written and undone when they are read. It also builds the
 * marked-flag file kept beside a photo, checks that file through the search-folder preference, and
 * builds and saves print orders.
 */
package Common;

import Bamboo.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CXml {
    //Finds the index-th <tag> element: group 1 holds its attributes, group 2 its inner XML
    private static Matcher findElement(String xml, String tag, int index) {
        if (xml == null) {
            return null;
        }
        String quoted = Pattern.quote(tag);
        // Group 1 must start with whitespace, so <marked> and <marked id="1"> both match but
        // <markedx> does not; the lazy inner group with DOTALL stops at the first closing tag,
        // across lines.
        Matcher m = Pattern.compile("<" + quoted + "(\\s[^>]*)?>(.*?)</" + quoted + ">", Pattern.DOTALL).matcher(xml);
        // Matches are counted from 0; asking for index 2 when only two elements exist gives null.
        for (int i = 0; m.find(); i++) {
            if (i == index) {
                return m;
            }
        }
        return null;
    }

    public static String parseXMLString(String xml, String tag, int index) {
        String node = parseXMLNode(xml, tag, index);
        if (node == null) {
            return null;
        }
        // &amp; is undone last, so text written as &amp;lt; comes back as &lt; rather than <.
        return node.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    public static String parseXMLNode(String xml, String tag, int index) {
        Matcher m = findElement(xml, tag, index);
        return m == null ? null : m.group(2);
    }

    public static String getXMLFieldAttribute(String xml, String tag, int index, String attribute) {
        Matcher m = findElement(xml, tag, index);
        if (m == null || m.group(1) == null) {
            return null;
        }
        // The attribute needs whitespace before its name and its value in single or double quotes;
        // the value is read up to the first quote of either kind.
        Matcher a = Pattern.compile("\\s" + Pattern.quote(attribute) + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(m.group(1));
        return a.find() ? a.group(1) : null;
    }

    //Null when there is no such element to update
    public static String updateXMLFile(String xml, String tag, int index, String value) {
        Matcher m = findElement(xml, tag, index);
        if (m == null) {
            return null;
        }
        // Only the inner text is replaced, escaped; the tags, attributes and everything around the
        // element stay exactly as they were.
        return xml.substring(0, m.start(2)) + escape(value) + xml.substring(m.end(2));
    }

    public static String generateMarkedXML(String marked) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<image>\n" + element("marked", marked) + "</image>\n";
    }

    //Reads the XML that Images.createMarkedFile keeps beside a photo of the search folder
    public static boolean fileMarked(String filepath) {
        // For day/AB_1.jpg this reads day/AB_1.xml under the search folder; a missing file means
        // not marked.
        String xmlPath = CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/" + CSource.getFileDirectory(filepath) + "/" + CSource.getBaseName(filepath) + ".xml";
        if (!new File(xmlPath).exists()) {
            return false;
        }
        // Only a marked element whose text is true, in any case, counts; the null that
        // parseXMLString gives for a missing element yields false.
        return "true".equalsIgnoreCase(parseXMLString(CFile.getFileContents(xmlPath), "marked", 0));
    }

    //An order may have no product found, or no text: only what there is gets written
    public static String generatePrintXML(TEPrint print) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<print>\n";
        xml += element("printid", print.printid);
        if (print.product != null) {
            xml += element("productid", print.product.productid);
            xml += element("name", print.product.name);
            xml += element("plucode", print.product.plucode);
            xml += element("productfolder", print.product.productfolder);
        }
        xml += element("quantity", String.valueOf(print.quantity));
        xml += element("imagepath", print.imagepath);
        xml += element("text", print.text);
        xml += element("textlayerzindex", print.textlayerzindex);
        return xml + "</print>\n";
    }

    public static void saveDataFile(String path, String content) {
        try {
            File file = new File(path);
            // Parent folders are created first, so an order can be written into a folder that does
            // not exist yet; write errors are logged, not thrown.
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            CLog.log("CXml.saveDataFile Error: " + ex.toString());
            CLog.logStackTrace(ex);
        }
    }

    private static String element(String tag, String value) {
        // A null value leaves the element out entirely, which is how generatePrintXML skips
        // missing fields.
        return value == null ? "" : "<" + tag + ">" + escape(value) + "</" + tag + ">\n";
    }

    public static String escape(String value) {
        // & is replaced first, so the ampersands of the entities added after it are not escaped a
        // second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
