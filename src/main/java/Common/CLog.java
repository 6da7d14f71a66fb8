/*
 * Writes timestamped messages to a per-day text file, to standard output and to a bounded
 * in-memory list shown by the UI. log sends to all three, passiveLog only to the file, and
 * logStackTrace sends the exception through log and its frames through passiveLog. The folder is a
 * shared static that setLogFolder can replace at any time.
 */
package Common;

import Bamboo.Bamboo_2;
import Bamboo.Config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.DefaultListModel;

public class CLog {
    /**
     * Concatenated directly with the file name, so it must end with a path separator or the date
     * text is glued onto the last folder name.
     */
    public static String log_folder = "/log/";
    /**
     * Holds at most Config.RECENT_LOG_SIZE entries, each prefixed with its log time.
     */
    public static DefaultListModel recentLog = new DefaultListModel<>();
    
    public static void setLogFolder(String folderPath){
        log_folder = folderPath;
    }
    
    public static void addToRecentLog(String msg){
        recentLog.addElement(logTime() + ": " + msg);
        // Only the oldest entry is dropped, so the list stays at the configured size once it is
        // full.
        if(recentLog.size() > Config.RECENT_LOG_SIZE){
            recentLog.remove(0);
        }
        // The window refresh is skipped while Bamboo_2.sw is null, so logging works before the UI
        // exists.
        if(Bamboo_2.sw != null){
            Bamboo_2.sw.refreshLog();
        }
    }
    
    public static void log(String msg){
        writeToLog(msg);
        System.out.println(msg);
        addToRecentLog(msg);
    }
    
    public static void passiveLog(String msg){
        writeToLog(msg);
    }
    
    public static void logStackTrace(Exception e){
        CLog.log(e.toString());
        String toLog = Arrays.toString(e.getStackTrace());
        // Array.toString separates frames with commas; swapping them for newlines puts each frame
        // on its own line in the file.
        passiveLog("Stack Trace: " + toLog.replace(",", "\n"));
    }
    
    //Write the provided message to the log file
    public static void writeToLog(String msg){
        try{
            String fileDateString = logFileDateString();
            String dateString = logTime();

            // One file per day, such as "/log/" plus the date and " log.txt"; each call reopens it
            // in append mode and closes it, so no handle is kept between messages.
            String filePath = log_folder + fileDateString + " log.txt";
            File destFile = new File(filePath);
            destFile.getParentFile().mkdirs();
            
            try (FileWriter fstream = new FileWriter(filePath, true);
                    BufferedWriter out = new BufferedWriter(fstream)) {
                out.write(dateString + ": " + msg + "\r\n");
            }
            
        } catch (IOException ex) {
            // A failed write goes only to standard output, because logging it here would recurse.
            System.out.println(Arrays.toString(ex.getStackTrace()));
        }
    }
    
    //Get the time for logging messages
    public static String logTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(new Date());
    }
    
    //Get the date for creating log files
    public static String logFileDateString(){
        SimpleDateFormat fileSDF = new SimpleDateFormat("yyyy-MM-dd");
        return fileSDF.format(new Date());
    }
}
