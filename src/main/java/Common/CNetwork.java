/*
 * HTTP helpers for a server built on the Simple framework, plus an outgoing GET client and small
 * utilities. Replies go out through sendData, sendScan or sendFileStream; each sets the code, a
 * Server header with Config.VERSION, Date and Last-Modified, writes the body and closes the
 * stream. The overloads of sendFileStream all funnel into the seven-argument form, which alone
 * handles Range requests; image overloads first encode to JPEG. Path and query helpers pick
 * segments and parameters out of incoming requests.
 */
package Common;

import Bamboo.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Random;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.simpleframework.http.Path;
import org.simpleframework.http.Query;
import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class CNetwork {

    /**
     * Sends data as an HTML page with the given status code.
     */
    public static void send(Response response, String data, int code) {
        sendData(response, data, "text/html", code);
    }

    public static void sendData(Response response, String data, String contentType, int code) {
        try {
            PrintStream body = response.getPrintStream();
            long time = System.currentTimeMillis();
            response.setCode(code);
            response.setValue("Server", "TEPS-Bamboo/" + Config.VERSION);
            response.setDate("Date", time);
            response.setDate("Last-Modified", time);
            // The length is taken from the UTF-8 bytes, not the character count, so non-ASCII text
            // gets a correct Content-Length.
            byte[] bytes = data.getBytes("UTF-8");
            response.setContentLength(bytes.length);
            response.setContentType(contentType);
            body.write(bytes);
            body.close();
        } catch (IOException ex) {
            CLog.log(ex.toString());
            CLog.logStackTrace(ex);
        }
    }

    /**
     * Same as sendData but adds the PhotoTouch-Plus-Scanner header with value "Start".
     */
    public static void sendScan(Response response, String data, String contentType, int code) {
        try {
            PrintStream body = response.getPrintStream();
            long time = System.currentTimeMillis();
            response.setCode(code);
            response.setValue("Server", "TEPS-Bamboo/" + Config.VERSION);
            response.setValue("PhotoTouch-Plus-Scanner", "Start");
            response.setDate("Date", time);
            response.setDate("Last-Modified", time);
            byte[] bytes = data.getBytes("UTF-8");
            response.setContentLength(bytes.length);
            response.setContentType(contentType);
            body.write(bytes);
            body.close();
        } catch (IOException ex) {
            CLog.log(ex.toString());
            CLog.logStackTrace(ex);
        }
    }

    /**
     * Streams fis in chunks of at most 4096 bytes; on any exception it logs and tries to send a
     * 500 text reply. filelength is needed only for Range replies, where it caps the end byte and
     * fills the Content-Range total.
     */
    public static void sendFileStream(Response response, InputStream fis, String contentType, int code, boolean cache, long filelength, Request request) {
        try {
            PrintStream body = response.getPrintStream();
            long time = System.currentTimeMillis();
            response.setCode(code);
            response.setValue("Server", "TEPS-Bamboo/" + Config.VERSION);
            // Expires is set to now plus Config.CACHE_TIME seconds so it matches the max-age
            // value.
            if (cache) {
                response.setValue("Cache-Control", "max-age=" + Config.CACHE_TIME);
                response.setValue("Expires", CFile.getGMTTime(Config.CACHE_TIME));
            }
            response.setDate("Date", time);
            response.setDate("Last-Modified", time);
            response.setContentType(contentType);
            int bytesRead;

            int byteStart = 0;
            int byteEnd = 0;
            int byteLength = 0;

            //Set buffer to correct allocated memory
            int bytesAvailable = fis.available();
            int maxBufferSize = 4096;
            // The buffer holds at most 4096 bytes; a smaller available() count makes it smaller
            // still.
            bytesAvailable = Math.min(bytesAvailable, maxBufferSize);

            byte[] buffer = new byte[bytesAvailable];

            //Handle a Range request: skip to the requested range and update local variables as needed for the section.
            if (request == null) {
                // The overloads without a request pass null, so those replies never honour Range
                // and send the whole stream.
                response.setValue("Accept-Ranges", "none");
            } else {
                response.setValue("Accept-Ranges", "bytes");
                String range = request.getValue("Range");
                CLog.passiveLog("Range: " + range);
                if (range != null) {
                    // Expects the form "bytes=start-end"; only one range is read.
                    String[] rangeParts = range.split("=");
                    String[] byteParts = rangeParts[1].split("-");

                    byteStart = Integer.parseInt(byteParts[0]);

                    if (byteParts.length > 1) {
                        byteEnd = Integer.parseInt(byteParts[1]);
                    } else {
                        // An open-ended range is capped at byteStart + 4096, so "bytes=0-" sends
                        // up to 4097 bytes; any range ends at the file's last byte at most.
                        byteEnd = byteStart + maxBufferSize;
                    }
                    byteEnd = (int) Math.min(byteEnd, filelength - 1);
                    // Worked case: "bytes=100-199" with filelength 1000 gives start 100, end 199
                    // and length 100, sent as 206 with Content-Range "bytes 100-199/1000".
                    byteLength = byteEnd - byteStart + 1;

                    response.setContentLength(byteLength);
                    response.setValue("Content-Range", "bytes " + byteStart + "-" + byteEnd + "/" + filelength);
                    response.setCode(206);

                    // Skipping moves the stream to the first requested byte so the loop below
                    // reads from there.
                    fis.skip(byteStart);
                }
            }

            long bytesSent = 0;
            long bytesRemaining = 0;

            // A byteLength of 0 means no range, so only a range shrinks the first read to the
            // requested size.
            if (byteLength != 0 && byteLength < bytesAvailable) {
                bytesAvailable = byteLength;
            }

            //Send the file to the client in chunks, stopping once the requested range has been sent.
            bytesRead = fis.read(buffer, 0, bytesAvailable);
            while (bytesRead > 0) {
                body.write(buffer, 0, bytesRead);
                bytesSent += bytesRead;

                // Stops as soon as the requested range has been written, leaving the rest of the
                // stream unread.
                if (byteLength != 0 && bytesSent >= byteLength) {
                    break;
                }

                bytesAvailable = fis.available();
                bytesAvailable = Math.min(bytesAvailable, maxBufferSize);

                // With no range, byteLength is 0 and this value is negative, but the check below
                // ignores it in that case.
                bytesRemaining = byteLength - bytesSent;

                if (byteLength != 0 && bytesRemaining < bytesAvailable) {
                    bytesAvailable = (int) bytesRemaining;
                }

                bytesRead = fis.read(buffer, 0, bytesAvailable);
            }
            body.close();
        } catch (Exception ex) {
            CLog.log("CNetwork.sendFileStream Error:");
            CLog.logStackTrace(ex);
            // This reply reuses the same response object the failed transfer was writing to.
            sendData(response, "Error Sending File", "text/plain", 500);
        }
    }

    /**
     * Sends without Range support; the overloads below also default filelength to 0 and cache to
     * false.
     */
    public static void sendFileStream(Response response, InputStream fis, String contentType, int code, boolean cache, long filelength) {
        sendFileStream(response, fis, contentType, code, cache, filelength, null);
    }

    public static void sendFileStream(Response response, InputStream fis, String contentType, int code, boolean cache) {
        sendFileStream(response, fis, contentType, code, cache, 0);
    }

    public static void sendFileStream(Response response, InputStream fis, String contentType, int code) {
        sendFileStream(response, fis, contentType, code, false);
    }

    public static void sendFileStream(Response response, BufferedImage bi, String contentType, int code, boolean cache, long filelength) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The image is always encoded as JPEG, whatever contentType claims.
            ImageIO.write(bi, "jpg", os);
            InputStream is = new ByteArrayInputStream(os.toByteArray());

            sendFileStream(response, is, contentType, code, cache, filelength);
        } catch (Exception e) {
            sendData(response, "Error Rotating Image", "text/plain", 500);
        }
    }

    public static void sendFileStream(Response response, BufferedImage bi, String contentType, int code, boolean cache) {
        sendFileStream(response, bi, contentType, code, cache, 0);
    }

    public static void sendFileStream(Response response, BufferedImage bi, String contentType, int code) {
        sendFileStream(response, bi, contentType, code, false);
    }

    /**
     * Returns the first path segment, or "Default" when the path has none.
     */
    public static String getController(Path path) {
        String[] split = path.getSegments();
        if (split.length > 0) {
            return split[0];
        }
        return "Default";
    }

    /**
     * Returns the second path segment, or "Default" when there are fewer than two.
     */
    public static String getAction(Path path) {
        String[] split = path.getSegments();
        if (split.length > 1) {
            return split[1];
        }
        return "Default";
    }

    public static String getVariable(String variable, Request request) {
        Query query = request.getQuery();
        return query.get(variable);
    }

    /**
     * Lists each segment as "index: value" with an HTML line break, for display in a page.
     */
    public static String getSegments(Path path) {
        String[] split = path.getSegments();
        String response = "";
        for (int i = 0; i < split.length; i++) {
            response += i + ": " + split[i] + "<br>";
        }
        return response;
    }

    /**
     * Unlike getVariable, any failure while reading the query yields null instead of an exception.
     */
    public static String getQuery(String key, Request request) {
        try {
            Query query = request.getQuery();
            return query.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Picks an address for this machine: the first site-local, non-loopback address found;
     * otherwise the first non-loopback address of any kind; otherwise the JDK's local host
     * address; "Unknown" if none is found or lookup fails.
     */
    public static String getIPAddress() {
        try {
            InetAddress candidateAddress = null;            

            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            while(ifaces.hasMoreElements())
            {
                NetworkInterface iface = ifaces.nextElement();
                Enumeration<InetAddress> inetAddrs = iface.getInetAddresses();
                while(inetAddrs.hasMoreElements())
                {
                    InetAddress inetAddr = inetAddrs.nextElement();
                    if(!inetAddr.isLoopbackAddress())
                    {
                        // A site-local address ends the search at once, so interface order decides
                        // which one wins.
                        if(inetAddr.isSiteLocalAddress())
                        {
                            return inetAddr.getHostAddress();
                        }

                        if(candidateAddress == null)
                        {
                            candidateAddress = inetAddr;
                        }
                    }
                }
            }
            if(candidateAddress != null)
            {
                return candidateAddress.getHostAddress();
            }

            InetAddress jdkSuppliedAddress = InetAddress.getLocalHost();
            if(jdkSuppliedAddress != null){
                return jdkSuppliedAddress.getHostAddress();
            }
            return "Unknown";
        } catch(Exception e){
            CLog.logStackTrace(e);
            return "Unknown";
        }
    }

    /**
     * Fills ro in place and returns it: requestStatus is 1 while running and 2 when finished,
     * whether or not the call succeeded.
     */
    public static RequestObject sendGetRequest(RequestObject ro) {
        HttpURLConnection httpConnection = null;
        try {
            ro.requestStatus = 1;
            String reqUrl = ro.url;
            CLog.passiveLog("Request URL: " + reqUrl);
            URL request_url = new URL(reqUrl);
            URLConnection connection = request_url.openConnection();
            connection.setConnectTimeout(Config.HTTP_TIMEOUT);
            httpConnection = (HttpURLConnection) connection;
            // The status code is stored before the body is read, so it is kept even when
            // getInputStream throws for an error status.
            ro.statusCode = httpConnection.getResponseCode();
            InputStream in = httpConnection.getInputStream();
            // The Scanner stops at the first occurrence of the text "eof" or at the end of the
            // stream.
            ro.response = new Scanner(in, "UTF-8").useDelimiter("eof").next();
            ro.requestStatus = 2;
        } catch (Exception e) {
            CLog.log("Error: " + e.toString());
            // On failure the server's error body, if there is one, becomes the response text.
            InputStream error = httpConnection != null ? httpConnection.getErrorStream() : null;
            if (error != null) {
                ro.response = new Scanner(error, "UTF-8").useDelimiter("eof").next();
            }
            CLog.log("Status Code: " + ro.statusCode);
            ro.requestStatus = 2;
        }
        return ro;
    }

    /**
     * Builds length random characters from digits and upper-case letters; length 0 returns "".
     */
    public static String generateCode(int length) {
        String code = "";
        Random random = new Random();
        for(int i = 0; i < length; i++) {
            // Values 0 to 9 become digits and 10 to 34 become letters, since 48 is '0' and 10 plus
            // 55 is 'A' in ASCII.
            int randnum = random.nextInt(35);
            if (randnum < 10) {
                if(randnum == 0){
                    // Bumping 0 to 1 means the digit '0' never appears.
                    randnum++;
                }
                code += (char) (randnum + 48);
            } else {
                if(randnum == 24){
                    // 24 would map to 'O'; bumping it to 25 gives 'P' instead, so 'O' never
                    // appears.
                    randnum++;
                }
                code += (char) (randnum + 55);
            }
        }
        return code;
    }
}
