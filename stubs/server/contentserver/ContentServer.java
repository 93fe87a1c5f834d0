/*
 * Stand-in for the karaoke app's content server, which is not available. It runs in-process
 * (inside Robolectric tests) on 127.0.0.1 and serves what the app reads:
 *   GET  /geo           geo info of the caller: {"ip": "<remote address>"}
 *   POST /config        the encrypted config request in, {"data": <encrypted config answer>} out
 *   GET  /files/<pack>  the XOR-encoded data pack (zip of the song database and the audio files)
 * Everything is computed from the text catalogue (settings.properties, songs.tsv, lyrics.txt,
 * timings.txt); start() builds the pack into the work directory before serving.
 */
package contentserver;

import android.database.sqlite.SQLiteDatabase;

import com.lorvavia.musickaraoke.utils.AesCipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {

    private static final String DB_NAME = "pro.home";
    private static final int XOR_BLOCK = 1024;
    private static final int SAMPLE_RATE = 8000;

    private final File catalogueDir;
    private final File workDir;

    private int version;
    private String email;
    private String pw;
    private String folder;
    private String pack;
    private File packFile;

    private HttpServer server;
    private ExecutorService executor;

    public ContentServer(File catalogueDir, File workDir) {
        this.catalogueDir = catalogueDir;
        this.workDir = workDir;
    }

    public void start() throws Exception {
        readSettings();
        buildPack();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/geo", this::handleGeo);
        server.createContext("/config", this::handleConfig);
        server.createContext("/files/", this::handleFiles);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    // ---- catalogue and pack ----

    private void readSettings() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(new File(catalogueDir, "settings.properties").toPath(),
                StandardCharsets.UTF_8)) {
            p.load(r);
        }
        version = Integer.parseInt(p.getProperty("version").trim());
        email = p.getProperty("email");
        pw = p.getProperty("pw");
        folder = p.getProperty("folder");
        pack = p.getProperty("pack");
    }

    /** Non-blank lines of a catalogue file, each split on tabs. */
    private List<String[]> readTable(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(catalogueDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    /** id -> value for a two-column file (lyrics.txt, timings.txt), value kept verbatim. */
    private Map<String, String> readValues(String name) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String[] row : readTable(name)) {
            values.put(row[0].trim(), row[1]);
        }
        return values;
    }

    private void buildPack() throws Exception {
        workDir.mkdirs();
        List<String[]> songs = readTable("songs.tsv");
        Map<String, String> lyrics = readValues("lyrics.txt");
        Map<String, String> timings = readValues("timings.txt");

        File db = new File(workDir, DB_NAME);
        db.delete();
        for (String suffix : new String[] {"-journal", "-wal", "-shm"}) {
            new File(workDir, DB_NAME + suffix).delete();
        }
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(db, null);
        try {
            database.execSQL("CREATE TABLE midis (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                    + " fileName TEXT, duration TEXT, lyrics TEXT, is_approved INTEGER)");
            database.execSQL("CREATE TABLE h (_id INTEGER PRIMARY KEY, value TEXT)");
            for (String[] s : songs) {
                String id = s[0].trim();
                database.execSQL("INSERT INTO midis (_id, title, artist, duration, fileName, lyrics,"
                        + " is_approved) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {
                        Integer.parseInt(id), s[1], s[2], s[3], s[4], lyrics.getOrDefault(id, ""),
                        Integer.parseInt(s[5].trim())});
                if (timings.containsKey(id)) {
                    database.execSQL("INSERT INTO h (_id, value) VALUES (?, ?)",
                            new Object[] {Integer.parseInt(id), timings.get(id)});
                }
            }
        } finally {
            database.close();
        }

        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry(DB_NAME));
            zip.write(Files.readAllBytes(db.toPath()));
            zip.closeEntry();
            for (int i = 0; i < songs.size(); i++) {
                // The file name is used as given, so "../x" yields an entry outside the folder.
                zip.putNextEntry(new ZipEntry(folder + "/" + songs.get(i)[4]));
                zip.write(wav(440 + 110 * i));
                zip.closeEntry();
            }
        }

        packFile = new File(workDir, pack);
        Files.write(packFile.toPath(), xor(zipBytes.toByteArray(), pw));
    }

    /** One second of a sine tone as a PCM 16-bit mono WAV at 8000 Hz. */
    static byte[] wav(double frequency) {
        int dataSize = SAMPLE_RATE * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize);
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1);          // PCM, mono
        b.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2);       // sample rate, byte rate
        b.putShort((short) 2).putShort((short) 16);          // block align, bits per sample
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        for (int i = 0; i < SAMPLE_RATE; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * 10000));
        }
        return b.array();
    }

    /** XOR as the app's MiscUtils.xorFile undoes it: the key index restarts at every 1024-byte block. */
    static byte[] xor(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int p = 0; p < data.length; p++) {
            out[p] = (byte) (data[p] ^ k[(p % XOR_BLOCK) % k.length]);
        }
        return out;
    }

    // ---- AES, as the app's UrlSafeAes/AesCipher ----

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(AesCipher.keyString.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(AesCipher.ivString.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    static String decrypt(String in) throws Exception {
        byte[] raw = Base64.getMimeDecoder().decode(in.replace('-', '+').replace('_', '/'));
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(raw), StandardCharsets.UTF_8).trim();
    }

    static String encrypt(String in) throws Exception {
        byte[] text = in.getBytes(StandardCharsets.UTF_8);
        byte[] padded = new byte[text.length + 16 - text.length % 16];
        System.arraycopy(text, 0, padded, 0, text.length);
        for (int i = text.length; i < padded.length; i++) {
            padded[i] = ' ';
        }
        byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(padded);
        // android.util.Base64 DEFAULT: lines of 76 characters, each ended by '\n'
        String b64 = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString(enc) + "\n";
        return b64.replace('+', '-').replace('/', '_');
    }

    // ---- HTTP ----

    private void handleGeo(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals("/geo") || !ex.getRequestMethod().equals("GET")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("ip", ex.getRemoteAddress().getAddress().getHostAddress());
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void handleConfig(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().equals("/config") || !ex.getRequestMethod().equals("POST")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int ver;
            String country;
            try {
                JSONObject request = new JSONObject(decrypt(body));
                ver = request.getInt("ver");
                country = request.optString("country");
            } catch (Exception e) {
                send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject answer = new JSONObject();
            answer.put("version_code", version);
            answer.put("email_report", email);
            answer.put("country", country);
            answer.put("link_file", ver < version ? url() + "/files/" + pack : "");
            answer.put("pw", pw);
            JSONObject reply = new JSONObject();
            reply.put("data", encrypt(answer.toString()));
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private void handleFiles(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/files/".length());
            if (!name.equals(pack) || !ex.getRequestMethod().equals("GET")) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            send(ex, 200, "application/octet-stream", Files.readAllBytes(packFile.toPath()));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }
}
