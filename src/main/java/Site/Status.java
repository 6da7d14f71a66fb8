/*
 * Fills status.html with the client's IP address, the application version, the configured server
 * port and the server IP, then sends it between header and footer with status 200.
 */
package Site;

import Bamboo.Config;

import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Status 
{
	public static void go(Request request, Response response)
	{
		String data = CSource.getSiteSource(Config.HTML_HEADER);
		
		String status = CSource.getSiteSource("status.html");
		// Each replaceContent call swaps every matching placeholder, such as "@clientip".
		status = SiteWorker.replaceContent("clientip", request.getClientAddress().getAddress().getHostAddress(), status);		
		
        status = SiteWorker.replaceContent("appversion", Config.VERSION, status);
        status = SiteWorker.replaceContent("serverport", CPrefs.getStringPref(Config.PREF_PORT), status);
        status = SiteWorker.replaceContent("serverip", CNetwork.getIPAddress(), status);
		
		data += status;
		data += CSource.getFooter();
        
        CNetwork.send(response, data, 200);					
    }
}
