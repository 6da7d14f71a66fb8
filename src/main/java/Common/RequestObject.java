/*
 * Plain holder of a request's URL, its response text and two status codes.
 */
package Common;

public class RequestObject {
    public String url;
    public String response;
    public int statusCode;
    public int requestStatus;
}
