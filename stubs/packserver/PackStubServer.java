/*
 * Stand-in for the NameArt pack server (the real host cannot be had here). JDK only; bound to
 * 127.0.0.1 on a free port (or the port given to start). At start it writes a tiny sample catalogue
 * into a temp dir: <root>/<Kind>/[<category>/]<file> plus the <Kind>_Thumb thumbnails, and serves
 * it under /<pack name>/<Kind>/... as the app builds its URLs (GET, with Content-Length).
 * A POST with the form field type=fonts|backgrounds|watercolor|frame|patterns|shapes|stickers gets
 * {"result":[{"categoryname":..,"dataResult":[{"path":..}]}]} built from the files of that Kind:
 * one result per sub-folder, or a single result when the folder has no sub-folders. A Kind whose
 * folder is missing answers 404. Tests may set reply (the JSON every POST gets) and chunked (no
 * Content-Length).
 */
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PackStubServer {

    private static final Map<String, String> KINDS = new HashMap<>();

    static {
        KINDS.put("fonts", "Fonts");
        KINDS.put("backgrounds", "Backgrounds");
        KINDS.put("watercolor", "WaterColor");
        KINDS.put("frame", "Frames");
        KINDS.put("patterns", "Patterns");
        KINDS.put("shapes", "Shapes");
        KINDS.put("stickers", "Stickers");
    }

    public final File root;
    public String reply;
    public boolean chunked;
    private final String pack;
    private HttpServer server;

    public PackStubServer(String pack) throws IOException {
        this.pack = pack;
        root = Files.createTempDirectory("packserver").toFile();
        String[] fonts = {"All", "3D", "Calligraphy", "Decorative", "Cursive", "Grunge", "Brushed", "Comic", "Halloween", "Letterbat"};
        File dejavu = new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf");
        byte[] font = dejavu.isFile() ? Files.readAllBytes(dejavu.toPath()) : "not a font".getBytes("UTF-8");
        for (String cat : fonts) {
            String name = cat.toLowerCase() + "_dl1";
            write("Fonts/" + cat + "/" + name + ".ttf", font);
            write("Fonts_Thumb/" + cat + "/" + name + ".png", image("png", 0x3366cc));
        }
        for (String cat : new String[]{"All", "Smoke", "Geometry", "Love", "Flower", "Paint", "Neon"}) {
            write("Backgrounds/" + cat + "/bg_dl1.jpg", image("jpg", 0x884422));
            write("Backgrounds_Thumb/" + cat + "/bg_dl1.jpg", image("jpg", 0x884422));
        }
        for (String cat : new String[]{"3D", "Smoke", "Brush", "Spray"}) {
            write("WaterColor/" + cat + "/wc_dl1.png", image("png", 0x22aa88));
            write("WaterColor_Thumb/" + cat + "/wc_dl1.png", image("png", 0x22aa88));
        }
        write("WaterColor/3D/wc_dl1_overlay.png", image("png", 0xffffff));
        write("Frames/fr_dl1.png", image("png", 0xaa2222));
        write("Frames_Thumb/fr_dl1.png", image("png", 0xaa2222));
        write("Patterns/pt_dl1.jpg", image("jpg", 0x2222aa));
        write("Shapes/sh_dl1.png", image("png", 0x000000));
        write("Stickers/hearts.png", image("png", 0xee3377));
        write("Stickers/hearts.zip", zip("hearts/", "hearts/thumb_hearts.png", "hearts/h1.png", "hearts/h2.png"));
    }

    /** Binds 127.0.0.1 (port 0 = a free one) and returns the base URL, ending with "/". */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Stops the server and deletes its files. */
    public void stop() {
        server.stop(0);
        delete(root);
    }

    /** Writes a served file, relative to root, e.g. "Frames/fr_dl2.png". */
    public void write(String path, byte[] data) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    public static byte[] image(String format, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64; i++) {
            img.setRGB(i % 8, i / 8, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** A zip of the given entries: names ending with "/" are folders, the others 8x8 PNGs. */
    public static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : entries) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write(image("png", 0xee3377));
                }
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = null;
            String contentType = "application/octet-stream";
            if ("POST".equals(ex.getRequestMethod())) {
                String type = null;
                for (String pair : new String(readAll(ex.getRequestBody()), "UTF-8").split("&")) {
                    if (pair.startsWith("type=")) {
                        type = URLDecoder.decode(pair.substring(5), "UTF-8");
                    }
                }
                File kind = type == null || !KINDS.containsKey(type) ? null : new File(root, KINDS.get(type));
                if (reply != null || kind != null && kind.isDirectory()) {
                    body = (reply != null ? reply : catalogue(kind)).getBytes("UTF-8");
                    contentType = "application/json; charset=utf-8";
                }
            } else if ("GET".equals(ex.getRequestMethod())) {
                String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
                String prefix = pack.isEmpty() ? "/" : "/" + pack + "/";
                if (path.startsWith(prefix)) {
                    File f = new File(root, path.substring(prefix.length()));
                    if (f.isFile() && f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                        body = Files.readAllBytes(f.toPath());
                    }
                }
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", contentType);
            ex.sendResponseHeaders(200, chunked ? 0 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static String catalogue(File kind) {
        File[] subs = kind.listFiles(File::isDirectory);
        StringBuilder json = new StringBuilder("{\"result\":[");
        if (subs == null || subs.length == 0) {
            category(json, kind);
        } else {
            Arrays.sort(subs);
            for (int i = 0; i < subs.length; i++) {
                if (i > 0) json.append(',');
                category(json, subs[i]);
            }
        }
        return json.append("]}").toString();
    }

    /** Lists the items of one category: sticker zips and watercolor overlays go with their item. */
    private static void category(StringBuilder json, File dir) {
        json.append("{\"categoryname\":").append(quote(dir.getName())).append(",\"dataResult\":[");
        String[] names = dir.list();
        Arrays.sort(names);
        boolean first = true;
        for (String name : names) {
            if (new File(dir, name).isFile() && !name.endsWith(".zip") && !name.contains("_overlay.")) {
                json.append(first ? "" : ",").append("{\"path\":").append(quote(name)).append('}');
                first = false;
            }
        }
        json.append("]}");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }
}
