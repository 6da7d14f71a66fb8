/*
 * Routes image requests by the action in the path. It serves background and banner pictures chosen
 * by licence key and preferences, photos and videos from the search folder, product icons from the
 * products folder, and any other bundled image asset. It also marks, unmarks and checks a photo's
 * marked flag in a sidecar XML file. Every path built from request parameters is checked with
 * isInFolder against its base folder before use, and a missing parameter or a path outside that
 * folder gets the 404 page. Mark and unmark write through createMarkedFile, while ismarked reads
 * through CXml.fileMarked.
 */
package Site;

import Bamboo.Config;

import Common.CFile;
import Common.CKeys;
import Common.CLog;
import Common.CNetwork;
import Common.CPrefs;
import Common.CSource;
import Common.CXml;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.simpleframework.http.Request;
import org.simpleframework.http.Response;

public class Images 
{
    public static void go(Request request, Response response)
    {
        String action = CNetwork.getAction(request.getPath());
        
        if (action.equalsIgnoreCase("background"))
        {
            String backgroundPath = CPrefs.getStringPref(Config.PREF_BACKGROUND);
            // The key check comes first, so without a valid key the demo background is sent
            // whatever the preference holds. After that, PREF_NOTSET selects the bundled default,
            // and any other value is opened as a file path.
            if (!CKeys.validKey())
            {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream(Config.DEFAULT_WEB_BG_DEMO), Config.DEFAULT_WEB_BG_FILETYPE_DEMO, 200, true);
            }
            else if (backgroundPath.equalsIgnoreCase(Config.PREF_NOTSET))
            {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream(Config.DEFAULT_WEB_BG), Config.DEFAULT_WEB_BG_FILETYPE, 200, true);
            }
            else
            {
                InputStream is = CSource.getPublicInputStream(backgroundPath);
                CNetwork.sendFileStream(response, is, CSource.getContentType(backgroundPath), 200, true);
            }
            
            
        }
        else if (action.equalsIgnoreCase("banner"))
        {
            String bannerPath = CPrefs.getStringPref(Config.PREF_BANNER);
            // Same three-way choice as the background: the demo banner without a valid key, the
            // bundled banner when unset, otherwise the configured file.
            if (!CKeys.validKey())
            {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream(Config.DEFAULT_WEB_BANNER_DEMO), Config.DEFAULT_WEB_BANNER_FILETYPE_DEMO, 200, true);
            }
            else if (bannerPath.equalsIgnoreCase(Config.PREF_NOTSET))
            {
                CNetwork.sendFileStream(response, CSource.getAssetInputStream(Config.DEFAULT_WEB_BANNER), Config.DEFAULT_WEB_BANNER_FILETYPE, 200, true);
            }
            else
            {
                InputStream is = CSource.getPublicInputStream(bannerPath);
                CNetwork.sendFileStream(response, is, CSource.getContentType(bannerPath), 200, true);
            }
        }
        else if (action.equalsIgnoreCase("image"))
        {
            String filepath = CNetwork.getVariable("filename", request);
            if (filepath == null)
            {
                ErrorPage.go(404, request, response);
                return;
            }
            
            // The filename is taken as relative to the search folder; a value such as "../x.jpg"
            // normalizes to a path outside it and is refused.
            String fullpath = CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/" + filepath;
            if (!isInFolder(CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/", fullpath))
            {
                ErrorPage.go(404, request, response);
                return;
            }
            String filetype = CSource.getContentType(fullpath);
            // Falls back to a generic binary type when getContentType returns null.
            if (filetype == null)
                filetype = "application/octet-stream";
            
            int rotation = CSource.getRotation(fullpath);
            
            // A nonzero rotation means the image is rotated in memory and sent as a BufferedImage,
            // with the length of the file on disk passed along; otherwise the file is streamed
            // unchanged.
            if (rotation != 0)
            {
                File sourceFile = new File(fullpath);
                long filelength = sourceFile.length();
                BufferedImage bi = CSource.rotateImage(sourceFile, rotation);
                CNetwork.sendFileStream(response, bi, filetype, 200, true, filelength);
            }
            else
            {
                CNetwork.sendFileStream(response, CSource.getPublicInputStream(fullpath), filetype, 200, true);
            }
        }
        else if (action.equalsIgnoreCase("product"))
        {
            String folder = CNetwork.getVariable("folder", request);
            String file = CNetwork.getVariable("file", request);
            
            if (file == null || folder == null)
            {
                ErrorPage.go(404, request, response);
                return;
            }
            
            // The products folder constant is joined straight to the folder parameter with no
            // separator added, and the result must still lie inside the constant's folder.
            String filepath = Config.DEFAULT_PRODUCTS_FOLDER + folder + "/" + file;
            if (!isInFolder(Config.DEFAULT_PRODUCTS_FOLDER, filepath))
            {
                ErrorPage.go(404, request, response);
                return;
            }
            
            CNetwork.sendFileStream(response, CSource.getPublicInputStream(filepath), CSource.getContentType(filepath), 200, true);
        }
        else if (action.equalsIgnoreCase("video"))
        {
            String vfilepath = CNetwork.getVariable("filename", request);
            if (vfilepath == null)
            {
                ErrorPage.go(404, request, response);
                return;
            }
            
            if (!isInFolder(CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/", CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/" + vfilepath))
            {
                ErrorPage.go(404, request, response);
                return;
            }
            
            File vfile = new File(CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/" + vfilepath);
            long filelength = vfile.length();
            String vfullpath = CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/" + vfilepath;
            String vfiletype = CSource.getContentType(vfullpath);
            
            // Only this branch passes the file length and the request itself to sendFileStream.
            CNetwork.sendFileStream(response, CSource.getPublicInputStream(vfullpath), vfiletype, 200, true, filelength, request);
        }
        else if (action.equalsIgnoreCase("mark"))
        {
            String markpath = CNetwork.getVariable("filename", request);
            // The reply is "OK" whether or not anything was written, since createMarkedFile
            // returns early for a path outside the search folder.
            createMarkedFile(markpath, "true");
            CNetwork.sendData(response, "OK", "text/plain", 200);
            CLog.log("Marking " + markpath);
        }
        else if (action.equalsIgnoreCase("unmark"))
        {
            String unmarkpath = CNetwork.getVariable("filename", request);
            createMarkedFile(unmarkpath, "false");
            CNetwork.sendData(response, "OK", "text/plain", 200);
            CLog.log("Unmarking " + unmarkpath);
        }
        else if (action.equalsIgnoreCase("ismarked"))
        {
            String checkpath = CNetwork.getVariable("filename", request);
            // The && short-circuits, so CXml.fileMarked is only asked about paths inside the
            // search folder, and anything else answers "FALSE".
            if (isInFolder(CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/", CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/" + checkpath)
                    && CXml.fileMarked(checkpath))
            {
                CNetwork.sendData(response, "TRUE", "text/plain", 200);
            }
            else
            {
                CNetwork.sendData(response, "FALSE", "text/plain", 200);
            }
        }
        else
        {
            //Other image
            String filename = action.toLowerCase();
            // Any unrecognised action is taken as a lowercased asset file name, with its content
            // type worked out from the extension.
            String contentType = CSource.getFileTypeFromExtension(filename);
            InputStream is = CSource.getAssetInputStream(filename);
            if (is == null)
            {
                ErrorPage.go(404, request, response);
            }
            else
            {
                CNetwork.sendFileStream(response, is, contentType, 200, true);
            }
        }
    }
    
    /**
     * Writes the marked value into a sidecar XML file named after the image's base name, in the
     * image's own directory under the search folder. An existing file is updated in place. When
     * updateXMLFile returns null, or when no file exists, a new file is generated holding only the
     * marked value. Paths that resolve outside the search folder are ignored without error.
     */
    private static void createMarkedFile(String filename, String marked)
    {
        String xmlname = CSource.getBaseName(filename) + ".xml";
        String dir = CSource.getFileDirectory(filename);
        String xmlPath = CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/" + dir + "/" + xmlname;
        
        if (!isInFolder(CPrefs.getStringPref(Config.PREF_SEARCH_FOLDER) + "/", xmlPath))
        {
            return;
        }
        
        File xmlFile = new File(xmlPath);
        
        if (xmlFile.exists())
        {
            String oldXml = CFile.getFileContents(xmlPath);
            String newXml = CXml.updateXMLFile(oldXml, "marked", 0, marked);
            if (newXml == null)
            {
                //Could not update the marked tag, regenerate the file
                String xmldata = CXml.generateMarkedXML(marked);
                CXml.saveDataFile(xmlPath, xmldata);
            }
            else
            {
                //Save file
                CXml.saveDataFile(xmlPath, newXml);
            }
        }
        else //file doesn't exist
        {
            String xmldata = CXml.generateMarkedXML(marked);
            CXml.saveDataFile(xmlPath, xmldata);
        }
    }
    
    /**
     * Resolves both paths to absolute, normalized form so "." and ".." are applied, then tests
     * containment by whole name elements. With base "/photos/", "/photos/a/b.jpg" passes,
     * "/photos/../x.jpg" becomes "/x.jpg" and fails, and "/photos2/x.jpg" fails because "photos2"
     * is not "photos". Relative inputs resolve against the working directory, and a string
     * Paths.get rejects gives false instead of an exception.
     */
    private static boolean isInFolder(String base, String path)
    {
        try
        {
            Path basePath = Paths.get(base).toAbsolutePath().normalize();
            Path target = Paths.get(path).toAbsolutePath().normalize();
            return target.startsWith(basePath);
        }
        catch (InvalidPathException ex)
        {
            return false;
        }
    }
}
