/*
 * Plain stand-in for the game's servers: the hosts of both AppConfigs (com: *.quizgame.example,
 * pl: *.quizserver.example), kept in memory. Nothing here talks to a real host.
 *
 * The app reaches it through the JVM's standard proxy settings: GameServer.start() binds an
 * HttpServer on the loopback address, port 0, and sets http.proxyHost / http.proxyPort, so every
 * plain-HTTP request of Volley, Picasso and HttpURLConnection arrives here with its absolute URL.
 * HTTPS requests (the sign-in URLs) go through https.proxyHost / https.proxyPort: a CONNECT tunnel
 * to an HttpsServer with a self-signed certificate for both domains, made once by the JDK's keytool;
 * start() makes HttpsURLConnection trust that certificate alone, as a test device would.
 * The host is ignored; method + path choose the handler (a trailing number in the path is the
 * argument, e.g. /multiplayer/roundpoints/12). Form params come url-encoded in the body.
 * Every reply is built from the state below, so what one request changes the next one shows.
 */
package com.zenrazo.cartoonchallenge.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.Deflater;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.security.KeyStore;

public class GameServer {

    public static final int START_COINS = 100;
    public static final int LIFE_MAX = 5;
    public static final int LIFE_SECONDS = 1800;          // one life back per 1800 s since the last loss
    public static final int LEVEL_LOCK_SECONDS = 50400;   // lock after a level up
    public static final int BATTLE_SECONDS = 24 * 3600;   // time for the next move of a battle
    public static final int REMINDER_SECONDS = 2 * 3600;  // "notificationToEnd" below this
    public static final int QUESTIONS_PER_REPLY = 20;
    public static final int BATTLE_QUESTIONS = 15;

    /*
     * Whose move it is in a battle. Each turn is three questions. FightService enables the play
     * button only at these (my answers, opponent's answers) counts, so a player may play (or go on
     * with) the turn that starts at a count listed for his column:
     * user_1 (the challenger) plays 0-2, user_2 plays 0-5, user_1 plays 3-8, user_2 6-11,
     * user_1 9-14, user_2 12-14.
     */
    static final int[][] USER_1_TURNS = {{0, 0}, {3, 6}, {6, 6}, {9, 12}, {12, 12}};
    static final int[][] USER_2_TURNS = {{0, 3}, {3, 3}, {6, 9}, {9, 9}, {12, 15}};

    public record Avatar(int id, String name, String displayName, int price, int multiplier) { }

    public record Question(int id, String question, String odpA, String odpB, String odpC, String odpD,
                           String answer) { }

    /** A player as the server holds it. Tests may read and set the fields. */
    public static class Player {
        public final int id;
        public final String apiKey;
        public final boolean bot;
        public String login;
        public int coins = START_COINS, life = LIFE_MAX, level = 1, points, topScore, avatarId = 1;
        public int win, lose, raw;
        public long lifeClock;   // ms: start of the running regain period (the last loss)
        public long lockUntil;   // ms: end of the level lock, 0 when unlocked
        public final Set<Integer> ownedAvatars = new TreeSet<>(List.of(1));
        public final Set<Integer> achievements = new TreeSet<>();   // completed achievement ids
        public final Set<Integer> usedQuestions = new HashSet<>();  // sent to enQuestion
        final List<JSONObject> events = new ArrayList<>();          // opponent answered / finished
        Battle currentBattle;                                        // the battle whose turn he fetched

        Player(int id, String login, boolean bot) {
            this.id = id;
            this.login = login;
            this.bot = bot;
            this.apiKey = UUID.randomUUID().toString();
        }

        public int lives() { return life; }
        public Avatar avatar() { return AVATARS.get(avatarId - 1); }
        public int multiply() { return avatar().multiplier(); }
    }

    /** A battle of 15 questions between user1 (moves first) and user2. */
    public static class Battle {
        public final int id;
        public final Player user1, user2;
        public final int[] questionIds;
        final int[] answers1 = new int[BATTLE_QUESTIONS], answers2 = new int[BATTLE_QUESTIONS]; // -1 not done, 0 wrong, 1 right
        public boolean finished;
        public Player winner;           // null while running or on a draw
        public long deadline;           // ms
        public boolean viewedByUser2;   // the new-battle notice was acknowledged
        final Set<Integer> reminded = new HashSet<>();

        Battle(int id, Player user1, Player user2, int[] questionIds, long deadline) {
            this.id = id;
            this.user1 = user1;
            this.user2 = user2;
            this.questionIds = questionIds;
            this.deadline = deadline;
            Arrays.fill(answers1, -1);
            Arrays.fill(answers2, -1);
        }

        public boolean has(Player p) { return p == user1 || p == user2; }
        public Player other(Player p) { return p == user1 ? user2 : user1; }
        int[] answers(Player p) { return p == user1 ? answers1 : answers2; }

        public int done(Player p) {
            int n = 0;
            for (int a : answers(p)) if (a >= 0) n++;
            return n;
        }

        public int points(Player p) {
            int n = 0;
            for (int a : answers(p)) if (a == 1) n++;
            return n;
        }

