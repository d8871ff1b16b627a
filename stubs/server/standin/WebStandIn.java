// Stand-in for the Instagram web site and media host and for the feedback form server, for tests;
// not a rebuild of them. One MockWebServer acts as an https tunnel proxy for www.instagram.com and
// docs.google.com: the JVM trusts its certificate and sends https through it by system properties.
package standin;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Serves, from a folder with one sub-folder per post (its media files in name order):
 * GET /p/&lt;post&gt;/?__a=1 (the post's JSON; without a sessionid cookie a 302 to /accounts/login/),
 * GET /accounts/login/, GET /media/&lt;post&gt;/&lt;file&gt; (Range: bytes=N- answers 206),
 * GET /media/placeholder.png, POST /forms/d/e/... (fields recorded in {@link #forms}; answered
 * with {@link #formStatus}).
 */
public final class WebStandIn {

    public static final String SITE = "https://www.instagram.com";

    /** Requests other than the proxy's CONNECTs, oldest first. */
    public static final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    /** Fields of each posted feedback form, oldest first. */
    public static final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<>());
    /** The status a form post gets; start sets it back to 200. */
    public static volatile int formStatus;

    public static MockWebServer server;
    private static volatile File posts;
    private static byte[] placeholder;

    private WebStandIn() {
    }

    /**
     * Serves the posts in postsFolder from now on and clears the records. Call it before the code
     * under test makes its first https call (HttpsURLConnection keeps its first socket factory).
     */
    public static synchronized MockWebServer start(File postsFolder) throws Exception {
        posts = postsFolder;
        requests.clear();
        forms.clear();
        formStatus = 200;
        if (server == null) {
            // On a device Retrofit hands its callbacks to the main thread; it does so only when it
            // sees Android's VM name, so it is loaded once under that name, as the app runs there.
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform");
            System.setProperty("java.vm.name", vm);
            // A Robolectric sandbox has its own copy of this class: every copy shares one key and
            // trust store through a system property, since the JVM's https settings are made once.
            HeldCertificate certificate = certificate();
            server = new MockWebServer();
            server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                    .sslSocketFactory(), true);
            server.setDispatcher(new Site());
            server.start(InetAddress.getLoopbackAddress(), 0);
            BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            placeholder = png.toByteArray();
        }
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    private static HeldCertificate certificate() throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path != null && path.contains("standin")) {
            try (InputStream in = new FileInputStream(path)) {
                store.load(in, password);
            }
            X509Certificate cert = (X509Certificate) store.getCertificate("site");
            return new HeldCertificate(new KeyPair(cert.getPublicKey(),
                    (PrivateKey) store.getKey("site", password)), cert);
        }
        HeldCertificate held = new HeldCertificate.Builder().addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName("www.instagram.com").addSubjectAlternativeName("docs.google.com")
                .build();
        store.load(null, null);
        store.setKeyEntry("site", held.keyPair().getPrivate(), password,
                new Certificate[]{held.certificate()});
        store.setCertificateEntry("trusted", held.certificate());
        File file = File.createTempFile("standin", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return held;
    }

    private static final class Site extends Dispatcher {

        private static final MockResponse TUNNEL =
                new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END).clearHeaders();

        @Override
        public MockResponse peek() {
            // MockWebServer opens a tunnel only when the response it peeks at upgrades to TLS.
            return TUNNEL;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return TUNNEL;
            }
            requests.add(request);
            String path = request.getPath().split("\\?")[0];
            String[] parts = path.split("/");
            String range = request.getHeader("Range");
            try {
                if ("POST".equals(request.getMethod()) && path.startsWith("/forms/d/e/")) {
                    Map<String, String> fields = new LinkedHashMap<>();
                    for (String pair : request.getBody().clone().readUtf8().split("&")) {
                        String[] kv = pair.split("=", 2);
                        fields.put(URLDecoder.decode(kv[0], "UTF-8"),
                                kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                    }
                    forms.add(fields);
                    return new MockResponse().setResponseCode(formStatus);
                } else if (path.equals("/accounts/login/")) {
                    return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                            .setBody("<html><body>Log in</body></html>");
                } else if (path.equals("/media/placeholder.png")) {
                    return media(placeholder, "placeholder.png", range);
                } else if (parts.length == 4 && parts[1].equals("media")) {
                    File file = new File(posts, parts[2] + "/" + parts[3]);
                    if (file.isFile()) {
                        return media(Files.readAllBytes(file.toPath()), parts[3], range);
                    }
                } else if (parts.length == 3 && parts[1].equals("p")) {
                    String cookie = request.getHeader("Cookie");
                    if (cookie == null || !cookie.matches("(.*;)?\\s*sessionid=[^;\\s]+.*")) {
                        return new MockResponse().setResponseCode(302)
                                .setHeader("Location", SITE + "/accounts/login/");
                    }
                    String[] files = new File(posts, parts[2]).list();
                    if (files != null && files.length > 0) {
                        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                                .setBody(post(parts[2], files));
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return new MockResponse().setResponseCode(404);
        }

        private static String post(String post, String[] files) {
            Arrays.sort(files);
            // A video shows the post's first image, else the stand-in's placeholder.
            String image = SITE + "/media/placeholder.png";
            for (String file : files) {
                if (!file.endsWith(".mp4")) {
                    image = SITE + "/media/" + post + "/" + file;
                    break;
                }
            }
            Map<String, Object> media = node(post, files[0], image);
            media.put("thumbnail_src", media.get("display_url"));
            if (files.length > 1) {
                media.put("is_video", false);
                List<Object> edges = new ArrayList<>();
                for (String file : files) {
                    edges.add(Collections.singletonMap("node", node(post, file, image)));
                }
                media.put("edge_sidecar_to_children", Collections.singletonMap("edges", edges));
            }
            return new Gson().toJson(Collections.singletonMap("graphql",
                    Collections.singletonMap("shortcode_media", media)));
        }

        private static Map<String, Object> node(String post, String file, String image) {
            String url = SITE + "/media/" + post + "/" + file;
            boolean video = file.endsWith(".mp4");
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("is_video", video);
            node.put("display_url", video ? image : url);
            if (video) {
                node.put("video_url", url);
            }
            node.put("display_resources", Collections.singletonList(
                    Collections.singletonMap("src", video ? image : url)));
            return node;
        }

        private static MockResponse media(byte[] bytes, String name, String range) {
            String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
                    : "application/octet-stream";
            MockResponse response = new MockResponse().setHeader("Content-Type", type);
            if (range == null || !range.matches("bytes=\\d+-")) {
                return response.setBody(new Buffer().write(bytes));
            }
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= bytes.length) {
                return new MockResponse().setResponseCode(416)
                        .setHeader("Content-Range", "bytes */" + bytes.length);
            }
            return response.setResponseCode(206)
                    .setHeader("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length)
                    .setBody(new Buffer().write(bytes, from, bytes.length - from));
        }
    }
}
