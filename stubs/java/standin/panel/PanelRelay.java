/*
 * Stands for the vendor's panel cloud relay (panel-cloud.example, TCP 2901) and the one panel
 * behind it. It speaks the frame protocol with the app's own Critto, checks serial, user and
 * password against the web stand-in's stubs/data/web/plants.txt and accounts.txt and the
 * technician code against the installer code in the image, serves reads of the 3042-byte
 * programming image and takes writes into it. The image is the file named by
 * -Dstandin.panel.image (default stubs/data/panel.bin), rewritten on the end frame of a write.
 * -Dstandin.panel.fault makes it misbehave as a faulty relay or panel may: "short" answers the
 * login with a few bytes, "access" answers the remote code with a frame of the wrong length,
 * "read" spoils the first read reply of a connection, "write" turns every data chunk down with 0x15 and "end" refuses
 * the end frame of a write with 0x1B.
 */
package standin.panel;

import com.quarara.combiEasy.network.Critto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;

public class PanelRelay {

    private static final Path WEB = Paths.get("stubs/data/web");

    /**
     * Starts the relay once per JVM (a mark in the system properties also covers Robolectric's class
     * loaders).
     */
    public static synchronized void start() throws IOException {
        if (System.getProperties().putIfAbsent("standin.panel.started", "1") != null)
            return;
        ServerSocket server = new ServerSocket(2901, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static Path image() {
        return Paths.get(System.getProperty("standin.panel.image", "stubs/data/panel.bin"));
    }

    private static void serve(Socket s) {
        try (Socket sk = s) {
            sk.setTcpNoDelay(true);
            InputStream in = sk.getInputStream();
            OutputStream out = sk.getOutputStream();
            Critto c = new Critto();
            // The key frame is CryptData with the internal key in place of the session key.
            // decryptKey takes that layer off without the seed, which reads the same only because
            // the placeholder key is all zero.
            Field f = Critto.class.getDeclaredField("TCPKeyInt");
            f.setAccessible(true);
            c.TCPPKKey = (int[]) f.get(c);
            byte[] key = new byte[8];
            new Random().nextBytes(key);
            send(out, c, key);
            c.TCPPKKey = new int[key.length];
            for (int i = 0; i < key.length; i++)
                c.TCPPKKey[i] = key[i] & 0xFF;
            byte[] img = Files.readAllBytes(image());
            byte[] p;
            boolean spoilt = false;
            while ((p = receive(in, c)) != null) {
                String fault = System.getProperty("standin.panel.fault", "");
                switch (p[0]) {
                    case 0x07:
                        if (fault.equals("short")) {
                            out.write(new byte[5]);
                            break;
                        }
                        int u = 2 + p[1];
                        int w = u + 1 + p[u];
                        reply(out, c, known(text(p, 2, p[1]), text(p, u + 1, p[u]), text(p, w + 1, p[w])));
                        break;
                    case 0x02:
                        if (fault.equals("access"))
                            send(out, c, new byte[4]);
                        else
                            reply(out, c, true);
                        break;
                    case 0x01:
                        reply(out, c, text(p, 2, p[1]).equals(text(img, 672, 6)));
                        break;
                    case (byte) 0x80:
                        send(out, c, new byte[]{(byte) 0x80, 0x02, 0x30, (byte) 0xB2});
                        break;
                    case 0x30:
                        int a = (p[2] & 0xFF) + (p[3] & 0xFF) * 256, n = p[5] & 0xFF;
                        byte[] r = Arrays.copyOf(Arrays.copyOfRange(img, a, a + n), n + 1);
                        for (int i = 0; i < n; i++)
                            r[n] ^= r[i];
                        if (fault.equals("read") && !spoilt) {
                            // its swap position points past the frame's end
                            spoilt = true;
                            byte[] frame = new byte[r.length + 13];
                            c.CryptData(r, r.length, frame);
                            frame[1] = (byte) 0xFF;
                            out.write(frame);
                        } else
                            send(out, c, r);
                        break;
                    case 0x10:
                        a = (p[2] & 0xFF) + (p[3] & 0xFF) * 256;
                        n = p[5] & 0xFF;
                        if (a == 0xFFFF && fault.equals("end")) {
                            reply(out, c, false);
                            break;
                        }
                        if (n > 0 && fault.equals("write")) {
                            send(out, c, new byte[]{0x15});
                            break;
                        }
                        if (a == 0xFFFF)
                            Files.write(image(), img);
                        else if (n > 0)
                            System.arraycopy(p, 6, img, a, n);
                        reply(out, c, true);
                        break;
                }
            }
        } catch (Exception e) {
            // the app closed the connection
        }
    }

    /**
     * One frame: byte 0 is its length in clear. Returns the decrypted payload, or null at the end.
     */
    private static byte[] receive(InputStream in, Critto c) throws IOException {
        int len = in.read();
        if (len < 0)
            return null;
        byte[] frame = new byte[len];
        frame[0] = (byte) len;
        if (in.readNBytes(frame, 1, len - 1) < len - 1)
            return null;
        byte[] p = new byte[len - 13];
        c.decryptData(frame, len, p);
        return p;
    }

    /** Each frame goes out in one write, since the app takes one read as one frame. */
    private static void send(OutputStream out, Critto c, byte[] payload) throws IOException {
        byte[] frame = new byte[payload.length + 13];
        c.CryptData(payload, payload.length, frame);
        out.write(frame);
        out.flush();
    }

    private static void reply(OutputStream out, Critto c, boolean ok) throws IOException {
        send(out, c, new byte[]{ok ? (byte) 0x06 : (byte) 0x1B});
    }

    /** Text of a field, 0xFF padding dropped. */
    private static String text(byte[] b, int off, int len) {
        int n = 0;
        while (n < len && b[off + n] != (byte) 0xFF)
            n++;
        return new String(b, off, n, StandardCharsets.ISO_8859_1);
    }

    /**
     * The web stand-in's data: user|md5 of the password|... in accounts.txt, user|SN|... in plants.txt.
     * The app's dialog sends the password as typed.
     */
    private static boolean known(String sn, String user, String pass) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(pass.getBytes(StandardCharsets.UTF_8)))
            md5.append(String.format("%02x", b));
        return rows("accounts").anyMatch(a -> a[0].equals(user) && a[1].equals(md5.toString()))
                && rows("plants").anyMatch(p -> p[0].equals(user) && p[1].equals(sn));
    }

    private static Stream<String[]> rows(String name) throws IOException {
        return Files.readAllLines(WEB.resolve(name + ".txt")).stream()
                .filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\\|", -1));
    }
}