        /** True while p may play (or go on with) his turn; see USER_1_TURNS / USER_2_TURNS. */
        public boolean canPlay(Player p) {
            if (finished || !has(p)) return false;
            int me = done(p), start = me - me % 3, opponent = done(other(p));
            for (int[] t : p == user1 ? USER_1_TURNS : USER_2_TURNS) {
                if (t[0] == start && t[1] == opponent) return true;
            }
            return false;
        }

        /** "none" while running, else "Wygrana" / "Przegrana" / "Remis" for p. */
        public String result(Player p) {
            if (!finished) return "none";
            return winner == null ? "Remis" : winner == p ? "Wygrana" : "Przegrana";
        }

        public String status(Player p) {
            return finished ? result(p) : canPlay(p) ? "Twój ruch" : "Ruch przeciwnika";
        }
    }

    // ---------------------------------------------------------------- fixed data

    static final String[] COLOURS = {"Red", "Blue", "Green", "Gold", "Silver", "Purple"};
    static final String[] ANIMALS = {"Fox", "Owl", "Cat", "Bear", "Frog"};
    /** Ids 1..30 (CheckerMission names avatar ids up to 28); the first is owned and current on register. */
    static final List<Avatar> AVATARS = new ArrayList<>();

    static {
        for (int id = 1; id <= 30; id++) {
            AVATARS.add(new Avatar(id, "avatar" + id + ".png", COLOURS[(id - 1) / 5] + " " + ANIMALS[(id - 1) % 5],
                    (id - 1) * 50, 1 + (id - 1) / 2));
        }
    }

    /*
     * The missions of each level, with the ids and targets CheckerMission sends: G games played,
     * C coins on the level, R round reached without losing a life, O coins in one round, A avatar
     * chosen, Q questions added, T new best score. Levels 1-15 use ids (level-1)*5+1..level*5,
     * level 16 uses 80-84 (as CheckerMission and ConfigMission do).
     */
    static final Map<Integer, String> MISSIONS = new TreeMap<>();

    static {
        String table = "1 G3,2 C25,3 R3,4 O10,5 A4,6 C50,7 R4,8 O15,9 G4,10 Q1,11 A14,12 G5,13 C80,14 R5,"
                + "15 O25,16 Q2,17 C100,18 G6,19 O40,20 R6,21 G7,22 C120,23 A18,24 Q2,25 O50,26 Q2,27 T,"
                + "28 C140,29 G8,30 O60,31 A13,32 R7,33 Q2,34 C160,35 O70,36 Q2,37 O80,38 T,39 C170,40 R8,"
                + "41 C180,42 A12,43 R9,44 O90,45 Q2,46 Q2,47 O100,48 T,49 R10,50 G9,51 A28,52 Q2,53 C200,"
                + "54 R11,55 O110,56 O120,57 Q2,58 C210,59 R12,60 G10,61 T,62 A13,63 Q2,64 G11,65 C220,"
                + "66 R13,67 G12,68 C230,69 Q2,70 O130,71 A17,72 O140,73 R14,74 Q2,75 T,80 R15,81 Q2,"
                + "82 O160,83 G13,84 C240";
        for (String entry : table.split(",")) {
            String[] parts = entry.split(" ");
            MISSIONS.put(Integer.parseInt(parts[0]), parts[1]);
        }
    }

    static int levelOfMission(int id) {
        return id <= 75 ? (id - 1) / 5 + 1 : 16;
    }

    static String describe(int id) {
        String code = MISSIONS.get(id);
        if (code == null) return "Mission " + id;
        int n = code.length() > 1 ? Integer.parseInt(code.substring(1)) : 1;
        switch (code.charAt(0)) {
            case 'G': return "Play " + n + " games";
            case 'C': return "Collect " + n + " coins on this level";
            case 'R': return "Reach round " + n + " without losing a life";
            case 'O': return "Win " + n + " coins in one round";
            case 'A': return "Choose the avatar " + AVATARS.get(n - 1).displayName();
            case 'Q': return n == 1 ? "Add a question to the game" : "Add " + n + " questions to the game";
            default: return "Beat your best score";
        }
    }

    static final List<Question> BANK = new ArrayList<>();

    private static void q(String question, String a, String b, String c, String d, int right) {
        String[] options = {a, b, c, d};
        BANK.add(new Question(BANK.size() + 1, question, a, b, c, d, options[right]));
    }

