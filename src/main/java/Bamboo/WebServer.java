/*
 * Starts the embedded HTTP server on the stored port, falling back to Config.SERVER_PORT and
 * saving it when none is set. Requests pass through a ContainerServer to an AsynchronousService
 * with Config.THREAD_POOL_SIZE threads. Bamboo_2.serverRunning is set only after the port is
 * bound, and an IOException while binding is logged rather than thrown.
 */
package Bamboo;

import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.simpleframework.http.core.ContainerServer;
import org.simpleframework.transport.connect.SocketConnection;

public class WebServer
{
    public WebServer()
    {
        String port = CPrefs.getStringPref(Config.PREF_PORT);
        if (port.equalsIgnoreCase(Config.PREF_NOTSET))
        {
            // store the default, so that the status page shows the real port
            port = String.valueOf(Config.SERVER_PORT);
            CPrefs.setStringPref(Config.PREF_PORT, port);
        }

        try
        {
            SocketConnection connection = new SocketConnection(new ContainerServer(new AsynchronousService(Config.THREAD_POOL_SIZE)));
            connection.connect(new InetSocketAddress(Integer.parseInt(port)));
            Bamboo_2.serverRunning = true;
            CLog.log("Web server running at http://" + CNetwork.getIPAddress() + ":" + port + "/");
        }
        catch (IOException ex)
        {
            CLog.log("Web server could not start on port " + port);
            CLog.logStackTrace(ex);
        }
    }
}
