/*
 * Holds constants read by other classes: version, server settings, preference keys, colors, HTML
 * file names, default folders and values, view labels and network limits. Preference values are
 * kept as strings, so flags and numbers such as the scan or timeout defaults are written as
 * "false" or "0". The folder paths and key URL are computed once, from system properties, when the
 * class loads.
 */
package Bamboo;

import java.awt.Color;

public class Config
{
    // program config
    public static final String VERSION = "2.0.3";
    
    // Config values
    public static int THREAD_POOL_SIZE = 10;
    /**
     * Like the pool size above, this is not final, so any class may reassign it and later readers
     * see the new value.
     */
    public static int SERVER_PORT = 9090;
    
    // Prefs values
    public static final String PREF_LOC = "/Bamboo";
    public static final String PREF_SEARCH_FOLDER = "searchfolder";
    public static final String PREF_LICENSE = "license";
    public static final String PREF_PORT = "serverport";
    public static final String PREF_NOTSET = "Not Set!";
    public static final String PREF_SEARCHTODAY = "searchtoday";
    public static final String PREF_BANNER = "banner";
    public static final String PREF_BACKGROUND = "background";
    /**
     * These are keys under the preference node named by PREF_LOC. KeyWorker writes the four
     * license keys with "true" or "false", the license code, the display expiry and the expiry
     * time, and falls back to "Demo", "Expired" and "0" on termination.
     */
    public static final String PREF_LICENSEVALID = "licensevalid";
    public static final String PREF_LICENSECODE = "licensecode";
    public static final String PREF_LICENSEEXPIRES = "licenseexpires";
    public static final String PREF_LICENSEEXPIRESTIME = "licenseexpirestime";
    public static final String PREF_DATEFOLDERFORMAT = "datefolderformat";
    public static final String PREF_VIEWTYPE = "viewtype";
    public static final String PREF_SCANENABLED = "scanenabled";
    public static final String PREF_TIMEOUT = "timeout";
    public static final String PREF_VIDEOFULLSCREEN = "videofullscreen";
    public static final String PREF_PRODUCTS = "packages";
    public static final String PREF_PRODUCTSFOLDER = "productsfolder";
    public static final String PREF_PRINTSFOLDER = "printsfolder";
    
    // Common colors
    public static final Color GREEN = new Color (20, 120, 40);
    public static final Color RED = new Color (180, 0, 0);
    
    // HTML Files
    public static final String HTML_HEADER = "header.html";
    public static final String HTML_FOOTER = "footer.html";
    public static final String HTML_SCAN = "scan.html";
    
    // default config value
    public static final String DEFAULT_LOG_FOLDER = System.getProperty("user.home") + "/Bamboo/Log/";
    public static final String DEFAULT_PRODUCTS_FOLDER = System.getProperty("user.home") + "/Bamboo/Products/";
    public static final String DEFAULT_PRINTS_FOLDER = System.getProperty("user.home") + "/Bamboo/Prints/";
    public static final String DEFAULT_WEB_BANNER = "Bamboo_web_banner.png";
    public static final String DEFAULT_WEB_BANNER_FILETYPE = "image/png";
    public static final String DEFAULT_WEB_BG = "Bamboo_web_BG.jpg"; 
    public static final String DEFAULT_WEB_BG_FILETYPE = "image/jpg";
    public static final String DEFAULT_WEB_BANNER_DEMO = "Bamboo_web_banner_demo.png";
    public static final String DEFAULT_WEB_BANNER_FILETYPE_DEMO = "image/png";
    public static final String DEFAULT_WEB_BG_DEMO = "Bamboo_web_BG_demo.jpg"; 
    public static final String DEFAULT_WEB_BG_FILETYPE_DEMO = "image/jpg";    
    public static final String DEFAULT_WEB_LOADING = "loading.gif";    
    public static final String DEFAULT_WEB_LOADING_FILETYPE = "image/gif";
    /**
     * The pattern letters give a four-digit year, two-digit month and two-digit day with no
     * separators, so each folder name is eight digits.
     */
    public static final String DEFAULT_DATEFOLDERFORMAT = "yyyyMMdd";
    public static final String DEFAULT_VIEWTYPE = "Images and Video";
    public static final String DEFAULT_SCANENABLED = "false";
    public static final String DEFAULT_TIMEOUT = "0";
    public static final String DEFAULT_VIDEOFULLSCREEN = "false";
    public static final String DEFAULT_PRODUCTS = "false";
    
    // View types
    public static final String VIEW_IMAGES = "Images Only";
    public static final String VIEW_VIDEOS = "Videos Only";
    
    // MISC
    public static final String ALLOWED_BANNER_TYPE = "image/png;image/jpeg";
    public static final String COPYRIGHT_YEAR = "2014";
    /**
     * The bamboo.keyurl system property overrides the built-in address. KeyWorker appends the
     * serial number by plain concatenation, so a replacement value must end ready to take it, as
     * the default does with its trailing serno parameter.
     */
    public static final String KEY_URL = System.getProperty("bamboo.keyurl", "http://keyservices.vendor.example/?fuseaction=keys.getkey&keypw=KEY_PASSWORD&apptype=bamboo&serno=");
    public static final int HTTP_TIMEOUT = 5000;
    public static final int HTTP_READTIMEOUT = 5000;
    public static final int RECENT_LOG_SIZE = 100;
    public static final int CACHE_TIME = 900;
    public static final String PRODUCTS_FOLDER = "Products/";
}