    static {
        q("What is the capital of France?", "Rome", "Paris", "Madrid", "Berlin", 1);
        q("How many legs does a spider have?", "Six", "Ten", "Eight", "Four", 2);
        q("Which planet is known as the Red Planet?", "Mars", "Venus", "Jupiter", "Saturn", 0);
        q("What is the largest ocean on Earth?", "Atlantic", "Indian", "Arctic", "Pacific", 3);
        q("How many days are there in a leap year?", "365", "366", "364", "360", 1);
        q("What colour do you get by mixing blue and yellow?", "Green", "Purple", "Orange", "Brown", 0);
        q("Which animal is the largest mammal?", "Elephant", "Giraffe", "Blue whale", "Hippopotamus", 2);
        q("What is frozen water called?", "Steam", "Ice", "Fog", "Dew", 1);
        q("How many continents are there?", "Five", "Six", "Eight", "Seven", 3);
        q("Which gas do plants take in from the air?", "Oxygen", "Carbon dioxide", "Nitrogen", "Helium", 1);
        q("What is 7 times 8?", "54", "56", "64", "48", 1);
        q("Which is the longest river in Africa?", "Nile", "Congo", "Niger", "Zambezi", 0);
        q("How many minutes are in an hour?", "100", "30", "60", "90", 2);
        q("What do bees make?", "Milk", "Silk", "Butter", "Honey", 3);
        q("Which is the smallest prime number?", "1", "2", "3", "5", 1);
        q("At what temperature in Celsius does water boil at sea level?", "90", "100", "110", "120", 1);
        q("Which instrument has black and white keys?", "Piano", "Violin", "Drum", "Flute", 0);
        q("What is the capital of Japan?", "Kyoto", "Osaka", "Tokyo", "Seoul", 2);
        q("How many sides does a hexagon have?", "Five", "Seven", "Eight", "Six", 3);
        q("Which bird is a symbol of peace?", "Dove", "Eagle", "Crow", "Parrot", 0);
        q("What is the main language spoken in Brazil?", "Spanish", "Portuguese", "French", "English", 1);
        q("Which organ pumps blood through the body?", "Lungs", "Liver", "Heart", "Kidney", 2);
        q("What is the hardest natural material?", "Gold", "Iron", "Granite", "Diamond", 3);
        q("How many players of one football team are on the field?", "Eleven", "Nine", "Ten", "Twelve", 0);
        q("Which season comes after winter?", "Autumn", "Spring", "Summer", "Monsoon", 1);
        q("What is the capital of Italy?", "Milan", "Venice", "Rome", "Naples", 2);
        q("Which star is closest to the Earth?", "Sirius", "Polaris", "Vega", "The Sun", 3);
        q("What do caterpillars turn into?", "Butterflies", "Beetles", "Spiders", "Bees", 0);
        q("How many hours are in a day?", "12", "24", "36", "48", 1);
        q("Which metal is liquid at room temperature?", "Lead", "Silver", "Mercury", "Tin", 2);
        q("What is the largest planet in the Solar System?", "Earth", "Saturn", "Neptune", "Jupiter", 3);
        q("In which direction does the sun rise?", "East", "West", "North", "South", 0);
        q("How many strings does a standard guitar have?", "Four", "Six", "Eight", "Twelve", 1);
        q("What is the chemical formula of water?", "CO2", "O2", "H2O", "NaCl", 2);
        q("Which animal has black and white stripes?", "Panda", "Tiger", "Lion", "Zebra", 3);
        q("What is half of 50?", "25", "20", "30", "15", 0);
        q("On which continent is Egypt?", "Asia", "Africa", "Europe", "South America", 1);
        q("What is the opposite of hot?", "Wet", "Dark", "Cold", "Soft", 2);
        q("How many wheels does a bicycle have?", "One", "Three", "Four", "Two", 3);
        q("Which shape has three sides?", "Triangle", "Square", "Circle", "Pentagon", 0);
    }

    static final byte[] AVATAR_PNG = png();

    // ---------------------------------------------------------------- state

    private HttpServer http;
    private HttpsServer https;
    private ServerSocket tunnel;
    private static SSLContext tls;
    private final List<Player> players = new ArrayList<>();
    private final List<Battle> battles = new ArrayList<>();
    private final List<Question> waiting = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> secureRequests = new ArrayList<>();
    private final Random random = new Random();
    private int nextPlayerId, nextBattleId, nextWaitingId;
    private long clockOffset;
    private final Map<String, Map.Entry<Integer, String>> broken = new java.util.concurrent.ConcurrentHashMap<>();

    public GameServer() {
        reset();
    }

    /** Starts a server on a free loopback port and points the JVM's HTTP and HTTPS proxies at it. */
    public static GameServer start() {
        GameServer server = new GameServer();
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            ExecutorService pool = Executors.newCachedThreadPool();
            server.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.http.createContext("/", server::serve);
            server.http.setExecutor(pool);
            server.http.start();
            System.setProperty("http.proxyHost", loopback.getHostAddress());
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            server.https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server.https.createContext("/", server::serve);
            server.https.setExecutor(pool);
            server.https.start();
            server.tunnel = new ServerSocket(0, 50, loopback);
            pool.execute(() -> server.acceptTunnels(pool));
            HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
            System.setProperty("https.proxyHost", loopback.getHostAddress());
            System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
        } catch (IOException | java.security.GeneralSecurityException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException ignored) {
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** The TLS context of the stand-in: its own self-signed key, and trust in that key alone. */
    private static synchronized SSLContext tls()
            throws IOException, java.security.GeneralSecurityException, InterruptedException {
        if (tls != null) return tls;
        File dir = java.nio.file.Files.createTempDirectory("game-server").toFile();
        File store = new File(dir, "stand-in.p12");
        char[] pass = "stand-in".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=quizgame.example", "-ext", "SAN=dns:*.quizgame.example,dns:*.quizserver.example",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", new String(pass))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        km.init(keys, pass);
        TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tm.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
        return tls = context;
    }

