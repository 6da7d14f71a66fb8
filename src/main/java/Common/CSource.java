/*
 * Supplies the web pages with their sources: HTML templates and assets from the jar, files from
 * disk, content types from file extensions, and helpers that split slash-separated paths. The
 * image and video checks build on getFileTypeFromExtension, so its table decides what counts as
 * each. getRotation reads a photo's EXIF orientation as degrees, and rotateImage turns a photo by
 * that many degrees.
 */
package Common;

import Bamboo.Config;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class CSource {
    //Page templates and assets are shipped in the jar under these folders
    private static final String SITE_FOLDER = "/site/";
    private static final String ASSET_FOLDER = "/assets/";

    public static String getSiteSource(String name) {
        // A missing template is logged and yields an empty page rather than an exception.
        InputStream is = CSource.class.getResourceAsStream(SITE_FOLDER + name);
        if (is == null) {
            CLog.log("CSource.getSiteSource: no page " + name);
            return "";
        }
        return CFile.convertStreamToString(is);
    }

    public static String getFooter() {
        // The footer template carries @version and @year placeholders, filled from Config on each
        // call.
        return getSiteSource(Config.HTML_FOOTER).replace("@version", Config.VERSION).replace("@year", Config.COPYRIGHT_YEAR);
    }

    //Null when the jar holds no such file
    public static InputStream getAssetInputStream(String name) {
        return CSource.class.getResourceAsStream(ASSET_FOLDER + name);
    }

    public static InputStream getPublicInputStream(String path) {
        try {
            // A missing file is rethrown unchecked, so callers need no throws clause but must
            // expect the exception.
            return new FileInputStream(path);
        } catch (FileNotFoundException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static String getContentType(String path) {
        return getFileTypeFromExtension(getFilename(path));
    }

    //Null for a kind of file the pages don't serve
    public static String getFileTypeFromExtension(String name) {
        // Takes the text after the last dot in lower case, so IMG.JPG gives jpg; a name with no
        // dot is taken whole, so README gives readme and falls to null.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "mp4":
                return "video/mp4";
            case "mov":
                return "video/quicktime";
            case "webm":
                return "video/webm";
            case "css":
                return "text/css";
            case "js":
                return "text/javascript";
            case "html":
                return "text/html";
            default:
                return null;
        }
    }

    public static boolean isImage(String name) {
        String type = getFileTypeFromExtension(name);
        // Unknown extensions give null, which counts as neither image nor video.
        return type != null && type.startsWith("image/");
    }

    public static boolean isVideo(String name) {
        String type = getFileTypeFromExtension(name);
        return type != null && type.startsWith("video/");
    }

    //Only photos and videos are listed, never the XML kept beside a flagged photo
    public static boolean validFile(String path) {
        return isImage(path) || isVideo(path);
    }

    //"20261217/AB_1.jpg" gives "AB_1.jpg"
    public static String getFilename(String path) {
        // With no slash, lastIndexOf gives -1 and the whole path is returned.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    //"20261217/AB_1.jpg" gives "AB_1"
    public static String getBaseName(String path) {
        String filename = getFilename(path);
        int dot = filename.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that only starts with a dot, such as .hidden, whole.
        return dot > 0 ? filename.substring(0, dot) : filename;
    }

    //"20261217/AB_1.jpg" gives "20261217"; a file at the top has no directory
    public static String getFileDirectory(String path) {
        int slash = path.lastIndexOf('/');
        // Requiring slash > 0 also gives no directory for a path like /x.jpg, whose only slash is
        // at the start.
        return slash > 0 ? path.substring(0, slash) : "";
    }

    //Degrees to turn the photo upright, from its EXIF orientation; 0 when there is none
    public static int getRotation(String path) {
        try {
            // Any failure to read the file or its metadata is caught below, logged quietly, and
            // reported as no turn.
            ExifIFD0Directory exif = ImageMetadataReader.readMetadata(new File(path)).getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (exif != null && exif.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                // 3, 6 and 8 are the EXIF orientations for a half turn and the two quarter turns;
                // mirrored and normal orientations fall through to 0.
                switch (exif.getInt(ExifIFD0Directory.TAG_ORIENTATION)) {
                    case 3:
                        return 180;
                    case 6:
                        return 90;
                    case 8:
                        return 270;
                }
            }
        } catch (Exception ex) {
            CLog.passiveLog("CSource.getRotation: no orientation for " + path + ": " + ex.toString());
        }
        return 0;
    }

    //Null when the photo can't be read, so the caller answers "Error Rotating Image"
    public static BufferedImage rotateImage(File file, int degrees) {
        try {
            // When ImageIO finds no reader it returns null, and the NullPointerException that
            // follows is caught below, so the method gives null.
            BufferedImage source = ImageIO.read(file);
            // A quarter turn swaps the sides: a 40 by 20 photo turned 90 degrees needs a 20 by 40
            // canvas.
            boolean sideways = degrees == 90 || degrees == 270;
            int width = sideways ? source.getHeight() : source.getWidth();
            int height = sideways ? source.getWidth() : source.getHeight();
            // The copy is plain RGB, so any transparency in the source is dropped.
            BufferedImage rotated = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rotated.createGraphics();
            // Moving the origin to the canvas centre, rotating there, and drawing the source
            // centred on that point turns the photo about its middle, so it fills the new canvas
            // exactly.
            g.translate(width / 2.0, height / 2.0);
            g.rotate(Math.toRadians(degrees));
            g.drawImage(source, -source.getWidth() / 2, -source.getHeight() / 2, null);
            g.dispose();
            return rotated;
        } catch (Exception ex) {
            CLog.log("CSource.rotateImage Error: " + ex.toString());
            return null;
        }
    }
}
