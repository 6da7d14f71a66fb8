/*
 * Handles API requests. A "print" action reads the print parameters from the request, builds a
 * TEPrint for the matching product and saves it through CProducts, then answers "OK". Any other
 * action is looked up as a bundled asset named by the lowercased action and served as JavaScript.
 * When no such asset exists, the api.html page with the footer is sent, still with status 200.
 */
package Site;

import Common.CLog;
import Common.CNetwork;
import Common.CProducts;
import Common.CSource;
import Common.TEPrint;
import Common.TEProduct;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Api 
{
    public static void go(Request request, Response response)
    {
        String action = CNetwork.getAction(request.getPath());
        if (action.equalsIgnoreCase("print"))
        {
            CLog.log("Got print request");
            
            // Stays "(none)" if decoding fails, but UTF-8 is always supported in Java, so the
            // catch is not expected to run.
            String filepath = "(none)";
            try
            {
                filepath = URLDecoder.decode(CNetwork.getVariable("filepath", request), "UTF-8");
            }
            catch (UnsupportedEncodingException ex)
            {
                CLog.logStackTrace(ex);
            }
            
            CLog.log("Print filepath: " + filepath);
            
            String productid = CNetwork.getVariable("productid", request);
            CLog.log("Print productid: " + productid);
            String quantity = CNetwork.getVariable("quantity", request);
            CLog.log("Print quantity: " + quantity);
            String textvalue = CNetwork.getVariable("textvalue", request);
            CLog.log("Print text value: " + textvalue);
            String textlayer = CNetwork.getVariable("textlayer", request);
            CLog.log("Print text layer: " + textlayer);
            
            TEProduct tp = CProducts.searchProductData(productid);
            
            TEPrint print = new TEPrint();
            print.product = tp;
            // Integer.parseInt throws NumberFormatException for a null or non-numeric quantity, so
            // in that case nothing is saved and no "OK" is sent.
            print.quantity = Integer.parseInt(quantity);
            print.imagepath = filepath;
            // A long plus a String concatenates, so the id is the digits of the millisecond count
            // followed by the generated code.
            print.printid = System.currentTimeMillis() + CNetwork.generateCode(8);
            print.text = textvalue;
            print.textlayerzindex = textlayer;
            
            CProducts.savePrintFile(print);
            
            CNetwork.sendData(response, "OK", "text/html", 200);
        }
        else
        {
            InputStream is = CSource.getAssetInputStream(action.toLowerCase());
            if (is != null)
            {
                CNetwork.sendFileStream(response, is, "text/javascript", 200, true);
            }
            else
            {
                String data = CSource.getSiteSource("api.html") + CSource.getFooter();
                CNetwork.sendData(response, data, "text/html", 200);
            }
        }
    }
}