    /** Answers each CONNECT with 200, then pipes the connection to the HttpsServer. */
    private void acceptTunnels(ExecutorService pool) {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> {
                    try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(),
                            https.getAddress().getPort())) {
                        InputStream in = c.getInputStream();
                        int matched = 0;
                        while (matched < 4) {
                            int b = in.read();
                            if (b < 0) return;
                            matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : (b == '\r' ? 1 : 0);
                        }
                        c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        pool.execute(() -> pipe(target, c));
                        pipe(c, target);
                    } catch (IOException ignored) {
                    }
                });
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- accessors for tests

    public synchronized void reset() {
        players.clear();
        battles.clear();
        waiting.clear();
        requests.clear();
        secureRequests.clear();
        nextPlayerId = 1;
        nextBattleId = 1;
        nextWaitingId = 1001;
        clockOffset = 0;
    }

    /** The player with this login (lives brought up to date), or null. */
    public synchronized Player player(String login) {
        for (Player p : players) {
            if (p.login.equals(login)) {
                regainLives(p);
                return p;
            }
        }
        return null;
    }

    /** Registers a player as POST /login/register does. */
    public synchronized Player register(String login) {
        handle("POST", "/login/register", null, Map.of("login", login));
        return player(login);
    }

    public synchronized List<Player> players() { return new ArrayList<>(players); }
    public synchronized List<Question> questionBank() { return new ArrayList<>(BANK); }
    public synchronized List<Question> waitingQuestions() { return new ArrayList<>(waiting); }
    public synchronized List<Battle> battles() { return new ArrayList<>(battles); }
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
    /** The requests that came in over HTTPS. */
    public synchronized List<String> secureRequests() { return new ArrayList<>(secureRequests); }
    public static List<Avatar> avatars() { return Collections.unmodifiableList(AVATARS); }

    public synchronized Battle battle(int id) {
        for (Battle b : battles) if (b.id == id) return b;
        return null;
    }

    /** Opens a battle for this player as POST /multiplayer/throwFight does. */
    public synchronized Battle throwFight(String login) {
        JSONObject r = json(handle("POST", "/multiplayer/throwFight", player(login).apiKey, Map.of()));
        return battle(r.optInt("battle_id"));
    }

    /**
     * Makes the player answer his current turn in the battle through the same handlers the app
     * calls (GET /multiplayer/questions/id, then PUT /multiplayer/updatePointRound/questionId for
     * each question). right[i] says whether answer i is right (missing: right). Returns the
     * number of answers the server took (0 when it is not his turn).
     */
    public synchronized int playTurn(String login, int battleId, boolean... right) {
        Player p = player(login);
        JSONObject r = json(handle("GET", "/multiplayer/questions/" + battleId, p.apiKey, Map.of()));
        if (r.optBoolean("error", true)) return 0;
        JSONArray questions = r.optJSONArray("questions");
        int taken = 0;
        for (int i = 0; i < questions.length(); i++) {
            int questionId = questions.optJSONObject(i).optInt("id");
            String result = i < right.length && !right[i] ? "0" : "1";
            JSONObject a = json(handle("PUT", "/multiplayer/updatePointRound/" + questionId, p.apiKey,
                    Map.of("noRound", String.valueOf(i + 1), "questionResult", result)));
            if (!a.optBoolean("error", true)) taken++;
        }
        return taken;
    }

    /** From now on answers the request ("GET /path") with this status and body, unhandled, as a broken server would. */
    public void answer(String request, int status, String body) {
        broken.put(request, Map.entry(status, body));
    }

    /** Moves the server's clock forward (lives, level lock, battle time). */
    public synchronized void advanceSeconds(long seconds) {
        clockOffset += seconds * 1000;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map.Entry<Integer, String> answer = broken.get(method + " " + path);
            if (answer != null) {
                send(exchange, answer.getKey(), "text/plain", answer.getValue().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>(parseForm(exchange.getRequestURI().getRawQuery()));
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (exchange instanceof com.sun.net.httpserver.HttpsExchange) {
                synchronized (this) {
                    secureRequests.add(method + " " + path);
                }
            }
            if (path.startsWith("/avatars/") || path.startsWith("/avatars_min/")) {
                synchronized (this) {
                    requests.add(method + " " + path);
                }
                send(exchange, 200, "image/png", AVATAR_PNG);
                return;
            }
            String body;
            int status = 200;
            try {
                body = handle(method, path, exchange.getRequestHeaders().getFirst("Authorization"), params);
                if (body == null) {
                    status = 404;
                    body = err("Unknown request " + method + " " + path).toString();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                body = err(String.valueOf(e)).toString();
            }
            send(exchange, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /**
     * Answers one request: the JSON body, or null for an unknown method + path. Public so that
     * tests can call the handlers without HTTP.
     */
    public synchronized String handle(String method, String path, String apiKey, Map<String, String> q) {
        requests.add(method + " " + path);
        String base = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Integer arg = null;
        int slash = base.lastIndexOf('/');
        if (slash > 0 && base.substring(slash + 1).matches("\\d+")) {
            arg = Integer.valueOf(base.substring(slash + 1));
            base = base.substring(0, slash);
        }
        String route = method + " " + base;
        switch (route) {
            case "POST /login/register", "POST /v1/register": return register(q).toString();
            case "POST /login/login", "POST /v1/login": return login(q).toString();
            default: break;
        }
        Player p = null;
        for (Player each : players) if (each.apiKey.equals(apiKey)) p = each;
        if (p == null) return err("Unknown api key").toString();
        regainLives(p);
        expireBattles();
        JSONObject reply = route(route, arg, p, q);
        return reply == null ? null : reply.toString();
    }

    private JSONObject route(String route, Integer arg, Player p, Map<String, String> q) {
        switch (route) {
            // single player
            case "GET /v2/life", "PUT /v2/life": return life(p, route.startsWith("PUT"));
            case "GET /v2/question": return questionRound(p);
            case "POST /v2/questionSkipLife": return skipLife(p, intParam(q, "price"));
            case "POST /v2/question": return insertQuestion(q);
            case "GET /v2/moreQuestionTest", "GET /multiplayer/moreQuestionTest", "GET /multiplayer/question_test":
                return o("error", false, "questions", questionsJson(pickQuestions(p)));
            case "GET /multiplayer/question": return o("error", false, "questions", questionsJson(BANK));
            case "POST /v2/enQuestion", "POST /v1/enQuestion":
                p.usedQuestions.add(intParam(q, "id"));
                return o("error", false);
            case "GET /multiplayer/checkNumberBattle": return numberOfQuestions(arg);
            case "GET /v2/getDataToResult":
                return o("error", false, "multiply", p.multiply(), "top_score", p.topScore, "level", p.level,
                        "avatar_name", p.avatar().name());
            case "POST /v2/points", "POST /v1/points":
                p.points += intParam(q, "points");
                p.coins += intParam(q, "coins");
                p.topScore = Math.max(p.topScore, intParam(q, "points"));
                return o("error", false);
            case "POST /v2/coins", "POST /achievement/coins":
                p.coins += intParam(q, "coins");
                return o("error", false, "coins", p.coins);
            case "PUT /v2/loginChange", "PUT /v1/loginChange": return changeLogin(p, q.get("newLogin"));
            case "GET /v2/getRanking": return ranking(p);
            // avatars
            case "GET /v2/getAvatars": return avatarsOf(p);
            case "POST /v2/buyAvatar", "POST /v1/buyAvatar": return buyAvatar(p, findAvatar(q, "avatarId", "avatarName"));
            case "PUT /v2/changeAvatar", "PUT /v1/changeAvatar": return changeAvatar(p, findAvatar(q, "avatarId", "avatar_name"));
            case "GET /v1/getCoins":
                return o("error", false, "coins", String.valueOf(p.coins), "avatar_name", p.avatar().name());
            // achievements and the level lock
            case "GET /achievement/achievements": return achievements(p);
            case "POST /achievement/achievementUser":
                int achievementId = intParam(q, "achievement_id");
                boolean exist = !p.achievements.add(achievementId);
                return o("error", false, "exist", exist, "describe", describe(achievementId));
            case "PUT /achievement/changeLevelUp":
                p.level++;
                p.lockUntil = now() + LEVEL_LOCK_SECONDS * 1000L;
                return o("error", false, "level", p.level);
            case "POST /achievement/skipBlockMission":
                int price = intParam(q, "price");
                if (p.coins < price) return err("Not enough coins");
                p.coins -= price;
                p.lockUntil = 0;
                return o("error", false, "coins", p.coins);
            // battles
            case "POST /multiplayer/throwFight": return throwFight(p);
            case "GET /multiplayer/battles": return battlesOf(p);
            case "GET /multiplayer/statisticUser":
                return o("error", false, "win", String.valueOf(p.win), "lose", String.valueOf(p.lose),
                        "raw", String.valueOf(p.raw), "login", p.login, "avatarName", p.avatar().name());
            case "GET /multiplayer/statisticUserAndOpponent": return statisticUserAndOpponent(p, battleOf(p, arg));
            case "GET /multiplayer/roundpoints": return roundPoints(p, battleOf(p, arg));
            case "GET /multiplayer/questions": return turnQuestions(p, battleOf(p, arg));
            case "PUT /multiplayer/updatePointRound": return updatePointRound(p, arg, "1".equals(q.get("questionResult")));
            case "POST /multiplayer/cancelBattle": return cancelBattle(p, battleOf(p, intParam(q, "battleId")));
            case "GET /multiplayer/getOpponentId": {
                Battle b = battleOf(p, arg);
                return b == null ? err("No such battle") : o("error", false, "opponent_id", b.other(p).id);
            }
            case "GET /multiplayer/endBattle": {
                Battle b = battleOf(p, arg);
                return b == null ? err("No such battle") : o("error", false, "endBattle", b.finished);
            }
            case "GET /multiplayer/checkNewBattle": return checkNewBattle(p);
            case "PUT /multiplayer/changeToCompleteBattle":
                for (Battle b : battles) if (b.user2 == p) b.viewedByUser2 = true;
                return o("error", false);
            case "PUT /multiplayer/changeToCompleteOpponentAnswered":
                p.events.clear();
                return o("error", false);
            case "POST /multiplayer/changeVersion": return o("error", false);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- players, lives, questions

    private Player newPlayer(String login, boolean bot) {
        Player p = new Player(nextPlayerId++, login, bot);
        p.lifeClock = now();
        players.add(p);
        return p;
    }

    private JSONObject register(Map<String, String> q) {
        String login = q.get("login");
        if (login == null || login.isEmpty()) return err("Login is empty");
        if (player(login) != null) return err("Login is taken");
        return loginBody(newPlayer(login, false));
    }

    private JSONObject login(Map<String, String> q) {
        Player p = player(q.get("login"));
        return p == null ? err("No such player") : loginBody(p);
    }

    private static JSONObject loginBody(Player p) {
        return o("error", false, "login", p.login, "apiKey", p.apiKey, "multipler", String.valueOf(p.multiply()),
                "top_score", String.valueOf(p.topScore), "avatar_name", p.avatar().name());
    }

    private JSONObject changeLogin(Player p, String newLogin) {
        if (newLogin == null || newLogin.isEmpty()) return err("Login is empty");
        Player holder = player(newLogin);
        if (holder != null && holder != p) return err("Login is taken");
        p.login = newLogin;
        return o("error", false, "login", p.login);
    }

    private void regainLives(Player p) {
        if (p.life >= LIFE_MAX) return;
        long periods = (now() - p.lifeClock) / (LIFE_SECONDS * 1000L);
        if (periods <= 0) return;
        p.life = (int) Math.min(LIFE_MAX, p.life + periods);
        p.lifeClock += periods * LIFE_SECONDS * 1000L;
    }

    private int secondsToNextLife(Player p) {
        if (p.life >= LIFE_MAX) return 0;
        return (int) ((p.lifeClock + LIFE_SECONDS * 1000L - now() + 999) / 1000);
    }

    private JSONObject life(Player p, boolean subtract) {
        if (subtract && p.life > 0) {
            p.life--;
            p.lifeClock = now();
        }
        return o("error", false, "life", p.life, "life_max", LIFE_MAX,
                "last_add_life", String.valueOf(secondsToNextLife(p)), "coins", p.coins,
                "multiply", p.multiply(), "level", p.level);
    }

    private JSONObject questionRound(Player p) {
        JSONObject r = o("error", false, "lifes", p.life, "coins", p.coins, "multiply", p.multiply(), "level", p.level);
        if (p.life > 0) {
            put(r, "questions", questionsJson(pickQuestions(p)));
        } else {
            put(r, "last_lost_life", String.valueOf(secondsToNextLife(p)));
        }
        return r;
    }

    private JSONObject skipLife(Player p, int price) {
        if (p.coins < price) return err("Not enough coins");
        p.coins -= price;
        p.life = LIFE_MAX;
        return questionRound(p);
    }

    /** Questions the player has not used yet (all again once fewer than a reply are left). */
    private List<Question> pickQuestions(Player p) {
        List<Question> fresh = new ArrayList<>();
        for (Question question : BANK) if (!p.usedQuestions.contains(question.id())) fresh.add(question);
        if (fresh.size() < QUESTIONS_PER_REPLY) {
            p.usedQuestions.clear();
            fresh = new ArrayList<>(BANK);
        }
        Collections.shuffle(fresh, random);
        return fresh.subList(0, QUESTIONS_PER_REPLY);
    }

    private JSONObject insertQuestion(Map<String, String> q) {
        if (!"insertQuestion".equals(q.get("tag"))) return err("Unknown tag");
        Question question = new Question(nextWaitingId++, q.get("question"), q.get("odpA"), q.get("odpB"),
                q.get("odpC"), q.get("odpD"), q.get("answer"));
        waiting.add(question);
        return o("error", false, "id", question.id());
    }

    /** pl's cache check: no suffix -> the count; with the device's count -> whether to download. */
    private JSONObject numberOfQuestions(Integer deviceCount) {
        JSONObject r = o("error", false, "number_question", BANK.size());
        if (deviceCount != null) {
            boolean isNew = deviceCount != BANK.size();
            put(r, "isNewQuestion", isNew);
            put(r, "questions", questionsJson(isNew ? BANK : List.of()));
        }
        return r;
    }

    private static JSONArray questionsJson(List<Question> list) {
        JSONArray array = new JSONArray();
        for (Question q : list) {
            array.put(o("id", q.id(), "question", q.question(), "odpA", q.odpA(), "odpB", q.odpB(),
                    "odpC", q.odpC(), "odpD", q.odpD(), "answer", q.answer()));
        }
        return array;
    }

    private JSONObject ranking(Player p) {
        List<Player> byPoints = new ArrayList<>(players);
        byPoints.sort(Comparator.comparingInt((Player each) -> -each.points).thenComparingInt(each -> each.id));
        List<Player> byTopScore = new ArrayList<>(players);
        byTopScore.sort(Comparator.comparingInt((Player each) -> -each.topScore).thenComparingInt(each -> each.id));
        JSONArray playersPoints = new JSONArray(), playersTopScore = new JSONArray();
        for (Player each : byPoints) {
            playersPoints.put(o("id", String.valueOf(each.id), "image", each.avatar().name(), "login", each.login,
                    "points", String.valueOf(each.points)));
        }
        for (Player each : byTopScore) {
            playersTopScore.put(o("id", String.valueOf(each.id), "image", each.avatar().name(), "login", each.login,
                    "top_score", String.valueOf(each.topScore)));
        }
        return o("error", false, "points", p.points, "top_score", p.topScore, "id", p.id,
                "playersPoints", playersPoints, "playersTopScore", playersTopScore);
    }

    // ---------------------------------------------------------------- avatars and achievements

    private static Avatar findAvatar(Map<String, String> q, String idKey, String nameKey) {
        for (Avatar a : AVATARS) {
            if (String.valueOf(a.id()).equals(q.get(idKey)) || a.name().equals(q.get(nameKey))) return a;
        }
        return null;
    }

    private JSONObject avatarsOf(Player p) {
        JSONArray owned = new JSONArray(), all = new JSONArray();
        for (int id : p.ownedAvatars) owned.put(o("id", id, "avatar_name", AVATARS.get(id - 1).name()));
        for (Avatar a : AVATARS) {
            all.put(o("id", a.id(), "name", a.name(), "avatar_name", a.displayName(), "price", a.price(),
                    "multipler", a.multiplier()));
        }
        return o("error", false, "user_coins", p.coins, "user_avatar_id", p.avatarId, "level", p.level,
                "user_avatar", owned, "all_avatar", all);
    }

    private JSONObject buyAvatar(Player p, Avatar a) {
        if (a == null) return err("No such avatar");
        if (p.ownedAvatars.contains(a.id())) return err("Avatar already owned");
        if (p.coins < a.price()) return err("Not enough coins");
        p.coins -= a.price();
        p.ownedAvatars.add(a.id());
        return o("error", false, "coins", p.coins);
    }

    private JSONObject changeAvatar(Player p, Avatar a) {
        if (a == null || !p.ownedAvatars.contains(a.id())) return err("Avatar not owned");
        p.avatarId = a.id();
        return o("error", false, "avatar_name", a.name(), "multipler", a.multiplier());
    }

    private JSONObject achievements(Player p) {
        JSONArray list = new JSONArray();
        int mission = 1;
        for (int id : MISSIONS.keySet()) {
            if (levelOfMission(id) == p.level) {
                list.put(o("id", id, "mission", mission++, "describe", describe(id),
                        "complete", p.achievements.contains(id)));
            }
        }
        long lockLeft = Math.max(0, (p.lockUntil - now() + 999) / 1000);
        return o("error", false, "level", p.level, "coins", p.coins, "time_to_unlock", lockLeft,
                "achievements", list);
    }

    // ---------------------------------------------------------------- battles

    private Battle battleOf(Player p, Integer id) {
        if (id == null) return null;
        Battle b = battle(id);
        return b != null && b.has(p) ? b : null;
    }

    private JSONObject throwFight(Player p) {
        Player opponent = null;
        for (Player each : players) {
            if (each == p) continue;
            if (opponent == null) opponent = each;   // any other player will do
            boolean busy = false;
            for (Battle b : battles) if (!b.finished && b.has(p) && b.has(each)) busy = true;
            if (!each.bot && !busy) {                // best: a person not already fighting him
                opponent = each;
                break;
            }
        }
        if (opponent == null) opponent = newPlayer("Bot" + nextPlayerId, true);
        List<Question> shuffled = new ArrayList<>(BANK);
        Collections.shuffle(shuffled, random);
        int[] ids = new int[BATTLE_QUESTIONS];
        for (int i = 0; i < ids.length; i++) ids[i] = shuffled.get(i).id();
        Battle b = new Battle(nextBattleId++, p, opponent, ids, now() + BATTLE_SECONDS * 1000L);
        battles.add(b);
        return o("error", false, "battle_id", b.id, "opponent_id", opponent.id, "opponent_name", opponent.login);
    }

    private JSONObject battlesOf(Player p) {
        JSONArray open = new JSONArray(), finished = new JSONArray();
        for (int i = battles.size() - 1; i >= 0; i--) {
            Battle b = battles.get(i);
            if (!b.has(p)) continue;
            Player opponent = b.other(p);
            (b.finished ? finished : open).put(o("id", b.id, "opponent_id", opponent.id,
                    "user_points", String.valueOf(b.points(p)), "opponent_points", String.valueOf(b.points(opponent)),
                    "opponent_name", opponent.login, "opponent_avatar_name", opponent.avatar().name(),
                    "status", b.status(p)));
        }
        return o("error", false, "battles", open, "battlesFinished", finished);
    }

    private static JSONObject statisticUserAndOpponent(Player p, Battle b) {
        if (b == null) return err("No such battle");
        Player opponent = b.other(p);
        return o("error", false,
                "user_win", String.valueOf(p.win), "user_lose", String.valueOf(p.lose),
                "user_raw", String.valueOf(p.raw), "user_login", p.login, "user_avatarName", p.avatar().name(),
                "opponent_win", String.valueOf(opponent.win), "opponent_lose", String.valueOf(opponent.lose),
                "opponent_raw", String.valueOf(opponent.raw), "opponent_login", opponent.login,
                "opponent_avatarName", opponent.avatar().name());
    }

    private JSONObject roundPoints(Player p, Battle b) {
        if (b == null) return err("No such battle");
        int[] mine = b.answers(p), theirs = b.answers(b.other(p));
        JSONArray questions = new JSONArray();
        for (int i = 0; i < BATTLE_QUESTIONS; i++) {
            questions.put(o("user_done", mine[i] >= 0 ? 1 : 0, "opponent_done", theirs[i] >= 0 ? 1 : 0,
                    "user_points", mine[i] == 1 ? 1 : 0, "opponent_points", theirs[i] == 1 ? 1 : 0,
                    "user_column", p == b.user1 ? "user_1" : "user_2"));
        }
        return o("error", false, "win", b.result(p), "timeToEnd", secondsLeft(b), "questions", questions);
    }

    /** The three questions of the caller's current turn; later answers go to this battle. */
    private JSONObject turnQuestions(Player p, Battle b) {
        if (b == null) return err("No such battle");
        if (!b.canPlay(p)) return err("Not your turn");
        p.currentBattle = b;
        int start = b.done(p) - b.done(p) % 3;
        List<Question> turn = new ArrayList<>();
        for (int i = start; i < start + 3; i++) turn.add(BANK.get(b.questionIds[i] - 1));
        return o("error", false, "questions", questionsJson(turn));
    }

    private JSONObject updatePointRound(Player p, Integer questionId, boolean right) {
        Battle b = p.currentBattle;
        if (b == null || b.finished) return err("No battle in progress");
        if (!b.canPlay(p)) return err("Not your turn");
        int start = b.done(p) - b.done(p) % 3, index = -1;
        for (int i = start; i < start + 3; i++) {
            if (questionId != null && b.questionIds[i] == questionId && b.answers(p)[i] < 0) index = i;
        }
        if (index < 0) return err("Question is not open in this turn");
        answer(b, p, index, right);
        Player opponent = b.other(p);
        while (opponent.bot && b.canPlay(opponent)) {
            int done = b.done(opponent);
            answer(b, opponent, done, random.nextBoolean());
        }
        return o("error", false);
    }

    /** Records one answer; tells the opponent when the move passes to him or the battle ends. */
    private void answer(Battle b, Player p, int index, boolean right) {
        b.answers(p)[index] = right ? 1 : 0;
        b.deadline = now() + BATTLE_SECONDS * 1000L;
        b.reminded.clear();
        if (b.done(b.user1) == BATTLE_QUESTIONS && b.done(b.user2) == BATTLE_QUESTIONS) finishByPoints(b);
        if (b.finished || !b.canPlay(p)) b.other(p).events.add(o("login", p.login, "finishBattle", b.finished));
    }

    private void finishByPoints(Battle b) {
        int points1 = b.points(b.user1), points2 = b.points(b.user2);
        finish(b, points1 > points2 ? b.user1 : points2 > points1 ? b.user2 : null);
    }

    private static void finish(Battle b, Player winner) {
        b.finished = true;
        b.winner = winner;
        if (winner == null) {
            b.user1.raw++;
            b.user2.raw++;
        } else {
            winner.win++;
            b.other(winner).lose++;
        }
    }

    private JSONObject cancelBattle(Player p, Battle b) {
        if (b == null) return err("No such battle");
        if (b.finished) return err("Battle is finished");
        finish(b, b.other(p));
        b.other(p).events.add(o("login", p.login, "finishBattle", true));
        return o("error", false);
    }

    /** A battle whose move time ran out ends with the points as they stand. */
    private void expireBattles() {
        for (Battle b : battles) {
            if (!b.finished && now() > b.deadline) {
                finishByPoints(b);
                b.user1.events.add(o("login", b.user2.login, "finishBattle", true));
                b.user2.events.add(o("login", b.user1.login, "finishBattle", true));
            }
        }
    }

    private long secondsLeft(Battle b) {
        return b.finished ? 0 : Math.max(0, (b.deadline - now()) / 1000);
    }

    private JSONObject checkNewBattle(Player p) {
        JSONArray opponents = new JSONArray();
        boolean toEnd = false;
        for (Battle b : battles) {
            if (b.user2 == p && !b.viewedByUser2) opponents.put(o("login", b.user1.login));
            if (b.canPlay(p) && secondsLeft(b) < REMINDER_SECONDS && b.reminded.add(p.id)) toEnd = true;
        }
        JSONArray answered = new JSONArray();
        for (JSONObject event : p.events) answered.put(event);
        p.events.clear();
        return o("error", false, "opponents", opponents, "notificationToEnd", toEnd,
                "isOpponentAnswered", answered.length() > 0, "opponentAnswered", answered);
    }

    // ---------------------------------------------------------------- helpers

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static int intParam(Map<String, String> q, String key) {
        String value = q.get(key);
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    static JSONObject o(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject err(String message) {
        return o("error", true, "error_msg", message);
    }

    static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An 8x8 solid PNG, the picture of every avatar. */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        byte[] raw = new byte[8 * (1 + 8 * 3)];
        for (int i = 0; i < raw.length; i++) {
            int column = i % 25;
            raw[i] = column == 0 ? 0 : (byte) new int[]{0xF2, 0xB1, 0x34}[(column - 1) % 3];
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[512];
        int length = deflater.deflate(buffer);
        deflater.end();
        chunk(out, "IDAT", Arrays.copyOf(buffer, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
