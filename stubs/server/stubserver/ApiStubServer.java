/*
 * A stand-in for the radio API (/eska/...), the podcast-order API (/superexpress/...) and the
 * podcast host (/spreaker/...), which can't be reached from here. It runs in-process on loopback
 * and answers from its own data (a station table derived from the group id, a song catalogue and
 * a show list), computing each answer from the request: the path ids, the query and the clock.
 * Nothing in it is a canned reply to one request. Streams, playback URLs and images point back at
 * this server, which generates WAV tones and PNG squares for them.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.IsoFields;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiStubServer {
    /** When true, every podcast-order endpoint answers [], so the app falls back to its own order. */
    public static volatile boolean emptyPodcastOrder = false;
    /** When true, every request is answered 503 with no body, as a server that is down. */
    public static volatile boolean unavailable = false;

    private static ApiStubServer instance;

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long SLOT_MS = 4 * 60 * 1000L;
    private static final Map<Integer, String> BRANDS = Map.of(
            1000, "Supernova", 2000, "Eska", 3000, "Vox FM", 5000, "Eska Rock", 6490, "Vibe FM");
    private static final String[] STATION_SUFFIXES = {"", " Hity", " Party", " Classic", " Chill"};
    private static final String[][] SONGS = {
            {"Lato w mieście", "Zespół Północ"}, {"Nocny tramwaj", "Ola Wiatr"}, {"Szklane serce", "Kuba Mróz"},
            {"Na krawędzi", "Pola & Jaś"}, {"Złote godziny", "Marta Sól"}, {"Zimny ogień", "Bracia Las"},
            {"Między nami", "Iga Brzeg"}, {"Ostatni pociąg", "Nowe Miasto"}, {"Biały szum", "Ewa Kamień"},
            {"Papierowe niebo", "Dawid Rzeka"}, {"Dym i lustra", "Kolektyw 12"}, {"Wróć do mnie", "Zuza Róg"},
            {"Do rana", "Tymon Pył"}, {"Miasto świateł", "Oskar Dąb"}, {"Cisza przed burzą", "Hania Wrzos"},
            {"Neonowe sny", "Fala Band"}, {"Prosto z serca", "Lena Mak"}, {"Ponad chmurami", "Adam Szron"},
            {"Jeszcze raz", "Klara Len"}, {"Kolory", "Wiktor Żar"}, {"Ślady na piasku", "Nina Kłos"},
            {"Echo", "Szymon Zorza"}, {"Dzikie serca", "Maja Grom"}, {"Puls", "Duet Mgła"},
            {"Ostatni taniec", "Julia Świt"}};
    private static final long[] SHOW_IDS = {5079735, 5083786, 5417933, 4917718, 5420395, 4902045, 5600001, 5600002};
    private static final String[] SHOW_TITLES = {"Poranek bez cenzury", "Historie nocą", "Kuchnia na luzie",
            "Sport po godzinach", "Muzyczne archiwum", "Zdrowie i ty", "Rozmowy przy kawie", "Kino w uszach"};

    private final String base;

    private ApiStubServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized ApiStubServer start() {
        if (instance == null) {
            try {
                instance = new ApiStubServer();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the API stub server", e);
            }
        }
        return instance;
    }

    public String baseUrl() {
        return base;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (unavailable) { ex.sendResponseHeaders(503, -1); return; }
            String path = ex.getRequestURI().getPath();
            String[] p = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String route = p.length > 0 && List.of("stream", "img", "pages").contains(p[0]) ? p[0]
                    : String.join("/", Arrays.copyOf(p, Math.min(p.length, 2)));
            try {
                switch (route) {
                    case "eska/stations": if (p.length == 3) { stations(ex, Integer.parseInt(p[2])); return; } break;
                    case "eska/playlist": if (p.length == 3) { playlist(ex, Integer.parseInt(p[2])); return; } break;
                    case "eska/played": if (p.length == 3) { played(ex, Integer.parseInt(p[2]), q); return; } break;
                    case "eska/contests": if (p.length == 3) { contests(ex, Integer.parseInt(p[2])); return; } break;
                    case "eska/hitlist": if (p.length == 2) { hitList(ex); return; } break;
                    case "eska/podcasts": case "superexpress/podcasts":
                        if (p.length == 2 || (p.length == 3 && p[0].equals("superexpress")
                                && List.of("supernova", "vox", "vibe").contains(p[2]))) {
                            podcastOrder(ex, path); return;
                        }
                        break;
                    case "spreaker/v2": spreaker(ex, p); return;
                    case "stream": if (p.length == 2 && p[1].endsWith(".wav")) {
                        int id = Integer.parseInt(p[1].substring(0, p[1].length() - 4));
                        if (isStation(id)) { live(ex, id); return; }
                    } break;
                    case "img": if (p.length >= 2 && path.endsWith(".png")) { send(ex, 200, "image/png", png(path)); return; } break;
                    case "pages": if (p.length >= 2) {
                        String html = "<html><body><h1>" + String.join(" / ", Arrays.copyOfRange(p, 1, p.length)) + "</h1></body></html>";
                        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); return;
                    } break;
                    default: break;
                }
                notFound(ex);
            } catch (NumberFormatException e) {
                notFound(ex);
            }
        }
    }

    // ---- radio API ----

    private static boolean isGroup(int g) {
        return g > 0 && g < 100000 && g % 10 == 0;
    }

    private static int stationCount(int g) {
        return 4 + (g / 10) % 2;
    }

    /** A group g has stations g+1..g+count; its first station has local variants g+8 and g+9. */
    private static boolean isStation(int id) {
        int g = id - Math.floorMod(id, 10), off = id - g;
        return isGroup(g) && ((off >= 1 && off <= stationCount(g)) || off == 8 || off == 9);
    }

    private Map<String, Object> station(int id) {
        int g = id - id % 10, off = id - g;
        String brand = BRANDS.getOrDefault(g, "Radio " + g);
        String name = off == 8 ? brand + " Warszawa" : off == 9 ? brand + " Kraków" : brand + STATION_SUFFIXES[off - 1];
        boolean first = off == 1;
        return obj("id", id, "name", name, "image", base + "img/station-" + id + ".png",
                "stream", base + "stream/" + id + ".wav",
                "items", first ? List.of(station(g + 8), station(g + 9)) : null,
                "attributes", first ? obj("citiesList", List.of("Łódź", "Gdańsk")) : null);
    }

    private void stations(HttpExchange ex, int g) throws IOException {
        if (!isGroup(g)) { notFound(ex); return; }
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= stationCount(g); i++) list.add(station(g + i));
        json(ex, 200, list);
    }

    private Map<String, Object> song(int index) {
        int i = Math.floorMod(index, SONGS.length);
        return obj("id", "song-" + i, "name", SONGS[i][0], "artistsDescription", SONGS[i][1],
                "image", i % 5 == 4 ? null : base + "img/song-" + i + ".png");
    }

    private void playlist(HttpExchange ex, int id) throws IOException {
        if (!isStation(id)) { notFound(ex); return; }
        long n = System.currentTimeMillis() / SLOT_MS;
        List<Object> previous = new ArrayList<>(), next = new ArrayList<>();
        for (int k = 1; k <= 3; k++) previous.add(song((int) ((n - k + id) % SONGS.length)));
        for (int k = 1; k <= 2; k++) next.add(song((int) ((n + k + id) % SONGS.length)));
        json(ex, 200, obj("station", station(id), "currentSong", song((int) ((n + id) % SONGS.length)),
                "previousSongs", previous, "nextSongs", next));
    }

    private void played(HttpExchange ex, int id, Map<String, String> q) throws IOException {
        if (id <= 0) { notFound(ex); return; } // the history is computed for any station id
        LocalDate date;
        int hour;
        try {
            date = LocalDate.parse(q.getOrDefault("date", ""));
            hour = Integer.parseInt(q.getOrDefault("hour", ""));
        } catch (DateTimeParseException | NumberFormatException e) {
            json(ex, 400, obj("error", "expected hour=H&date=yyyy-MM-dd"));
            return;
        }
        List<Object> songs = new ArrayList<>();
        boolean empty = hour < 0 || hour > 23 || date.isAfter(LocalDate.now()) || (date.getDayOfMonth() + hour) % 7 == 3;
        for (int slot = 0; !empty && slot < 60 / 4; slot++) songs.add(song(mix(id, date.toEpochDay(), hour, slot)));
        json(ex, 200, songs);
    }

    private void contests(HttpExchange ex, int id) throws IOException {
        String[] titles = {"Wygraj bilety na koncert", "Weekend w górach", "Słuchawki dla słuchaczy"};
        List<Object> items = new ArrayList<>();
        for (int k = 0; k < 3; k++) {
            int cid = id + k;
            items.add(obj("id", String.valueOf(cid), "title", titles[Math.floorMod(cid, 3)] + " #" + cid,
                    "image", base + "img/contest-" + cid + ".png", "note_link", base + "pages/contest-" + cid,
                    "rules", k == 1 ? null : base + "pages/contest-" + cid + "-rules"));
        }
        json(ex, 200, obj("objects", obj("items", items)));
    }

    private void hitList(HttpExchange ex) throws IOException {
        LocalDate now = LocalDate.now();
        int week = now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR), year = now.get(IsoFields.WEEK_BASED_YEAR);
        List<Object> items = new ArrayList<>();
        for (int rank = 1; rank <= 25; rank++) {
            // 7 is coprime with the catalogue size (25), so one week's list has no repeats.
            items.add(obj("position", rank, "song", song(rank * 7 + year * 53 + week),
                    "balance", Math.floorMod(year * 53 + week * 31 + rank * 17, 11) - 5));
        }
        json(ex, 200, obj("id", String.format("%d-W%02d", year, week), "items", items));
    }

    private void podcastOrder(HttpExchange ex, String path) throws IOException {
        List<Object> groups = new ArrayList<>();
        if (!emptyPodcastOrder) {
            Integer[] order = new Integer[SHOW_IDS.length];
            for (int i = 0; i < order.length; i++) order[i] = i;
            Arrays.sort(order, Comparator.comparingInt(i -> mix(path.hashCode(), SHOW_IDS[i])));
            for (int i : order) groups.add(obj("name", SHOW_TITLES[i], "spreakerShowId", SHOW_IDS[i]));
            groups.add(mix(path.hashCode()) % 3, obj("name", "Na żywo", "spreakerShowId", null));
        }
        json(ex, 200, groups);
    }

    private static int showIndex(long id) {
        for (int i = 0; i < SHOW_IDS.length; i++) if (SHOW_IDS[i] == id) return i;
        return -1;
    }

    private static int episodeCount(long showId) {
        return 3 + (int) (showId % 3);
    }

    private Map<String, Object> show(int i) {
        long id = SHOW_IDS[i];
        return obj("show_id", id, "title", SHOW_TITLES[i], "image_url", base + "img/show-" + id + ".png",
                "image_original_url", base + "img/show-" + id + "-original.png");
    }

    private void spreaker(HttpExchange ex, String[] p) throws IOException {
        if (p.length == 3 && p[2].equals("shows")) {
            List<Object> shows = new ArrayList<>();
            for (int i = 0; i < SHOW_IDS.length; i++) shows.add(show(i));
            json(ex, 200, obj("response", obj("items", shows)));
        } else if (p.length == 5 && p[2].equals("shows") && p[4].equals("episodes") && showIndex(Long.parseLong(p[3])) >= 0) {
            long showId = Long.parseLong(p[3]);
            List<Object> episodes = new ArrayList<>();
            for (int k = episodeCount(showId); k >= 1; k--) {
                long id = showId * 10 + k;
                long seconds = 60L * (5 + (showId * 7 + k * 13) % 80) + (showId + k * 17) % 60;
                episodes.add(obj("episode_id", id, "show_id", showId,
                        "title", SHOW_TITLES[showIndex(showId)] + " – odcinek " + k,
                        "image_url", base + "img/episode-" + id + ".png",
                        "image_original_url", base + "img/episode-" + id + "-original.png",
                        "duration", seconds * 1000, "playback_url", base + "spreaker/v2/episodes/" + id + "/play"));
            }
            json(ex, 200, obj("response", obj("items", episodes)));
        } else if (p.length == 5 && p[2].equals("episodes") && p[4].equals("play")) {
            long id = Long.parseLong(p[3]), showId = id / 10, k = id % 10;
            if (showIndex(showId) >= 0 && k >= 1 && k <= episodeCount(showId)) send(ex, 200, "audio/wav", wav(id));
            else notFound(ex);
        } else {
            notFound(ex);
        }
    }

    /** Three seconds of 16-bit mono 8 kHz PCM: a sine tone whose pitch depends on the id. */
    private static byte[] wav(long id) {
        return wav(id, 3, 3);
    }

    /** A WAV header announcing declaredSeconds, then seconds of a tone whose pitch depends on the id. */
    private static byte[] wav(long id, int declaredSeconds, int seconds) {
        int rate = 8000, samples = rate * seconds;
        double freq = 220 + Math.floorMod(id, 40) * 20;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2 * declaredSeconds)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2 * declaredSeconds);
        for (int i = 0; i < samples; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * freq * i / rate)));
        return b.array();
    }

    /** A live stream: a WAV of up to an hour, sent as the listener reads it, until it hangs up. */
    private static void live(HttpExchange ex, int id) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 0);
        byte[] second = Arrays.copyOfRange(wav(id, 1, 1), 44, 44 + 16000);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(wav(id, 3600, 0));
            for (int i = 0; i < 3600; i++) out.write(second);
        } catch (IOException hungUp) {
            // the player stopped listening
        }
    }

    /** A 32x32 square in a colour computed from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = mix(path.hashCode()) & 0xFFFFFF;
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int mix(long... xs) {
        long h = 1125899906842597L;
        for (long x : xs) {
            h = (h ^ x) * 0x9E3779B97F4A7C15L;
            h ^= h >>> 29;
        }
        return (int) (h & 0x7FFFFFFF);
    }

    /** A JSON object from key/value pairs, in order; null values are kept. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        json(ex, 404, Map.of("error", "not found: " + ex.getRequestURI().getPath()));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
