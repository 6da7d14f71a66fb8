/*
 * Wraps one java.util.prefs node for string settings: startPref picks the node and must run first,
 * since get and set use the node it creates.
 */
package Common;

import java.util.prefs.Preferences;

public class CPrefs {
    private static String PREF_LOC = "/Preferences/";    
    private static Preferences prefs;
    private static boolean prefStarted = false;
    
    /**
     * Sets the node path under the user root; calling again switches every later read and write to
     * the new node.
     */
    public static void startPref(String prefloc){
        PREF_LOC = prefloc;
        prefs = Preferences.userRoot().node(PREF_LOC);        
        prefStarted = true;
    }
    
    public static String getStringPref(String pref){
        // A missing key returns the text "Not Set!".
        return prefs.get(pref, "Not Set!");
    }
    
    public static void setStringPref(String pref, String value){
        prefs.put(pref, value);
    }
}
