package Site;

import Common.CNetwork;
import Common.CSource;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Js 
{
    public static void go(Request request, Response response)
    {
        String action = CNetwork.getAction(request.getPath());
        
        if (CSource.getAssetInputStream(action.toLowerCase()) != null)
        {
            CNetwork.sendFileStream(response, CSource.getAssetInputStream(action.toLowerCase()), "text/javascript", 200, true);
        }
        else
        {
            ErrorPage.go(404, request, response);
        }
    }
}
