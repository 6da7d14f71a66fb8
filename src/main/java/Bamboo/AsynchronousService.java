/*
 * Serves each HTTP request that the Simple framework passes in on a pool of worker threads rather
 * than on the calling thread. handle wraps the request and response in a Task, submits it, and
 * returns at once. The Task later reads the request path and asks CNetwork for the controller
 * name. It then hands the pair to the matching page handler, comparing names without regard to
 * case. Unknown names get a 404 page, and an exception from any handler other than the default
 * page is logged and answered with a 500 page.
 */
package Bamboo;

import Common.CLog;
import Common.CNetwork;

import Site.Api;
import Site.Css;
import Site.DefaultPage;
import Site.ErrorPage;
import Site.Images;
import Site.Js;
import Site.Search;
import Site.Status;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.simpleframework.http.Path;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;
import org.simpleframework.http.core.Container;

public class AsynchronousService implements Container 
{
    /**
     * One pool is shared by every request; being fixed, it runs at most size tasks at once while
     * further tasks wait in its queue.
     */
    private final Executor executor;
    
    public static class Task implements Runnable 
    {
        private final Response response;
        private final Request request;
        
        public Task(Request request, Response response) 
        {
                this.response = response;
                this.request = request;
        }
        
        public void run() 
        {
            Path uri = request.getPath();
            String controller = CNetwork.getController(uri);
            // The default page is matched before the try block, so an exception it throws is not
            // turned into a 500 page here.
            if (controller.equalsIgnoreCase("Default"))
            {
                DefaultPage.go(request, response);
            }
            else
            {
                try
                {
                    // if controller is of image type
                    if (controller.equalsIgnoreCase("images"))
                    {
                        Images.go(request, response);
                    }
                    else if (controller.equalsIgnoreCase("status"))
                    {
                        Status.go(request, response);
                    }
                    else if (controller.equalsIgnoreCase("search"))
                    {
                        Search.go (request, response);
                    }
                    else if (controller.equalsIgnoreCase("css"))
                    {
                        Css.go(request, response);  
                    }
                    else if (controller.equalsIgnoreCase("js"))
                    {
                        Js.go(request, response);
                    }
                    else if (controller.equalsIgnoreCase("api"))
                    {
                        Api.go(request, response);
                    }
                    else
                    {
                        // else return a 404 error
                        ErrorPage.go(404, request, response);
                    }
                }
                catch (Exception e)
                {
                    CLog.log("Async Service Error!");
                    CLog.logStackTrace(e);
                    ErrorPage.go(500, request, response);
                }
            }
        }
    }
    
    public AsynchronousService(int size) 
    {
         // Executors.newFixedThreadPool throws IllegalArgumentException when size is zero or
         // negative.
         executor = Executors.newFixedThreadPool(size);
    }
    
    public void handle(Request request, Response response) 
    {
     final Task task = new Task(request, response);
     executor.execute(task);
    }
};
