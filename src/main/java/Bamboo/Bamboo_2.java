package Bamboo;

import Common.CLog;
import Common.CPrefs;

public class Bamboo_2 {

    public static boolean serverRunning = false;
    public static WebServer ws;
    public static StatusWindow sw;

    public static void main(String[] list) throws Exception {
        // Set up the log folder
        CLog.setLogFolder(Config.DEFAULT_LOG_FOLDER);
        
        // start our preferences
        CPrefs.startPref(Config.PREF_LOC);
      
        // Start the WebServer
        ws = new WebServer();

        // Start the StatusWindow
        sw = new StatusWindow();
     }
}
