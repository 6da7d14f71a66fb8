/*
 * Renders the error page for a status code and sends it with that same code, so the response
 * status matches the text shown.
 */
package Site;

import Bamboo.Config;

import Common.CNetwork;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class ErrorPage 
{
    public static void go(int code, Request request, Response response)
    {
        String data = CSource.getSiteSource(Config.HTML_HEADER);
        String errortext = "";
		// Only 404 and 500 have their own text; any other code, such as 403, gives "Error 403:
		// Unknown Error".
		switch (code)
		{
			case 404: errortext += "Error 404: Page Not Found";
				break;
			case 500: errortext += "Error 500: Internal Server Error";
				break;
			default: errortext += "Error " + code + ": Unknown Error";
				break;
		}

		// The text replaces each "@errortext" placeholder in error.html.
		data += SiteWorker.replaceContent("errortext", errortext, CSource.getSiteSource("error.html"));
	
		data += CSource.getFooter();
		
		CNetwork.send(response, data, code);
    }
}
