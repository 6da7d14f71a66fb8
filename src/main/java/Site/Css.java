/*
 * Serves a stylesheet from the bundled assets, looked up by the lowercased action in the request
 * path, as text/css with status 200, or sends the 404 error page when no asset matches.
 */
package Site;

import Common.CNetwork;
import Common.CSource;

import java.io.InputStream;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Css 
{
    public static void go(Request request, Response response)
    {
        String action = CNetwork.getAction(request.getPath());
        
        InputStream is = CSource.getAssetInputStream(action.toLowerCase());
        if (is != null)
        {
            CNetwork.sendFileStream(response, is, "text/css", 200, true);
        }
        else
        {
            ErrorPage.go(404, request, response);
        }
    }
}
