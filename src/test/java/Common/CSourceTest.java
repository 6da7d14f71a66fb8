/*
 * Checks CSource's helpers that classify media by file extension, split a relative path into file
 * name, base name and directory, and read a rotation in degrees from a JPEG. It also checks that
 * CFile.searchFolder lists only photos and videos from a temporary folder. No test depends on
 * another's state.
 */
package Common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CSourceTest {
    @Test
    void typeByExtension() {
        // The upper-case "JPG" still maps to image/jpeg, and the leading directory does not affect
        // the result.
        assertEquals("image/jpeg", CSource.getContentType("20261217/AB_1.JPG"));
        assertEquals("video/mp4", CSource.getContentType("AB_2.mp4"));
        // An extension that is neither photo nor video gives null, not a default type.
        assertNull(CSource.getContentType("AB_1.xml"));
        assertTrue(CSource.isImage("AB_1.png"));
        assertFalse(CSource.isImage("AB_2.mov"));
        assertTrue(CSource.isVideo("AB_2.mov"));
    }

    @Test
    void onlyPhotosAndVideosAreListed(@TempDir Path folder) throws Exception {
        Files.write(folder.resolve("AB_1.jpg"), new byte[1]);
        Files.write(folder.resolve("AB_1.xml"), new byte[1]);
        Files.write(folder.resolve("AB_2.webm"), new byte[1]);
        Files.write(folder.resolve("AB_3.txt"), new byte[1]);
        CPrefs.startPref("/BambooTest/CSource");
        // With pattern "ab" against files named AB_, the expected count of 2 is AB_1.jpg and
        // AB_2.webm; the xml and txt files are left out.
        assertEquals(2, CFile.searchFolder(folder.toString(), "ab").size());
    }

    @Test
    void partsOfAPath() {
        assertEquals("AB_1.jpg", CSource.getFilename("20261217/AB_1.jpg"));
        assertEquals("AB_1", CSource.getBaseName("20261217/AB_1.jpg"));
        assertEquals("20261217", CSource.getFileDirectory("20261217/AB_1.jpg"));
        // A path with no directory gives an empty string, not null.
        assertEquals("", CSource.getFileDirectory("AB_1.jpg"));
    }

    @Test
    void rotationFromExifOrientation() throws Exception {
        // The fixture photos come from the test classpath and are expected to give 180, 90 and 270
        // degrees.
        assertEquals(180, CSource.getRotation(resource("orientation3.jpg")));
        assertEquals(90, CSource.getRotation(resource("orientation6.jpg")));
        assertEquals(270, CSource.getRotation(resource("orientation8.jpg")));
        // A file that does not exist gives 0 rather than throwing.
        assertEquals(0, CSource.getRotation("no-such-photo.jpg"));
    }

    /**
     * Turns a classpath resource into a file-system path through its URI, so getRotation gets a
     * plain path; a missing resource makes getResource return null and the call fails.
     */
    static String resource(String name) throws Exception {
        return new File(CSourceTest.class.getResource("/" + name).toURI()).getPath();
    }
}
