package Common;

import Bamboo.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CKeys {
    //The serial the user entered, ready to be appended to the key server's URL
    public static String getSerialNumber() throws UnsupportedEncodingException {
        return URLEncoder.encode(CPrefs.getStringPref(Config.PREF_LICENSE), "UTF-8");
    }

    //Only the key server's answer, recorded by KeyWorker, makes the licence valid
    public static boolean validKey() {
        return CPrefs.getStringPref(Config.PREF_LICENSEVALID).equalsIgnoreCase("true");
    }
}
