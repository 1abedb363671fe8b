/*
 * Stand-in for the vendor web host (Constants.Net HEAD_IMAGE_URL / UPDATE_HEAD_FILE_URL, the
 * pages WebActivity shows, the apk that check version names): the web part of LockServer, on
 * com.sun.net.httpserver, files kept in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request by path: a POST to the upload path stores the image under
 * /userIcon/user/file, and later GETs of that path return it; three fixed HTML pages are served;
 * the apk is served only for the LockServer's current versionName, and any other path gets 404. A
 * RuntimeException while handling yields a 400 reply carrying the exception text.
 */
class LockServerWeb implements HttpHandler {
    private static final Charset RAW = Charset.forName("ISO-8859-1"), UTF8 = Charset.forName("UTF-8");
    private final LockServer server;
    private final HttpServer http;
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    LockServerWeb(LockServer server, int port) throws IOException {
        this.server = server;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    String apkUrl(String versionName) {
        return server.webBase() + "/apk/smartlock-" + versionName + ".apk";
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/userIcon/upload_file.php") && "POST".equals(ex.getRequestMethod())) {
                upload(ex);
            } else if (path.startsWith("/userIcon/") && images.containsKey(path)) {
                reply(ex, 200, "image/png", images.get(path));
            } else if (path.equals("/product") || path.equals("/service") || path.equals("/shop")) {
                String title = path.equals("/product") ? "Product center" : path.equals("/service") ? "Service center" : "Shop";
                reply(ex, 200, "text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>Smart lock " + path.substring(1) + " page.</p></body></html>").getBytes(UTF8));
            } else if (path.equals("/apk/smartlock-" + server.versionName + ".apk")) {
                // The body is a single text line naming the version, not an Android package.
                reply(ex, 200, "application/vnd.android.package-archive",
                        ("smartlock update package " + server.versionName + " (" + server.versionCode + ")\n").getBytes(UTF8));
            } else {
                reply(ex, 404, "text/plain", "not found".getBytes(UTF8));
            }
        } catch (RuntimeException e) {
            LockServer.log("web " + path + ": " + e);
            reply(ex, 400, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    /** multipart/form-data with the fields user_id and upfile (the image). */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(readAll(ex.getRequestBody()), RAW);
        String userId = null, fileName = null;
        byte[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end), value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            if (head.contains("name=\"user_id\"")) {
                userId = value.trim();
            } else if (head.contains("name=\"upfile\"")) {
                int f = head.indexOf("filename=\"") + 10;
                fileName = head.substring(f, head.indexOf('"', f));
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                file = value.getBytes(RAW);
            }
        }
        if (userId == null || file == null || fileName.isEmpty()) {
            reply(ex, 400, "application/json", "{\"code\":1,\"msg\":\"missing user_id or upfile\"}".getBytes(UTF8));
            return;
        }
        images.put("/userIcon/" + userId + "/" + fileName, file);
        LockServer.log("head image of user " + userId + ": " + fileName + " (" + file.length + " bytes)");
        reply(ex, 200, "application/json", ("{\"code\":0,\"msg\":\"ok\",\"file\":" + LockServer.q(fileName) + "}").getBytes(UTF8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
