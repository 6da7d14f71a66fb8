/*
 * Builds the start page as header, an optional SCAN button, start.html and footer, in that order,
 * and sends it with status 200.
 */
package Site;

import Bamboo.Config;

import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class DefaultPage 
{
    public static void go(Request request, Response response)
    {
        String data = CSource.getSiteSource(Config.HTML_HEADER);

        // The button is added only when the scan preference equals "true", ignoring case, and it
        // links to the search scan action.
        if (CPrefs.getStringPref(Config.PREF_SCANENABLED).equalsIgnoreCase("true"))
        {
            data += "<button name=\"scan\" type=\"button\" class=\"buttonLight\" onclick=\"window.location='/search/scan/';return false;\">SCAN</button>";
        }

        data += CSource.getSiteSource("start.html");
        
	data += CSource.getFooter();

	CNetwork.send(response, data, 200);
    }
}
