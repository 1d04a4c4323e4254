// Stand-in for the game's update server and web APIs (the *.example hosts, pointed at this machine by stubs/hosts).
// Serves the files under a www folder on 127.0.0.1:80, and on 127.0.0.1:443 (HTTPS) when a key store is given.
// What can't be static is computed from the files it serves:
//   - a folder inside res/<type>/ or extra/<server>/ is served as <folder>.zip;
//   - filelist.txt of such a folder lists "/name,size,md5,0" of what it serves, as it was when the server started
//     (a res/<type>/ or extra/<server>/ folder that has its own filelist.txt serves that one);
//   - so/ and testso/: SoVerion.xml describes the built engine (its size and MD5), served as armeabi-v7a/libcocos2dcpp.so;
//   - agent/AgentList.xml: every StartTime="{N}" becomes now plus N minutes;
//   - name.json wraps name.xml as {"data": url-encoded xml};
//   - oem/ lists need the STFlag header; gameserverapi.do answers the merge table api/merge.properties;
//   - browsecount.do counts its calls, startoverCount.php keeps the tracking reports it was sent.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UpdateServer {
    private final File www;
    private final File engine;
    private final Map<String, String> fileLists = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    public final List<String> trackingReports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int promoterCount = 0;

    public UpdateServer(File www, File engine) {
        this.www = www;
        this.engine = engine;
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = new UpdateServer(new File(args[0]), new File(args[1]));
        server.start(args.length > 2 ? new File(args[2]) : null);
        System.out.println("update server on 127.0.0.1:80 serving " + args[0]);
    }

    /// keyStore: PKCS12 store (password "changeit") for HTTPS on 443, or null for HTTP only
    public void start(File keyStore) throws Exception {
        for (String dir : new String[]{"res", "extra"}) {
            File[] groups = new File(www, dir).listFiles();
            for (File group : groups == null ? new File[0] : groups) {
                if (!new File(group, "filelist.txt").isFile()) fileLists.put("/" + dir + "/" + group.getName() + "/filelist.txt", fileList(group));
            }
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
        servers.add(http);
        if (keyStore != null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new FileInputStream(keyStore), "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servers.add(https);
        }
        for (HttpServer server : servers) {
            server.createContext("/", this::handle);
            server.start();
        }
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body;
        try {
            body = respond(exchange, path);
        } catch (Exception e) {
            body = null;
        }
        if (path.startsWith("/oem/") && exchange.getRequestHeaders().getFirst("STFlag") == null) {
            exchange.sendResponseHeaders(403, -1);
        } else if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private byte[] respond(HttpExchange exchange, String path) throws Exception {
        if (path.endsWith("/startoverCount.php")) {
            trackingReports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            return "{\"state\":1}".getBytes(StandardCharsets.UTF_8);
        }
        if (path.endsWith("/browsecount.do")) {
            synchronized (this) {
                return String.valueOf(++promoterCount).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (path.endsWith("/gameserverapi.do")) {
            return merge(exchange.getRequestURI().getQuery());
        }
        if (fileLists.containsKey(path)) {
            return fileLists.get(path).getBytes(StandardCharsets.UTF_8);
        }
        String soDir = path.substring(0, path.lastIndexOf('/') + 1).replace("armeabi-v7a/", "");
        if (path.endsWith("/armeabi-v7a/libcocos2dcpp.so") && file(soDir + "so.properties").isFile()) {
            return Files.readAllBytes(engine.toPath());
        }
        if (path.endsWith("/SoVerion.xml")) {
            return soVersion(soDir);
        }
        if (path.endsWith(".json")) {
            String xml = new String(Files.readAllBytes(file(path.replaceAll("\\.json$", ".xml")).toPath()), StandardCharsets.UTF_8);
            return ("{\"data\":\"" + URLEncoder.encode(xml, "UTF-8") + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/agent/AgentList.xml")) {
            return agentList();
        }
        File file = file(path);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        File folder = file(path.replaceAll("\\.zip$", ""));
        if (path.endsWith(".zip") && folder.isDirectory()) {
            return zip(folder);
        }
        return null;
    }

    private File file(String path) {
        return new File(www, path);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    private String fileList(File group) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = group.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            byte[] data = f.isDirectory() ? zip(f) : Files.readAllBytes(f.toPath());
            String name = f.isDirectory() ? f.getName() + ".zip" : f.getName();
            sb.append("/").append(name).append(",").append(data.length).append(",").append(md5(data)).append(",0\r\n");
        }
        return sb.toString();
    }

    /// the same folder always gives the same bytes
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addToZip(zip, folder, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + f.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    /// version and mirrors from the folder's so.properties, size and MD5 from the built engine
    private byte[] soVersion(String dir) throws Exception {
        Properties props = new Properties();
        props.load(new FileInputStream(file(dir + "so.properties")));
        byte[] so = Files.readAllBytes(engine.toPath());
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<so>\n"
                + "<soVerCode>" + props.getProperty("version") + "</soVerCode>\n"
                + "<soVerName>" + props.getProperty("name") + "</soVerName>\n"
                + "<soUrl>" + props.getProperty("url") + "</soUrl>\n"
                + "<testUrl>" + props.getProperty("testUrl", "") + "</testUrl>\n"
                + "<info><armeabi-v7a md5=\"" + md5(so) + "\" size=\"" + so.length + "\"/></info>\n</so>\n";
        return xml.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] agentList() throws IOException {
        String xml = new String(Files.readAllBytes(file("/agent/AgentList.xml").toPath()), StandardCharsets.UTF_8);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Matcher m = Pattern.compile("\\{(-?\\d+)\\}").matcher(xml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            long time = System.currentTimeMillis() + Long.parseLong(m.group(1)) * 60 * 1000;
            m.appendReplacement(sb, format.format(new Date(time)));
        }
        m.appendTail(sb);
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] merge(String query) throws IOException {
        Properties merged = new Properties();
        merged.load(new FileInputStream(file("/api/merge.properties")));
        Matcher m = Pattern.compile("GameServerID=(\\d+)").matcher(query == null ? "" : query);
        String target = m.find() ? merged.getProperty(m.group(1)) : null;
        String json = target == null ? "{\"state\":\"0\"}" : "{\"state\":\"1\",\"mergetoserverid\":\"" + target + "\"}";
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
