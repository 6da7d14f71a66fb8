/*
 * Runs the real web server on a free port against temporary search and prints folders, and checks
 * each page over HTTP. start builds the fixture once: copies of one test photo under several
 * names, one of them in today's date folder, a fixed pseudo-random video, and a product from the
 * examples. settings clears the preferences before every test and sets only the two folders back,
 * so each test starts from defaults and sets what it needs, while all tests share one server.
 */
package Bamboo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Common.CPrefs;
import Common.CSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Starts the web server as Bamboo_2.main does and fetches each page as a browser would
class WebServerTest
{
    /**
     * Today's date as yyyyMMdd, naming the folder that the search-today check expects to be
     * searched.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private static Path folder;
    private static Path prints;
    /**
     * Ten thousand bytes, so the range tests can check exact offsets such as the last 2000.
     */
    private static byte[] video = new byte[10000];
    private static String port;
    private static String base;

    @BeforeAll
    static void start() throws Exception
    {
        folder = Files.createTempDirectory("bamboo-search");
        prints = Files.createTempDirectory("bamboo-prints");
        Files.createDirectories(folder.resolve(TODAY));
        // The copies give a plain match, a match inside today's folder, a non-match, and a name
        // with an apostrophe and a letter outside ASCII.
        Files.copy(Paths.get(WebServerTest.class.getResource("/orientation6.jpg").toURI()), folder.resolve("CODE_1.jpg"));
        Files.copy(folder.resolve("CODE_1.jpg"), folder.resolve(TODAY + "/CODE_3.jpg"));
        Files.copy(folder.resolve("CODE_1.jpg"), folder.resolve("OTHER_1.jpg"));
        Files.copy(folder.resolve("CODE_1.jpg"), folder.resolve("CODE_Zo\u00eb's.jpg"));
        // A fixed seed makes the video's bytes the same on every run.
        new Random(1).nextBytes(video);
        Files.write(folder.resolve("CODE_2.mp4"), video);
        // The product files are copied into Config.DEFAULT_PRODUCTS_FOLDER, replacing existing
        // copies so that a rerun does not fail on files already there.
        Path product = Paths.get(Config.DEFAULT_PRODUCTS_FOLDER, "P100");
        Files.createDirectories(product);
        for (String file : new String[] {"teplate.xml", "icon.png"})
        {
            Files.copy(Paths.get("examples/Products/P100", file), product.resolve(file), StandardCopyOption.REPLACE_EXISTING);
        }

        CPrefs.startPref("/BambooTest/WebServer");
        Preferences.userRoot().node("/BambooTest/WebServer").clear();
        // A socket on port 0 is opened only to learn a free port number, then closed so the web
        // server can bind it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = String.valueOf(socket.getLocalPort());
        }
        CPrefs.setStringPref(Config.PREF_PORT, port);
        // Constructing the WebServer starts it, and it stays up for every test in the class.
        Bamboo_2.ws = new WebServer();
        base = "http://localhost:" + port;
    }

    @BeforeEach
    void settings() throws Exception
    {
        // The port is cleared along with everything else; only the two folders below are set back.
        Preferences.userRoot().node("/BambooTest/WebServer").clear();
        CPrefs.setStringPref("searchfolder", folder.toString());
        CPrefs.setStringPref("printsfolder", prints.toString());
    }

    static HttpResponse<byte[]> get(String path, String... headers) throws Exception
    {
        // Headers are given as alternating names and values, for example Range then bytes=8000-.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
        if (headers.length > 0)
        {
            request.headers(headers);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    static String page(String path) throws Exception
    {
        // Pages are decoded as UTF-8, so names with letters outside ASCII compare correctly.
        return new String(get(path).body(), "UTF-8");
    }

    @Test
    void startPageAndUnknownPath() throws Exception
    {
        assertTrue(Bamboo_2.serverRunning);
        HttpResponse<byte[]> start = get("/");
        assertEquals(200, start.statusCode());
        assertTrue(new String(start.body()).contains("name=\"search\""));
        // The scan link is absent until scanenabled is true.
        assertFalse(new String(start.body()).contains("SCAN"));
        CPrefs.setStringPref("scanenabled", "true");
        assertTrue(page("/").contains("/search/scan/"));

        HttpResponse<byte[]> missing = get("/nothing/");
        // An unknown path gets status 404 and the error page.
        assertEquals(404, missing.statusCode());
        assertTrue(new String(missing.body()).contains("Error 404"));
    }

    @Test
    void searchListsMatchingPhotosAndVideos() throws Exception
    {
        // The lowercase term still finds the CODE_ files, so matching ignores case; files in
        // subfolders are found, with the slash encoded as %2F.
        String results = page("/search/?search=code");
        assertTrue(results.contains("filename=CODE_1.jpg") && results.contains("filename=CODE_2.mp4"));
        assertTrue(results.contains("filename=" + TODAY + "%2FCODE_3.jpg"));
        assertFalse(results.contains("OTHER_1") || results.contains("startTimeout"));
        // a name with an apostrophe and a letter outside ASCII is shown whole, and its flag's script stays quoted
        assertTrue(results.contains("</div>CODE_Zo\u00eb&apos;s.jpg</div>"));
        // In the script argument the apostrophe is both escaped and backslashed, so it cannot end
        // the quoted string early.
        assertTrue(results.contains("markImage('CODE_Zo\u00eb\\&apos;s.jpg',"));

        // The images-only view drops the video, and the timeout setting becomes the argument of
        // startTimeout.
        CPrefs.setStringPref("viewtype", Config.VIEW_IMAGES);
        CPrefs.setStringPref("timeout", "30");
        results = page("/search/?search=CODE");
        assertFalse(results.contains("CODE_2.mp4"));
        assertTrue(results.contains("startTimeout(30)"));

        // With search-today on, only the date folder is searched, so CODE_3 appears and CODE_1
        // does not.
        CPrefs.setStringPref("searchtoday", "true");
        results = page("/search/?search=CODE");
        assertTrue(results.contains("CODE_3.jpg") && !results.contains("CODE_1.jpg"));

        // A term with no match gives the noresults block.
        assertTrue(page("/search/?search=NONE").contains("class=\"noresults\""));
    }

    @Test
    void scanPageCarriesTheScannerHeader() throws Exception
    {
        HttpResponse<byte[]> scan = get("/search/scan/");
        // The scan page answers with a PhotoTouch-Plus-Scanner header of Start and a form that
        // posts back to /search/.
        assertEquals("Start", scan.headers().firstValue("PhotoTouch-Plus-Scanner").orElse(null));
        assertTrue(new String(scan.body()).contains("action=\"/search/\""));
    }

    @Test
    void photoIsTurnedUpright() throws Exception
    {
        // orientation 6: stored lying on its side, blue on the left, so blue comes up on top
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(get("/images/image/CODE_1.jpg?filename=CODE_1.jpg").body()));
        // Upright, the photo is 20 wide and 40 high, its sides swapped by the quarter turn.
        assertEquals(20, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // The low byte is blue, tested at (10,5) near the top; bits 16 to 23 are red, tested at
        // (10,35) near the bottom.
        assertTrue((photo.getRGB(10, 5) & 0xff) > 200);
        assertTrue((photo.getRGB(10, 35) >> 16 & 0xff) > 200);
    }

    @Test
    void videoIsServedWholeAndByRange() throws Exception
    {
        // Without a Range header the whole file comes back byte for byte.
        assertArrayEquals(video, get("/images/video/CODE_2.mp4?filename=CODE_2.mp4").body());

        // An open range from 8000 gets status 206, the last 2000 bytes, and a Content-Range of
        // bytes 8000-9999/10000.
        HttpResponse<byte[]> end = get("/images/video/CODE_2.mp4?filename=CODE_2.mp4", "Range", "bytes=8000-");
        assertEquals(206, end.statusCode());
        assertEquals("bytes 8000-9999/10000", end.headers().firstValue("Content-Range").orElse(null));
        assertArrayEquals(Arrays.copyOfRange(video, 8000, 10000), end.body());

        // Range ends are inclusive: 100-599 is 500 bytes, the same as copying from 100 to 600.
        HttpResponse<byte[]> middle = get("/images/video/CODE_2.mp4?filename=CODE_2.mp4", "Range", "bytes=100-599");
        assertArrayEquals(Arrays.copyOfRange(video, 100, 600), middle.body());
    }

    @Test
    void flagIsKeptBesideThePhoto() throws Exception
    {
        // Marking must work both for a top-level photo and for one in a subfolder passed with its
        // slash encoded.
        for (String photo : new String[] {"CODE_1.jpg", TODAY + "%2FCODE_3.jpg"})
        {
            assertEquals("OK", page("/images/mark/?filename=" + photo));
            assertEquals("TRUE", page("/images/ismarked/?filename=" + photo));
        }
        // The flag file sits beside the photo, with the photo's base name and .xml.
        assertTrue(new File(folder.toFile(), TODAY + "/CODE_3.xml").exists());
        String results = page("/search/?search=CODE");
        // Splitting on flag-on.png and subtracting one counts its occurrences: four while two
        // photos are marked, two after one is unmarked.
        assertEquals(4, results.split("flag-on.png").length - 1);
        // The flag's XML file must not be listed as a result.
        assertFalse(results.contains("CODE_1.xml"));

        page("/images/unmark/?filename=CODE_1.jpg");
        assertEquals("FALSE", page("/images/ismarked/?filename=CODE_1.jpg"));
        assertEquals(2, page("/search/?search=CODE").split("flag-on.png").length - 1);

        // A filename that climbs out of the search folder must not leave a flag file in that
        // folder's parent.
        page("/images/mark/?filename=..%2FESCAPE_1.jpg");
        assertFalse(new File(folder.toFile().getParentFile(), "ESCAPE_1.xml").exists());
    }

    @Test
    void productsAreListedAndPrintsOrdered() throws Exception
    {
        // The packages preference turns on the product listing, here the P100 example with its
        // icon and text-layer title.
        CPrefs.setStringPref("packages", "true");
        String results = page("/search/?search=CODE");
        assertTrue(results.contains("src=\"/images/product/?file=icon.png&folder=P100\""));
        assertTrue(results.contains("<div class=\"layertitle\">Text under the photo</div>"));
        assertEquals("image/png", get("/images/product/?file=icon.png&folder=P100").headers().firstValue("Content-Type").orElse(null));

        // An order is written as one XML file in the prints folder, holding the product details
        // from the P100 files and the order's own fields.
        assertEquals("OK", page("/api/print/?filepath=CODE_1.jpg&productid=P100&quantity=2&textvalue=Happy%20day&textlayer=2"));
        File[] orders = prints.toFile().listFiles();
        assertEquals(1, orders.length);
        String order = new String(Files.readAllBytes(orders[0].toPath()), "UTF-8");
        for (String value : new String[] {"<productid>P100</productid>", "<name>Photo Mug</name>", "<quantity>2</quantity>",
                "<imagepath>CODE_1.jpg</imagepath>", "<text>Happy day</text>", "<textlayerzindex>2</textlayerzindex>"})
        {
            assertTrue(order.contains(value), value);
        }

        // Without a quantity the print request fails with status 500 and the error page.
        HttpResponse<byte[]> noQuantity = get("/api/print/?filepath=CODE_1.jpg&productid=P100");
        assertEquals(500, noQuantity.statusCode());
        assertTrue(new String(noQuantity.body()).contains("Error 500"));
    }

    @Test
    void apiPageAndShippedFiles() throws Exception
    {
        // The api page and its script, the shipped script and stylesheet, and an image asset are
        // all served; a missing stylesheet gets 404.
        assertTrue(page("/api/").contains("textlayer"));
        assertEquals("text/javascript", get("/api/bamboo.js").headers().firstValue("Content-Type").orElse(null));
        assertTrue(page("/js/bamboo.js").contains("function printProduct"));
        assertTrue(page("/css/bamboo.css").contains(".fullscreen"));
        assertEquals(200, get("/images/flag-on.png").statusCode());
        assertEquals(404, get("/css/none.css").statusCode());
    }

    @Test
    void demoArtWhileTheLicenceIsNotValid() throws Exception
    {
        // With the licence preferences cleared the licence is not valid, so the banner setting is
        // passed over and the demo banner and background from the jar are served.
        CPrefs.setStringPref("banner", folder.resolve("CODE_1.jpg").toString());
        assertArrayEquals(CSource.getAssetInputStream("Bamboo_web_banner_demo.png").readAllBytes(), get("/images/banner").body());
        assertArrayEquals(CSource.getAssetInputStream("Bamboo_web_BG_demo.jpg").readAllBytes(), get("/images/background").body());
    }

    @Test
    void statusPage() throws Exception
    {
        // The port is set again because settings cleared it before this test.
        CPrefs.setStringPref(Config.PREF_PORT, port);
        String status = page("/status/");
        // The status page shows the version and the configured port as table cells, and a loopback
        // address.
        assertTrue(status.contains("<td>2.0.3</td>") && status.contains("<td>" + port + "</td>"));
        assertTrue(status.contains("127.0.0.1"));
    }
}
