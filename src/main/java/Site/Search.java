/*
 * Builds the search results page from whatever CFile.searchFolder returns for the query, looking
 * in the search folder or only today's dated subfolder. Each result becomes a thumbnail with a
 * flag for marking it and a hidden fullscreen view. The page then gets an optional timeout script
 * and, when products are enabled, hidden text-layer fields for each product. go loads the products
 * preference and product list into two static fields before rendering, and getImageContent and
 * getPackages read those fields, so they must be set first. Each result draws one random id that
 * ties together its icon, fullscreen panel, flags and product controls.
 */
package Site;

import Bamboo.Config;

import Common.CFile;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CProducts;
import Common.CSource;
import Common.CXml;
import Common.TEPAR;
import Common.TEPLayer;
import Common.TEProduct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.swing.DefaultListModel;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Search 
{
    /**
     * Static, so shared by every request; it is refreshed in go on each non-scan request before
     * any markup is built.
     */
    private static boolean products = false;
    /**
     * Only reloaded when products are on, so with products off it keeps whatever an earlier
     * request loaded; nothing reads it then, because every reader first checks that products is
     * true.
     */
    private static DefaultListModel<TEProduct> productList;
    public static void go(Request request, Response response)
    {
        String action = CNetwork.getAction(request.getPath());

        // The query may be absent; it is trimmed only when present, and a null search is passed to
        // CFile.searchFolder as it is.
        String search = CNetwork.getQuery("search", request);
        if (search != null)
            search = search.trim();

        // The scan action returns early with the scan page, so the product fields are left
        // untouched.
        if (action.equalsIgnoreCase("scan"))
        {
            String data = CSource.getSiteSource(Config.HTML_HEADER);
            data += CSource.getSiteSource(Config.HTML_SCAN);

            CNetwork.sendScan(response, data, "text/html", 200);
            return;
        }
        products = CPrefs.getStringPref(Config.PREF_PRODUCTS).equalsIgnoreCase("true");
        if (products)
            productList = CProducts.getProducts();

        String data = CSource.getSiteSource(Config.HTML_HEADER);
        data += CSource.getSiteSource("working.html");
        String searchFolder = CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER);
        String sf = null;
        String searchbase = "";
        // With today-only search, the date folder is both appended to the folder searched and
        // prepended to each result. This means paths handed to imageBox include it, in the form
        // the /images endpoints join back onto the search folder.
        if (CPrefs.getStringPref(Config.PREF_SEARCHTODAY).equalsIgnoreCase("true"))
        {
            searchbase = CFile.currentDateFolder() + "/";
            sf = searchFolder + "/" + CFile.currentDateFolder() + "/";
        }
        else
        {
            sf = searchFolder + "/";
        }

        CLog.log("Searching for " + search + " in " + sf);

        DefaultListModel images = CFile.searchFolder(sf, search);

        if (images.size() > 0)
        {
            for (int i=0; i<images.size(); i++)
            {
                data += imageBox(searchbase + images.getElementAt(i));
            }
            data += CSource.getSiteSource("search.html");
        }
        else
        {
            data += CSource.getSiteSource("search-no-results.html");
        }

        data += CSource.getFooter();

        String timeout = CPrefs.getStringPref(Config.PREF_TIMEOUT);
        // A timeout is added only when the preference is not "0", not empty and not unset; for
        // example, "30" appends a script calling startTimeout(30) after the footer.
        if (!timeout.equalsIgnoreCase("0") && timeout.length() > 0 && !timeout.equalsIgnoreCase(Config.PREF_NOTSET))
        {
            data += setTimeout(timeout);
        }
        
        //hidden text layer fields for each product
        if (products && productList != null)
        {
            for (int i=0; i<productList.size(); i++)
            {
                TEProduct tp = productList.getElementAt(i);
                // Each product gets two hidden blocks keyed by its product id, one for landscape
                // layers and one for portrait layers.
                data += "<div style=\"display: none;\" id=\"landscapebaseproductdata" + tp.productid + "\">";
                data += getTeparLayers(tp.landscape);
                data += "</div>";

                data += "<div style=\"display: none;\" id=\"portraitbaseproductdata" + tp.productid + "\">";
                data += getTeparLayers(tp.portrait);
                data += "</div>";
            }
        }
        // The page is sent with status 200 even when nothing was found.
        CNetwork.send(response, data, 200);
    }
    
    /**
     * Wraps one result in an imgBox div, choosing video markup when the content type starts with
     * "video" and image markup otherwise. The random id is drawn once here and shared by every
     * element id for this entry.
     */
    private static String imageBox(String filepath)
    {
        int id = CFile.getRandomNumber();
        
        boolean marked = CXml.fileMarked(filepath);

        String s = "<div class=\"imgBox\">";
        
        String contentType = CSource.getContentType(filepath);
        if (contentType.startsWith("video"))
        {
            s += getVideoContent(filepath, id, contentType, marked);
        }
        else
        {
            s += getImageContent(filepath, id, contentType, marked);
        }
        s += "</div>"; //imgBox
        
        return s;
    }
    
    private static String getVideoContent(String filepath, int id, String contentType, boolean marked)
    {
        String s = "";
        try
        {
            //get icon
            s += "<video class=\"videoIcon\" onclick=\"";
            // The fullscreen-video preference picks either the showvideo or the showimage handler,
            // and either one is then followed by setVideo with the same id.
            if (CPrefs.getStringPref(Config.PREF_VIDEOFULLSCREEN).equalsIgnoreCase("true"))
                s += "showvideo";
            else
                s += "showimage";

            // The poster is the video's own path with ".jpg" appended, fetched through the image
            // endpoint, so it resolves in the same folder as the video.
            s += "(" + id + ");setVideo(" + id + ")\" poster=\"/images/image/" + URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + ".jpg?filename=" + URLEncoder.encode(filepath, "UTF-8") + ".jpg\">";
            s += "<source src=\"/images/video/" + URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + "?filename=";
            s += URLEncoder.encode(filepath, "UTF-8");
            s += "\" type=\"" + contentType + "\">";
            s += "</video>";

            //icon
            s += "<div class=\"imagedata\"><div class=\"flaglabel\" id=\"icon" + id + "\">";
            if (marked)
                s += "<img src=\"/images/flag-on.png\" class=\"flagimg\" onclick=\"unmarkImage(\'" + scriptArgument(filepath) + "\',\'" + id + "\')\">";
            else
                s += "<img src=\"/images/flag-off.png\" class=\"flagimg\" onclick=\"markImage(\'" + scriptArgument(filepath) + "\',\'" + id + "\')\">";

            s += "</div>";

            s += CXml.escape(CSource.getFilename(filepath));
            s += "</div></div>";
            s += "<div class=\"fullscreen\" id=\"" + id + "\">";
            // Closing pauses the video before hiding the panel.
            s += " <div class=\"fullscreenbutton\">\n" +
                    "     <button class=\"buttonSmallLight\" onclick=\"pausevid(" + id + ");hideimage(" + id + ");\">CLOSE</button>\n" +
                    " </div>";

            //fullscreen
            s += "<video class=\"fullscreenvideo\" id=\"video" + id + "\" controls poster=\"/images/image/" + URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + ".jpg?filename=" + URLEncoder.encode(filepath, "UTF-8") + ".jpg\">";
            s += "<source src=\"/images/video/" + URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + "?filename=";
            s += URLEncoder.encode(filepath, "UTF-8");
            s += "\" type=\"" + contentType + "\">";
            s += "</video>";
            
            //icon
            s += getMarked(filepath, id, marked);
        }
        catch (UnsupportedEncodingException ex)
        {
            CLog.logStackTrace(ex);
        }
        return s;
    }
    
    private static String getImageContent(String filepath, int id, String contentType, boolean marked)
    {
        String s = "";
        try
        {
            //get icon
            s += "<img class=\"imgIcon\" style=\"image-orientation: from-image\" src=\"/images/image/" + URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + "?filename=";
            s += URLEncoder.encode(filepath, "UTF-8");
            s += "\" onclick=\"showimage(" + id + ")\">";

            //icon data
            s += "<div class=\"imagedata\"><div class=\"flaglabel\" id=\"icon" + id + "\">";
            if (marked)
                s += "<img src=\"/images/flag-on.png\" class=\"flagimg\" onclick=\"unmarkImage(\'" + scriptArgument(filepath) + "\',\'" + id + "\')\">";
            else
                s += "<img src=\"/images/flag-off.png\" class=\"flagimg\" onclick=\"markImage(\'" + scriptArgument(filepath) + "\',\'" + id + "\')\">";

            s += "</div>";

            s += CXml.escape(CSource.getFilename(filepath));
            s += "</div></div>";

            //fullscreen
            if (products)
            {
                //full screen flag
                s += "<div class=\"fullscreen\" id=\"" + id + "\">";
                // With products enabled the fullscreen view is split: the image, close button and
                // flag go on the left, and the product panel from getPackages goes on the right. A
                // hidden div with id "filepath" plus the id, for example filepath42, holds the
                // URL-encoded path.
                s += "<div class=\"fullscreenleft\">";
                s += " <div class=\"fullscreenbutton\">\n" +
                        "     <button class=\"buttonSmallLight\" onclick=\"hideimage(" + id + ")\">CLOSE</button>\n" +
                        " </div>";

                s += "<img id=\"src" + id + "\" class=\"fullscreenimage\" src=\"/images/image/" + URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + "?filename=";
                s += URLEncoder.encode(filepath, "UTF-8");
                s += "\" onclick=\"hideimage(" + id + ")\">";

                s += getMarked(filepath, id, marked);

                s += "</div>"; //fullscreenleft

                //Show products
                s += getPackages(id);
                s += "<div style=\"display: none;\" id=\"filepath" + id + "\">" + URLEncoder.encode(filepath, "UTF-8") + "</div>";
                s += "</div>"; //fullscreen
            }
            else
            {
                //fullscreen
                s += "<div class=\"fullscreen\" id=\"" + id + "\">";
                s += " <div class=\"fullscreenbutton\">\n" +
                        "     <button class=\"buttonSmallLight\" onclick=\"hideimage(" + id + ")\">CLOSE</button>\n" +
                        " </div>";

                s += "<img class=\"fullscreenimage\" src=\"/images/image/" + URLEncoder.encode(CSource.getFilename(filepath), "UTF-8") + "?filename=";
                s += URLEncoder.encode(filepath, "UTF-8");
                s += "\" onclick=\"hideimage(" + id + ")\">";
                s += getMarked(filepath, id, marked);
                s += "</div>";
            }
        }
        catch (UnsupportedEncodingException ex)
        {
            CLog.logStackTrace(ex);
        }
        return s;
    }
    
    /**
     * Builds the flag and file name shown under a fullscreen view. Its label id is "full" plus the
     * id, distinct from the "icon" plus id label under the thumbnail, so both flags for one file
     * can be addressed separately.
     */
    private static String getMarked(String filepath, int id, boolean marked)
    {
        String s = "";
        s += "<div class=\"fullscreenimagedata\"><div class=\"flaglabel\" id=\"full" + id + "\">";
        if (marked)
            s += "<img src=\"/images/flag-on.png\" class=\"fullscreenflagimg\" onclick=\"unmarkImage(\'" + scriptArgument(filepath) + "\',\'" + id + "\')\">";
        else
            s += "<img src=\"/images/flag-off.png\" class=\"fullscreenflagimg\" onclick=\"markImage(\'" + scriptArgument(filepath) + "\',\'" + id + "\')\">";
        
        s += "</div>";
        
        s += CXml.escape(CSource.getFilename(filepath));
        s += "</div>";
        return s;
    }
    
    //A file path as a quoted script argument inside an onclick attribute
    private static String scriptArgument(String filepath)
    {
        // Backslashes are doubled before quotes are escaped, so the escapes just added are not
        // doubled again: O'Brien\a becomes O\'Brien\\a before CXml.escape.
        return CXml.escape(filepath.replace("\\", "\\\\").replace("'", "\\'"));
    }
    
    /**
     * Builds the right-hand product panel for one result: a button per product that opens that
     * product's tool box, then one hidden tool box per product with quantity controls starting at
     * 1 and Print and Cancel buttons. Element ids join the result id and product id with nothing
     * between, so id 42 and product 7 give producttools427 and quantity427. Any exception is
     * logged, and the markup built so far is returned.
     */
    private static String getPackages(int id)
    {
        String s = "";
        try
        {
            s += "<div class=\"fullscreenright\">";

            // A null or empty product list shows a plain message in place of the panel.
            if (productList != null && productList.size() > 0)
            {
                //Product buttons
                s += "<div class=\"packagesBox\" id=\"productsbox" + id + "\">";
                for (int i=0; i<productList.size(); i++)
                {
                    TEProduct tp = productList.getElementAt(i);
                    s += "<div class=\"productButton\" onclick=\"displayProductTools(\'" + id + "\',\'" + tp.productid + "\');\">";

                    s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode(tp.icon, "UTF-8") + "&folder=" + URLEncoder.encode(tp.productfolder, "UTF-8") + "\">";

                    s += "<div class=\"productName\">" + tp.name + "</div>";

                    s += "</div>";
                }
                s += "</div>";
                
                //Product tools
                for (int i=0; i<productList.size(); i++)
                {
                    TEProduct tp = productList.getElementAt(i);
                    s += "<div class=\"packagesBox\" style=\"display: none;\" id=\"producttools" + id + tp.productid + "\">";
                    s += "<div class=\"productToolTitle\">";
                    s += "<img class=\"productButtonIcon\" src=\"/images/product/?file=" + URLEncoder.encode(tp.icon, "UTF-8") + "&folder=" + URLEncoder.encode(tp.productfolder, "UTF-8") + "\">";
                    s += tp.name;
                    s += "</div>";
                    s += "<div id=\"productoptions" + id + tp.productid + "\"></div>";

                    s += "<div>";

                    s += "<div class=\"buttonRound\" onclick=\"decqty(\'quantity" + id + tp.productid + "\')\">-</div>";

                    s += "<div class=\"quantityBox\" id=\"quantity" + id + tp.productid + "\">1</div>";

                    s += "<div class=\"buttonRound\" onclick=\"incqty(\'quantity" + id + tp.productid + "\')\">+</div>";

                    s += "</div>";

                    s += "<div class=\"productToolButton\" onclick=\"printProduct(\'" + id + "\',\'" + tp.productid + "\')\">Print</div>";
                    s += "<div class=\"productToolButton\" onclick=\"closeProductTools(\'" + id + "\',\'" + tp.productid + "\')\">Cancel</div>";

                    s += "</div>";
                }
            }
            else
            {
                s += "There are no packages available";
            }
            s += "</div>";
        }
        catch (Exception e)
        {
            CLog.logStackTrace(e);
        }
        return s;
    }
      
    /**
     * The timeout value goes into the script unchanged, so it must already be valid script text,
     * such as a number.
     */
    private static String setTimeout(String timeout)
    {
        return "<script type=\"text/JavaScript\">" +
            "startTimeout(" + timeout + ");" +
            "</script>";
    }
    
    /**
     * Only layers whose type is "textbox", ignoring case, produce a prompt and a textarea named
     * "layer" plus the layer's zindex, such as layer2. Other layer types add nothing, so a product
     * side with no textbox layers yields an empty string.
     */
    private static String getTeparLayers(TEPAR tepar)
    {
        String data = "";
        for (int j=0; j<tepar.layer.size(); j++)
        {
            TEPLayer teplayer = tepar.layer.get(j);
            if (teplayer.type.equalsIgnoreCase("textbox"))
            {
                data += "<div class=\"productlayer\">";

                data += "<div class=\"layertitle\">" + teplayer.prompt + "</div>";
                data += "<textarea class=\"layertextarea\" name=\"layer" + teplayer.zindex + "\"></textarea>";

                data += "</div>";
            }
        }
        return data;
    }
}
