/*
 * Stand-in for the vendor's web servers (www.vendor.example, api.vendor.example,
 * www.alarm-vendor.example, cloud.example, translate.googleapis.com). One HTTPS server on
 * 127.0.0.1:443 answers every host, by path: software/ManualLogin.php, api/command_v2.php,
 * cloud/combieasy_command_v2.php, the plain files under manuali/tec/ and translate_a/single.
 * Its data is read from stubs/data/web/*.txt, its key from stubs/standin.jks; what requests
 * change (news read, serials set, quotes removed, tokens) is kept in memory only.
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class VendorServer {

    static final String DATA = "stubs/data/web/", TEC = "/public/File/manuali/tec/";
    static final String S1 = "\u0001", S2 = "\u0002";

    static List<String[]> accounts, news, products, quotes, manuals, serials, plants, videos, spam;

    /**
     * user -> the decoded par2 of the last setuser_token (id\1"0"\1token\1device\1type\1enable).
     * Kept in the system properties, so that a test in any Robolectric sandbox sees the running server's map.
     */
    @SuppressWarnings("unchecked")
    public static final Map<String, String> tokens = (Map<String, String>) System.getProperties()
            .computeIfAbsent("standin.web.tokens", k -> new ConcurrentHashMap<String, String>());

    /** Starts the server once per JVM (a mark in the system properties also covers Robolectric's class loaders). */
    public static synchronized void start() throws Exception {
        if (System.getProperties().putIfAbsent("standin.web.started", "1") != null)
            return;
        accounts = rows("accounts");
        news = rows("news");
        products = rows("products");
        quotes = rows("quotes");
        manuals = rows("manuals");
        serials = rows("serials");
        plants = rows("plants");
        videos = rows("videos");
        spam = rows("spam");
        char[] pw = "standin".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File("stubs/standin.jks"), pw), pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", VendorServer::handle);
        server.start();
    }

    /** The lines of DATA/name.txt split on '|', without comments and blank lines. */
    static List<String[]> rows(String name) throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of(DATA + name + ".txt"), UTF_8))
            if (!line.isBlank() && !line.startsWith("#"))
                list.add(line.split("\\|", -1));
        return list;
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/public/File/software/ManualLogin.php"))
                send(ex, 200, "text/plain", manualLogin(form(body)).getBytes(ISO_8859_1));
            else if (path.equals("/cloud/combieasy_command_v2.php") || path.equals("/api/command_v2.php"))
                send(ex, 200, "text/plain; charset=utf-8", cloud(form(body)).getBytes(UTF_8));
            else if (path.equals("/translate_a/single") && Boolean.getBoolean("standin.translate.down"))
                send(ex, 503, "text/plain", "unavailable".getBytes(UTF_8));
            else if (path.equals("/translate_a/single"))
                send(ex, 200, "application/json; charset=utf-8", translate(ex.getRequestURI().getRawQuery()).getBytes(UTF_8));
            else if (path.startsWith(TEC))
                file(ex, path.substring(TEC.length()));
            else
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** The form body: pairs split on '&' and the first '=', URL-decoded as a PHP server does ('+' turns into a
     *  space), then whitespace dropped, as PHP's base64_decode skips it. */
    static Map<String, String> form(byte[] body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : new String(body, ISO_8859_1).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0)
                map.put(pair.substring(0, i).trim(), URLDecoder.decode(pair.substring(i + 1), ISO_8859_1).replaceAll("\\s", ""));
        }
        return map;
    }

    static String dec(String b64) {
        return b64 == null ? "" : new String(Base64.getDecoder().decode(b64), UTF_8);
    }

    static String b64(Object text) {
        return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(text.toString().getBytes(UTF_8)) + "\n";
    }

    /** The account row of "user\1pass", or a one-element array holding "usererr" or "autherr". */
    static String[] account(String credentials) {
        String[] up = credentials.split(S1, -1);
        for (String[] a : accounts)
            if (a[0].equals(up[0]))
                return up.length == 2 && a[1].equals(up[1]) ? a : new String[]{"autherr"};
        return new String[]{"usererr"};
    }

    static void add(StringBuilder sb, String... fields) {
        if (sb.length() > 0)
            sb.append(S2);
        sb.append(String.join(S1, fields));
    }

    static boolean read(String[] item, String user) {
        return Arrays.asList(item[4].split(",")).contains(user);
    }

    /** Whether a news item is for the account's type (an empty list of types: for all). */
    static boolean shown(String[] item, String[] account) {
        return item[5].isEmpty() || Arrays.asList(item[5].split(",")).contains(account[2]);
    }

    /** ManualLogin.php: every value is Base64, and so is the reply. */
    static synchronized String manualLogin(Map<String, String> p) {
        String req = dec(p.get("req")), arg = dec(p.get("param2"));
        String[] a = account(dec(p.get("param")));
        if (a.length == 1)
            return b64(req.equals("getNews") || req.equals("getAllPrev") ? "" : req.equals("getManualsNew") ? "accesserr" : a[0]);
        String user = a[0], piva = a[8];
        StringBuilder sb = new StringBuilder();
        switch (req) {
            case "usAuth":
                int unread = 0;
                for (String[] n : news)
                    if (shown(n, a) && !read(n, user))
                        unread++;
                sb.append(String.join(S1, "authok", a[2], "" + unread, a[3]));
                if (!a[2].equals("privato"))
                    sb.append(S1).append(String.join(S1, Arrays.copyOfRange(a, 4, 9)));
                break;
            case "getNews":
                for (String[] n : news)
                    if (shown(n, a))
                        add(sb, n[0], n[1], n[2], n[3], read(n, user) ? "1" : "0");
                break;
            case "setReadNews":
                for (String[] n : news)
                    if (n[0].equals(arg) && !read(n, user))
                        n[4] += "," + user;
                sb.append("ok");
                break;
            case "getProd":
            case "getAcc":
                for (String[] r : products)
                    if (r[0].equals(arg))
                        add(sb, Arrays.copyOfRange(r, 1, r.length));
                break;
            case "getAllPrev":
                for (String[] q : quotes)
                    if (q[0].equals(piva) && q[0].equals(dec(p.get("p_iva"))))
                        add(sb, q[1], q[2], q[3], q[4]);
                break;
            case "getPrev":
                for (String[] q : quotes)
                    if (q[0].equals(piva) && arg.equals(q[0] + S1 + q[1]))
                        return "YXV0aG9r" + Base64.getEncoder().encodeToString(pdf("Preventivo " + q[1],
                                "Cliente: " + q[3], "Data: " + q[4], "Totale: " + q[2] + " EUR"));
                sb.append("notfound");
                break;
            case "removePrev":
                sb.append(quotes.removeIf(q -> q[0].equals(piva) && q[0].equals(dec(p.get("piva"))) && q[1].equals(arg)) ? "ok" : "notfound");
                break;
            case "getManualsNew":
                sb.append("notvalid");
                for (String[] m : manuals)
                    if (m[0].equals(arg)) {
                        sb.setLength(0);
                        if (m[1].equals("1") && a[2].equals("privato"))
                            sb.append("accesserr");
                        else if (m[2].isEmpty())
                            sb.append("fileerr");
                        else
                            sb.append(String.join(S2, m[2], m[3], m[4], m[5].isEmpty() ? "" : String.join(S1, Arrays.copyOfRange(m, 5, 10))));
                    }
                break;
            case "getSN":
                for (String[] s : serials)
                    if (s[1].equals(user))
                        add(sb, s[0], s[2], s[3], s[4]);
                break;
            case "snSet":
                sb.append("notvalid");
                for (String[] s : serials)
                    if (s[0].equals(arg)) {
                        sb.setLength(0);
                        if (!s[1].isEmpty())
                            sb.append("alreadyset");
                        else {
                            s[1] = user;
                            sb.append(String.join(S1, "ok", s[2], s[3], s[4]));
                        }
                    }
                break;
        }
        return b64(sb);
    }

    /** The cloud endpoints: req is plain text, par and par2 are Base64, the reply is plain text. */
    static synchronized String cloud(Map<String, String> p) {
        String req = p.getOrDefault("req", "");
        String[] a = account(dec(p.get("par")));
        if (a.length == 1)
            return req.equals("getuser_impianti") ? "" : a[0];
        StringBuilder sb = new StringBuilder();
        switch (req) {
            case "setuser_token":
                tokens.put(a[0], dec(p.get("par2")));
                return "1";
            case "deluser_token":
                // par2 is id_user\1token: with another id_user the token stays registered
                if (!dec(p.get("par2")).split(S1)[0].equals(a[3]))
                    return "0";
                tokens.remove(a[0]);
                return "1";
            case "getuser_impianti":
                if (dec(p.get("par2")).equals(a[3]))
                    for (String[] r : plants)
                        if (r[0].equals(a[0]))
                            add(sb, Arrays.copyOfRange(r, 1, r.length));
        }
        return sb.toString();
    }

    /**
     * translate_a/single: the text comes back untranslated, in the reply's JSON shape; while the
     * system property standin.translate.down is "true" (set by a test), the service answers 503.
     */
    static String translate(String query) {
        String q = "";
        for (String kv : String.valueOf(query).split("&"))
            if (kv.startsWith("q="))
                q = URLDecoder.decode(kv.substring(2), UTF_8);
        StringBuilder json = new StringBuilder("\"");
        for (char c : q.toCharArray())
            if (c == '"' || c == '\\')
                json.append('\\').append(c);
            else if (c < 0x20)
                json.append(String.format("\\u%04x", (int) c));
            else
                json.append(c);
        json.append('"');
        return "[[[" + json + "," + json + ",null,null,1]],null,\"it\"]";
    }

    /** The plain files under manuali/tec/: banners, news pages and pictures, videos, PDFs. */
    static void file(HttpExchange ex, String name) throws IOException {
        String base = name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.[^.]*$", "");
        if (name.equals("spam/spam.txt")) {
            StringBuilder sb = new StringBuilder();
            for (String[] s : spam)
                sb.append(s[0]).append('\n');
            send(ex, 200, "text/plain", sb.toString().getBytes(UTF_8));
            return;
        }
        if (name.endsWith(".png") || name.endsWith(".jpg")) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", picture(name));
            return;
        }
        if (name.endsWith(".pdf")) {
            send(ex, 200, "application/pdf", pdf(base));
            return;
        }
        List<String[]> rows = name.startsWith("vid/") && name.endsWith(".txt") ? videos
                : name.startsWith("newsletter/") && name.endsWith(".html") ? news : List.of();
        for (String[] r : rows)
            if (r[0].equals(base)) {
                String text = rows == videos ? r[1] + "\n" : "<html><body><h1>" + r[1] + "</h1><p>" + r[2] + "</p></body></html>";
                send(ex, 200, rows == videos ? "text/plain" : "text/html; charset=utf-8", text.getBytes(UTF_8));
                return;
            }
        send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
    }

    /** A 32x32 picture in one colour taken from its name, PNG or JPEG after the name's extension. */
    static byte[] picture(String name) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                img.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.endsWith(".png") ? "png" : "jpg", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing the given lines in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 800 Td 20 TL");
        for (String line : lines)
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(ISO_8859_1);
    }
}
