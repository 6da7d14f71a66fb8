/*
 * Static helpers for the file system, dates and text: a recursive search for name-prefixed files
 * filtered by the stored view-type preference, discovery of product folders, date strings, random
 * numbers and whole-file reads. searchFolder and currentDateFolder both read preferences through
 * CPrefs, so CPrefs.startPref must have run before either is called. Read failures in
 * getFileContents are logged through CLog rather than thrown.
 */
package Common;

import Bamboo.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Scanner;
import java.util.TimeZone;

import javax.swing.DefaultListModel;

public class CFile {
    public static String convertStreamToString(InputStream is) {
        // The "\\A" delimiter matches only the start of input, so the single token returned by
        // next() is the whole stream; an empty stream has no token and yields "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
    
    /**
     * Returns the names of matching files in dirpath and, recursively, in its subfolders, or an
     * empty model if dirpath cannot be listed.
     */
    public static DefaultListModel searchFolder(String dirpath, String search) {
        DefaultListModel filenames = new DefaultListModel<>();
        File datadir = new File(dirpath);
        File[] files = datadir.listFiles();

        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Matches found deeper down are prefixed with this folder's name, so a hit two
                    // levels down is added as "a/b/name".
                    DefaultListModel dlms = searchFolder(file.getAbsolutePath(), search);
                    if (dlms.size() > 0) {
                        for (int i = 0; i < dlms.size(); i++) {
                            filenames.addElement(file.getName() + "/" + dlms.getElementAt(i));
                        }
                    }
                }

                String fname = file.getName();

                // The match is a case-insensitive prefix followed by an underscore: search "abc"
                // accepts "ABC_001.jpg" but not "abcd.jpg" or "abc.jpg".
                if (fname.toLowerCase().startsWith(search.toLowerCase() + "_") && CSource.validFile(file.getAbsolutePath())) {
                    // The preference is read again for every matching file, so the filter reflects
                    // the value stored at that moment; any value other than the images or videos
                    // setting adds the file unfiltered.
                    String viewPref = CPrefs.getStringPref(Config.PREF_VIEWTYPE); 
                    if(viewPref.equalsIgnoreCase(Config.VIEW_IMAGES)){
                        if(CSource.isImage(fname)){
                            filenames.addElement(fname);
                        }
                    } else if(viewPref.equalsIgnoreCase(Config.VIEW_VIDEOS)) {
                        if(CSource.isVideo(fname)){
                            filenames.addElement(fname);
                        }                        
                    } else {
                        filenames.addElement(fname);
                    }
                }
            }
        }
        return filenames;
    }
    
    /**
     * Returns the absolute paths of the immediate subfolders of dirpath that contain a file named
     * "teplate.xml" in any letter case; it does not recurse further and returns an empty model if
     * dirpath cannot be listed.
     */
    public static DefaultListModel loadProducts(String dirpath){
        DefaultListModel filepaths = new DefaultListModel<>();
        File basedir = new File(dirpath);
        File[] files = basedir.listFiles();        
        if (files != null) {
            for (File file : files) {
                if(file.isDirectory()){
                    File[] productparts = file.listFiles();
                    if(productparts != null){
                        for(File productpart : productparts){
                            if(productpart.getName().equalsIgnoreCase("teplate.xml")){
                                filepaths.addElement(file.getAbsolutePath());
                                // One hit is enough to accept the folder, so it is added at most
                                // once.
                                break;
                            }
                        }
                    }
                }
            }
        }
        return filepaths;
    }
    
        
    
    public static String currentDateFolder(){
        String dformat = CPrefs.getStringPref(Config.PREF_DATEFOLDERFORMAT);
        // The folder name falls back to the default pattern when the stored value equals the
        // not-set marker.
        if(dformat.equalsIgnoreCase(Config.PREF_NOTSET)){
            dformat = Config.DEFAULT_DATEFOLDERFORMAT;
        }
        Date date = new Date();
        DateFormat formatter = new SimpleDateFormat(dformat);
        return formatter.format(date);
    }
    
    /**
     * Formats the current time shifted by secondsOffset as GMT text, so an offset of 3600 gives
     * the time one hour from now; sendFileStream uses it for the Expires header.
     */
    public static String getGMTTime(int secondsOffset){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, secondsOffset);
        Date date = new Date(cal.getTimeInMillis());
        DateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss zzz");
        formatter.setTimeZone( TimeZone.getTimeZone("GMT") );
        return formatter.format(date);
    }
    
    public static int getRandomNumber(){
        int max = 999999999;
        Random rand = new Random();
        // nextInt excludes its bound, so results run from 0 to 999999998.
        return rand.nextInt(max);
    }
    
    /**
     * Returns the file's bytes decoded as UTF-8, or null after logging if anything fails, so
     * callers must handle null.
     */
    public static String getFileContents(String filepath){
        String response = null;
        try{
            File file = new File(filepath);

            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the file length, which limits this method to files under 2
            // GB.
            byte[] encoded = new byte[(int)file.length()];
            fis.read(encoded);
            fis.close();
            response = new String(encoded, "UTF-8");
        } catch(Exception ex){
            CLog.log("CFile.getFileContents Error: " + ex.toString());
            CLog.logStackTrace(ex);
        }
        return response;
    }
    
    //Get the last x characters from the given string
    public static String getLastString(String original, int length){
        // When the string is cut, "..." is prepended, so ("abcdefgh", 3) gives "...fgh" and a
        // string of length 3 or less comes back unchanged.
        return original.length() > length ? "..." + original.substring(original.length() - length, original.length()) : original;
    }
}
