/*
 * Stand-in for the Dorvalia game server (https://api.example/dorvalia/api/v6/) and the hosts around it:
 * the counter host (count), the rewarded-ad configuration (appview), an Nstat collector and ad tracker (tck),
 * a Gemius hit collector, a Google Analytics collector (collect) and avatar images.
 * Everything lives in memory; every reply is computed from the
 * request and the state. The question bank is questions.json next to this class.
 *
 * It speaks HTTP/1.1 over a plain ServerSocket (one request per connection) rather than
 * com.sun.net.httpserver, because the app recognises maintenance only by the reason phrase
 * "503 Service Not Available", which the JDK server cannot send (it always says "Service Unavailable").
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class GameServer {

    public enum AdConfig { NORMAL, NO_REWARDED_CATEGORY }

    public static class User {
        public final String id;
        public final int seq;
        public String accessToken = "t" + UUID.randomUUID().toString().replace("-", "");
        public String username;
        public String identity = "";          // Firebase identity (ID token subject) once signed in
        public boolean anonymous;
        public int level = 1, xp, coins = 1000;
        public final int[] weekly = new int[2], allTime = new int[2];   // [arcade, timetrial]
        public boolean waitingForOpponent;
        public int gamesPlayed, correctAnswers, wrongAnswers, versusWins;
        public int quizCampaign = -1, quizCompleted, quizCorrect;
        public final Set<String> quizzesPlayed = new HashSet<>();

        User(String id, int seq, String username, boolean anonymous) {
            this.id = id;
            this.seq = seq;
            this.username = username;
            this.anonymous = anonymous;
        }

        public int requiredXPForNextLevel() {
            return 100 * level;
        }

        void addXp(int gained) {
            xp += gained;
            while (xp >= requiredXPForNextLevel()) {
                xp -= requiredXPForNextLevel();
                level++;
            }
        }
    }

    /** One recorded request: its path and decoded query. */
    public static class Hit {
        public final String path;
        public final Map<String, String> query;

        Hit(String path, Map<String, String> query) {
            this.path = path;
            this.query = query;
        }

        @Override
        public String toString() {
            return path + " " + query;
        }
    }

    static class Question {
        String id, text;
        String[] options;
        int correct;
        final int[] picks = new int[4];
    }

    static class Side {
        int cursor, correct, wrong, points, bonus;
        boolean finished, logged, lastCorrect;
        String lastQuestion = "";
    }

    static class Game {
        int id;
        String mode, quizId = "";
        String[] players;
        List<Integer> questions;
        long created, expires;
        final Map<String, Side> sides = new HashMap<>();

        boolean done() {
            return sides.values().stream().allMatch(s -> s.finished);
        }

        String other(String userId) {
            return players[0].equals(userId) ? players[1] : players[0];
        }
    }

    static class Request {
        String id, from, to;
    }

    static class Announcement {
        String id, title, content, contentHTML, type, image;
        long timestamp;
        Object winners;    // weekly-winners: Map mode -> List<Winner>; prize-winners: List<Winner>
    }

    static class Winner {
        String userId, mode;
        int points, rank;
    }

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String[] MODES = {"arcade", "timetrial"};
    private static final long DAY = 86400, QUIZ_OPEN = 12 * 3600;
    private static final int QUIZ_QUESTIONS = 5, VERSUS_QUESTIONS = 5, QUIZZES_PER_CAMPAIGN = 3, QUIZ_THRESHOLD = 15;
    private static final int AD_REFRESH_SECONDS = 300;
    private static final List<Integer> GOLDS = Arrays.asList(3000, 2000, 1000);

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random(7);
    private final List<Question> bank = new ArrayList<>();
    private final Map<String, Question> questionsById = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Game> games = new LinkedHashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<String> versusQueue = new ArrayList<>();
    private final List<Announcement> announcements = new ArrayList<>();
    private final Map<String, List<Winner>> lastWeek = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Hit> counterHits = new ArrayList<>(), nstatHits = new ArrayList<>(), adConfigHits = new ArrayList<>(),
            gemiusHits = new ArrayList<>(), collectHits = new ArrayList<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private final long quizEpoch;      // opening time of quiz #1
    private long clockOffset;
    private int nextUser = 1, nextGame = 1, nextRequest = 1, nextAnnouncement = 1;
    private AdConfig adConfig = AdConfig.NORMAL;

    private ServerSocket socket;
    private ExecutorService pool;
    private String base = "";

    public GameServer() {
        try (InputStream in = GameServer.class.getResourceAsStream("questions.json")) {
            if (in == null) {
                throw new IllegalStateException("questions.json is not on the classpath next to GameServer");
            }
            for (Question q : gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Question[].class)) {
                bank.add(q);
                questionsById.put(q.id, q);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        quizEpoch = now() - 3600;
        seed();
    }

    // ---------------------------------------------------------------- lifecycle

    /** Binds 127.0.0.1 on a free port and returns the base URL, e.g. "http://127.0.0.1:41234/". */
    public synchronized String start() {
        try {
            socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        });
        base = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        ServerSocket listening = socket;
        pool.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket s = listening.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        return base;
    }

    public synchronized void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public String baseUrl() {
        return base;
    }

    public static void main(String[] args) throws InterruptedException {
        GameServer server = new GameServer();
        System.out.println(server.start());
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- test hooks

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User userByName(String username) {
        return users.values().stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    /** The 0-based index of the right option of a bank question. */
    public synchronized int correctOption(String questionId) {
        return questionsById.get(questionId).correct;
    }

    public synchronized void setCoins(String userId, int coins) {
        users.get(userId).coins = coins;
    }

    /** A new signed-up player with these weekly (and all-time) points in arcade and time trial. */
    public synchronized User addPlayer(String username, int arcadeWeekly, int timeTrialWeekly) {
        User u = newUser(username, false);
        u.identity = "seed-" + username;
        u.weekly[0] = u.allTime[0] = arcadeWeekly;
        u.weekly[1] = u.allTime[1] = timeTrialWeekly;
        return u;
    }

    /** The next request whose path ends with pathEnd (e.g. "/home") fails with status (503 = maintenance). */
    public synchronized void failNext(String pathEnd, int status) {
        failures.put(pathEnd, status);
    }

    public synchronized void setAdConfig(AdConfig config) {
        adConfig = config;
    }

    /** Moves the server clock (daily quiz schedule, versus expiry, announcement times). */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    /** Ends the week: the top 3 per mode become last week's winners, announced; weekly points restart. */
    public synchronized void closeWeek() {
        Map<String, List<Winner>> winners = new LinkedHashMap<>();
        for (int m = 0; m < MODES.length; m++) {
            List<Winner> top = new ArrayList<>();
            List<User> board = board(m, true);
            for (int i = 0; i < Math.min(3, board.size()); i++) {
                top.add(winner(board.get(i), MODES[m], board.get(i).weekly[m], i + 1));
            }
            lastWeek.put(MODES[m], top);
            winners.put(MODES[m], top);
        }
        for (User u : users.values()) {
            Arrays.fill(u.weekly, 0);
        }
        StringBuilder text = new StringBuilder();
        winners.forEach((mode, list) -> list.forEach(w ->
                text.append(w.rank).append(". ").append(users.get(w.userId).username).append(" (").append(mode)
                        .append(", ").append(w.points).append(")\n")));
        addAnnouncement("weekly-winners", "Geçen Haftanın Kazananları", text.toString().trim(), null, winners);
    }

    public synchronized String addAnnouncement(String title, String content) {
        return addAnnouncement("announcement", title, content, null, null).id;
    }

    public synchronized List<Hit> counterHits() {
        return new ArrayList<>(counterHits);
    }

    public synchronized List<Hit> nstatHits() {
        return new ArrayList<>(nstatHits);
    }

    public synchronized List<Hit> adConfigHits() {
        return new ArrayList<>(adConfigHits);
    }

    public synchronized List<Hit> gemiusHits() {
        return new ArrayList<>(gemiusHits);
    }

    public synchronized List<Hit> collectHits() {
        return new ArrayList<>(collectHits);
    }

    public synchronized Map<String, Map<String, String>> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    // ---------------------------------------------------------------- transport

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return;
            }
            int length = 0;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (h.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(h.substring(15).trim());
                }
            }
            in.readNBytes(length);    // bodies are empty by contract; read and ignore
            String[] parts = line.split(" ");
            Reply r = handle(parts[0], parts.length > 1 ? parts[1] : "/");
            OutputStream out = c.getOutputStream();
            String head = "HTTP/1.1 " + r.status + " " + reason(r.status) + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(r.body);
            out.flush();
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                return sb.length() == 0 ? null : sb.toString();
            }
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 409: return "Conflict";
            case 503: return "Service Not Available";
            default: return "Internal Server Error";
        }
    }

    synchronized Reply handle(String method, String target) {
        int qm = target.indexOf('?');
        String path = qm < 0 ? target : target.substring(0, qm);
        for (Map.Entry<String, Integer> f : failures.entrySet()) {
            if (path.endsWith(f.getKey())) {
                failures.remove(f.getKey());
                return error(f.getValue(), f.getValue() == 503 ? "Bakım çalışması yapılıyor" : "Sunucu hatası");
            }
        }
        try {
            Map<String, String> q = new LinkedHashMap<>();
            for (String pair : qm < 0 ? new String[0] : target.substring(qm + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            String[] p = Arrays.stream(path.substring(1).split("/", -1)).map(GameServer::decode).toArray(String[]::new);
            return route(method, p, q, path);
        } catch (HttpError e) {
            return error(e.status, e.getMessage());
        } catch (IllegalArgumentException e) {
            return error(400, "bad parameter: " + e.getMessage());
        } catch (RuntimeException e) {
            return error(500, e.toString());
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private Reply error(int status, String message) {
        return new Reply(status, "application/json; charset=utf-8",
                gson.toJson(map("code", status, "message", message)).getBytes(StandardCharsets.UTF_8));
    }

    /** Matches "METHOD a/b/*" against the request; returns the segments matched by '*' or null. */
    private static List<String> match(String method, String[] p, String pattern) {
        String[] want = pattern.split(" ")[1].split("/", -1);
        if (!pattern.startsWith(method + " ") || want.length != p.length) {
            return null;
        }
        List<String> args = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (want[i].equals("*")) {
                args.add(p[i]);
            } else if (!want[i].equals(p[i])) {
                return null;
            }
        }
        return args;
    }

    private Reply route(String m, String[] p, Map<String, String> q, String path) {
        List<String> a;
        if (p[p.length - 1].equals("count")) {
            counterHits.add(new Hit(path, q));
            return new Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
        if (match(m, p, "GET appview") != null) return appView(q);
        if (match(m, p, "GET nstat/events") != null) return nstatTemplate(path, q);
        if (match(m, p, "GET nstat/collect") != null || match(m, p, "GET tck/*/*") != null) {
            nstatHits.add(new Hit(path, q));
            return new Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
        if (match(m, p, "GET */redot.gif") != null) {
            gemiusHits.add(new Hit(path, q));
            return new Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
        // Google Analytics' collect endpoint answers with a 1x1 GIF image and also accepts POST,
        // whereas this route matches only GET and answers with the plain text ok.
        if (match(m, p, "GET collect") != null) {
            collectHits.add(new Hit(path, q));
            return new Reply(200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
        if (match(m, p, "GET avatars/*") != null || match(m, p, "GET img/*") != null) {
            return new Reply(200, "image/png", png(path.hashCode()));
        }
        if (match(m, p, "GET how-to-play") != null) {
            return new Reply(200, "text/html; charset=utf-8", ("<html><body><h1>Nasıl oynanır?</h1><p>Arcade: yanlış cevaba kadar"
                    + " soru gelir. Zamana Karşı: 90 saniyede olabildiğince çok doğru cevap. Düello: aynı " + VERSUS_QUESTIONS
                    + " soruyu rakibinle cevapla.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (match(m, p, "POST users/new") != null) return createUser(q);
        if ((a = match(m, p, "GET users/winners/*/*")) != null) return lastWeekWinners(a.get(0), a.get(1));
        if ((a = match(m, p, "GET users/*")) != null) return json(userJson(need(a.get(0)), false));
        if ((a = match(m, p, "GET users/*/home")) != null) return home(a.get(0), Long.parseLong(q.getOrDefault("lastSeenNotifTs", "0")));
        if ((a = match(m, p, "GET users/*/search")) != null) return search(need(a.get(0)), q.getOrDefault("q", ""));
        if ((a = match(m, p, "GET users/*/challangeRequests")) != null) return challengeRequests(need(a.get(0)), q.get("source"));
        if ((a = match(m, p, "DELETE users/*/challangeRequests/*")) != null) return denyRequest(auth(a.get(0), q), a.get(1));
        if ((a = match(m, p, "GET users/*/games/all")) != null) {
            return q.containsKey("opponentId") ? gameResults(need(a.get(0)), need(q.get("opponentId")), q) : activeGames(need(a.get(0)));
        }
        if ((a = match(m, p, "GET users/*/announcements")) != null) return announcementList(auth(a.get(0), q), q);
        if ((a = match(m, p, "POST users/*/newGame")) != null) return newGame(auth(a.get(0), q), q);
        if ((a = match(m, p, "POST users/*/logAnswer")) != null) return logAnswer(auth(a.get(0), q), q);
        if ((a = match(m, p, "POST users/*/finishGame")) != null) return finishGame(auth(a.get(0), q), q);
        if ((a = match(m, p, "POST users/*/deanonymize")) != null) return deanonymize(auth(a.get(0), q), q.getOrDefault("idToken", ""));
        if ((a = match(m, p, "POST users/*/increaseCoins")) != null) return increaseCoins(auth(a.get(0), q), Integer.parseInt(q.get("amount")));
        if ((a = match(m, p, "POST users/*/reportQuestion")) != null) {
            User u = auth(a.get(0), q);
            reports.add(strings("userId", u.id, "questionId", q.getOrDefault("questionId", ""), "feedback", q.getOrDefault("feedback", "")));
            return json(map("code", 0, "status", "ok"));
        }
        if (match(m, p, "GET questions/next") != null) return nextQuestion(auth(q.getOrDefault("userId", ""), q), Integer.parseInt(q.get("gameId")));
        if ((a = match(m, p, "GET leaderboards/*/*")) != null) return leaderboard(a.get(0), a.get(1), q);
        if ((a = match(m, p, "GET announcements/*")) != null) {
            String id = a.get(0);
            Announcement an = announcements.stream().filter(x -> x.id.equals(id)).findFirst()
                    .orElseThrow(() -> new HttpError(404, "no such announcement"));
            return json(announcementJson(an));
        }
        if ((a = match(m, p, "PUT devices/*")) != null) {
            devices.put(a.get(0), strings("deviceId", a.get(0), "token", q.getOrDefault("token", ""), "version", q.getOrDefault("version", ""),
                    "platform", q.getOrDefault("platform", ""), "userId", q.getOrDefault("userId", "")));
            return json(map("code", 0, "status", "ok"));
        }
        throw new HttpError(404, "no route for " + m + " " + path);
    }

    // ---------------------------------------------------------------- accounts

    private User need(String id) {
        User u = users.get(id);
        if (u == null) {
            throw new HttpError(404, "no such user: " + id);
        }
        return u;
    }

    private User auth(String id, Map<String, String> q) {
        User u = users.get(id);
        if (u == null || !u.accessToken.equals(q.get("accessToken"))) {
            throw new HttpError(401, "invalid user or access token");
        }
        return u;
    }

    private User newUser(String username, boolean anonymous) {
        int seq = nextUser++;
        User u = new User("u" + seq, seq, username, anonymous);
        users.put(u.id, u);
        return u;
    }

    /** Reads the subject and name of a Firebase ID token (JWT, signature not checked); other tokens are their own identity. */
    private String[] identity(String idToken) {
        String[] parts = idToken.split("\\.", -1);
        if (parts.length == 3) {
            try {
                JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                String sub = claims.has("user_id") ? claims.get("user_id").getAsString() : claims.has("sub") ? claims.get("sub").getAsString() : idToken;
                return new String[]{sub, claims.has("name") ? claims.get("name").getAsString() : ""};
            } catch (RuntimeException notJwt) {
                // fall through: treat the whole token as the identity
            }
        }
        return new String[]{idToken, ""};
    }

    private Reply createUser(Map<String, String> q) {
        String type = q.getOrDefault("type", "");
        if (type.equals("anonymous")) {
            User u = newUser("", true);
            u.username = "Misafir" + u.seq;
            return json(userJson(u, true));
        }
        if (!type.equals("firebase") || q.getOrDefault("idToken", "").isEmpty()) {
            throw new HttpError(400, "type must be anonymous, or firebase with an idToken");
        }
        String[] id = identity(q.get("idToken"));
        User u = users.values().stream().filter(x -> x.identity.equals(id[0])).findFirst().orElse(null);
        if (u == null) {
            u = newUser("", false);
            u.identity = id[0];
            u.username = id[1].isEmpty() ? "oyuncu" + u.seq : id[1];
        }
        return json(userJson(u, true));
    }

    private Reply deanonymize(User u, String idToken) {
        if (idToken.isEmpty()) {
            throw new HttpError(400, "idToken missing");
        }
        String[] id = identity(idToken);
        if (users.values().stream().anyMatch(x -> x != u && x.identity.equals(id[0]))) {
            throw new HttpError(409, "this account is already linked to another user");
        }
        u.identity = id[0];
        u.anonymous = false;
        if (!id[1].isEmpty()) {
            u.username = id[1];
        }
        return json(userJson(u, true));
    }

    private Reply increaseCoins(User u, int amount) {
        if (u.coins + amount < 0) {
            throw new HttpError(400, "not enough coins");
        }
        u.coins += amount;
        return json(map("code", 0, "coins", u.coins));
    }

    private Map<String, Object> userJson(User u, boolean withToken) {
        Map<String, Object> points = new LinkedHashMap<>(), rank = new LinkedHashMap<>();
        for (int m = 0; m < MODES.length; m++) {
            points.put(MODES[m], map("weekly", u.weekly[m], "allTime", u.allTime[m]));
            rank.put(MODES[m], board(m, true).indexOf(u) + 1);
        }
        Map<String, Object> j = map("id", u.id, "username", u.username, "avatar", avatar(u), "anonymous", u.anonymous,
                "coins", u.coins, "level", u.level, "xp", u.xp, "requiredXPForNextLevel", u.requiredXPForNextLevel(),
                "points", points, "rank", map("weekly", rank), "waitingForOpponent", u.waitingForOpponent,
                "stats", Arrays.asList(map("label", "Oynanan oyun", "value", u.gamesPlayed),
                        map("label", "Doğru cevap", "value", u.correctAnswers),
                        map("label", "Yanlış cevap", "value", u.wrongAnswers),
                        map("label", "Kazanılan düello", "value", u.versusWins)));
        if (withToken) {
            j.put("accessToken", u.accessToken);
        }
        return j;
    }

    private String avatar(User u) {
        return base + "avatars/" + u.id + ".png";
    }

    // ---------------------------------------------------------------- home, quiz, prize

    private Reply home(String id, long lastSeen) {
        User u = id.equals("anonymous") ? null : need(id);
        Map<String, Object> j = map("invitationCount", 0, "pendingVersusGameCount", 0, "unreadNotificationCount", 0,
                "howToPlayURL", base + "how-to-play", "currentPrize", prize(), "quiz", dailyQuiz(u));
        if (u != null) {
            j.put("invitationCount", requests.stream().filter(r -> r.to.equals(u.id)).count());
            j.put("pendingVersusGameCount", openVersusGames(u).stream().filter(g -> !g.sides.get(u.id).finished).count());
            j.put("unreadNotificationCount", announcements.stream().filter(an -> an.timestamp > lastSeen).count());
        }
        return json(j);
    }

    private int quizNumber() {
        return (int) ((now() - quizEpoch) / DAY) + 1;
    }

    private boolean quizOpen() {
        return (now() - quizEpoch) % DAY < QUIZ_OPEN;
    }

    private String activeQuizId() {
        return quizOpen() ? "qz" + quizNumber() : "";
    }

    private Map<String, Object> dailyQuiz(User u) {
        int n = quizNumber();
        long opens = quizEpoch + (n - 1) * DAY;
        int campaign = (n - 1) / QUIZZES_PER_CAMPAIGN;
        boolean sameCampaign = u != null && u.quizCampaign == campaign;
        return map("active", quizOpen() ? quizJson(n, u, opens + QUIZ_OPEN - now()) : null,
                "next", quizJson(n + 1, u, opens + DAY - now()),
                "completed", sameCampaign ? u.quizCompleted : 0,
                "correctAnswers", sameCampaign ? u.quizCorrect : 0,
                "prizeCorrectAnswerThreshold", QUIZ_THRESHOLD);
    }

    private Map<String, Object> quizJson(int n, User u, long remaining) {
        return map("id", "qz" + n, "title", "Günün Quizi #" + n,
                "description", QUIZ_QUESTIONS + " soruyu cevapla, " + QUIZZES_PER_CAMPAIGN + " quizde " + QUIZ_THRESHOLD
                        + " doğruya ulaş, ödülü kap!",
                "cta", "Hemen Başla", "thumbnailImage", base + "img/quiz-" + n + "-thumb.png",
                "largeImage", base + "img/quiz-" + n + "-large.png",
                "remainingTimeFormatted", String.format("%02d:%02d", remaining / 3600, remaining % 3600 / 60),
                "lastQuiz", n % QUIZZES_PER_CAMPAIGN == 0, "participated", u != null && u.quizzesPlayed.contains("qz" + n));
    }

    private Map<String, Object> prize() {
        return map("id", (quizNumber() - 1) / QUIZZES_PER_CAMPAIGN + 1, "campaignStart", quizEpoch,
                "heading", "Haftanın ödülleri", "details", "Haftalık sıralamada ilk üçe gir, altınları kazan.",
                "tooltipText", "İlk üçe altın ödül!", "golds", GOLDS);
    }

    // ---------------------------------------------------------------- games

    private Reply newGame(User u, Map<String, String> q) {
        String mode = q.getOrDefault("gameMode", "");
        long staleBefore = now() - 3600;
        games.values().removeIf(g -> !g.mode.equals("versus") && g.players[0].equals(u.id) && !g.done() && g.created < staleBefore);
        switch (mode) {
            case "arcade":
            case "timetrial": {
                List<Integer> order = new ArrayList<>();
                for (int i = 0; i < bank.size(); i++) {
                    order.add(i);
                }
                Collections.shuffle(order, random);
                Game g = game(mode, order, u.id);
                return json(map("gameId", g.id));
            }
            case "quiz": {
                String quizId = q.getOrDefault("quizId", "");
                if (!quizId.equals(activeQuizId())) {
                    throw new HttpError(409, "this quiz is not open");
                }
                if (u.quizzesPlayed.contains(quizId)) {
                    throw new HttpError(409, "quiz already played");
                }
                List<Integer> qs = new ArrayList<>();
                for (int i = 0; i < QUIZ_QUESTIONS; i++) {
                    qs.add(((quizNumber() - 1) * QUIZ_QUESTIONS + i) % bank.size());
                }
                Game g = game(mode, qs, u.id);
                g.quizId = quizId;
                return json(map("gameId", g.id, "totalQuestions", qs.size()));
            }
            case "versus":
                return q.containsKey("opponentId") ? challenge(u, need(q.get("opponentId"))) : randomOpponent(u);
            default:
                throw new HttpError(400, "unknown gameMode " + mode);
        }
    }

    private Game game(String mode, List<Integer> questions, String... players) {
        Game g = new Game();
        g.id = nextGame++;
        g.mode = mode;
        g.questions = questions;
        g.players = players;
        g.created = now();
        g.expires = g.created + DAY;
        for (String p : players) {
            g.sides.put(p, new Side());
        }
        games.put(g.id, g);
        return g;
    }

    private Game ownGame(User u, int gameId) {
        Game g = games.get(gameId);
        if (g == null || !g.sides.containsKey(u.id)) {
            throw new HttpError(404, "no such game for this user");
        }
        return g;
    }

    private Reply nextQuestion(User u, int gameId) {
        Game g = ownGame(u, gameId);
        Side s = g.sides.get(u.id);
        boolean endless = g.mode.equals("arcade") || g.mode.equals("timetrial");
        if (s.finished || (!endless && s.cursor >= g.questions.size())) {
            throw new HttpError(404, "no more questions in this game");
        }
        Question question = bank.get(g.questions.get(s.cursor % g.questions.size()));
        s.cursor++;
        s.lastQuestion = question.id;
        s.logged = false;
        return json(map("id", question.id, "text", question.text, "options", options(question),
                "duration", g.mode.equals("timetrial") ? 0 : g.mode.equals("quiz") ? 20 : 15, "index", s.cursor, "points", 100));
    }

    /** The correct option and the most picked wrong one are "possibly correct"; ratios follow recorded picks. */
    private List<Object> options(Question question) {
        int decoy = -1;
        for (int i = 1; i < 4; i++) {
            int o = (question.correct + i) % 4;
            if (decoy < 0 || question.picks[o] > question.picks[decoy]) {
                decoy = o;
            }
        }
        double total = 0;
        double[] weight = new double[4];
        for (int i = 0; i < 4; i++) {
            weight[i] = question.picks[i] + (i == question.correct ? 3 : 1);
            total += weight[i];
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            list.add(map("text", question.options[i], "possiblyCorrect", i == question.correct || i == decoy,
                    "selectRatio", Math.round(weight[i] / total * 100) / 100.0));
        }
        return list;
    }

    private Reply logAnswer(User u, Map<String, String> q) {
        Game g = ownGame(u, Integer.parseInt(q.get("gameId")));
        Side s = g.sides.get(u.id);
        Question question = questionsById.get(q.getOrDefault("questionId", ""));
        int option = Integer.parseInt(q.get("optionId"));
        if (question == null || !question.id.equals(s.lastQuestion) || s.finished) {
            throw new HttpError(409, "that question is not the open one in this game");
        }
        if (option < 0 || option > 3) {
            throw new HttpError(400, "optionId must be 0-3");
        }
        if (!s.logged) {     // a retried request is answered again but counted once
            s.logged = true;
            s.lastCorrect = option == question.correct;
            question.picks[option]++;
            // a time trial answer is worth 100 whatever time comes with it (the client's retry sends its game clock)
            int remaining = g.mode.equals("timetrial") ? 0 : Math.max(0, Integer.parseInt(q.getOrDefault("remainingTime", "0")));
            if (s.lastCorrect) {
                s.correct++;
                s.points += 100;
                s.bonus += remaining;
            } else {
                s.wrong++;
            }
        }
        return json(map("isCorrect", s.lastCorrect, "correctOptionId", question.correct + 1));
    }

    private Reply finishGame(User u, Map<String, String> q) {
        Game g = ownGame(u, Integer.parseInt(q.get("gameId")));
        Side s = g.sides.get(u.id);
        if (s.finished) {
            throw new HttpError(409, "game already finished");
        }
        s.finished = true;
        u.gamesPlayed++;
        u.correctAnswers += s.correct;
        u.wrongAnswers += s.wrong;
        u.addXp(10 * s.correct);
        if (g.mode.equals("versus")) {
            return finishVersus(u, g, s);
        }
        if (g.mode.equals("quiz")) {
            int campaign = (Integer.parseInt(g.quizId.substring(2)) - 1) / QUIZZES_PER_CAMPAIGN;
            if (u.quizCampaign != campaign) {
                u.quizCampaign = campaign;
                u.quizCompleted = 0;
                u.quizCorrect = 0;
            }
            u.quizzesPlayed.add(g.quizId);
            u.quizCompleted++;
            u.quizCorrect += s.correct;
        } else {
            int m = g.mode.equals("arcade") ? 0 : 1;
            int total = s.points + s.bonus;
            u.weekly[m] = Math.max(u.weekly[m], total);
            u.allTime[m] = Math.max(u.allTime[m], total);
            u.coins += 10 * s.correct;
        }
        return json(map("code", 0, "gameId", g.id, "status", "finished", "totalQuestions", s.correct + s.wrong));
    }

    // ---------------------------------------------------------------- versus

    private Map<String, Object> opponentJson(User o, int score) {
        return map("id", o.id, "username", o.username, "avatar", avatar(o), "level", o.level, "score", score);
    }

    private Reply startVersus(User u, User opponent) {
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < bank.size(); i++) {
            all.add(i);
        }
        Collections.shuffle(all, random);
        Game g = game("versus", new ArrayList<>(all.subList(0, VERSUS_QUESTIONS)), u.id, opponent.id);
        return json(map("gameId", g.id, "totalQuestions", VERSUS_QUESTIONS, "opponent", opponentJson(opponent, wins(opponent, u))));
    }

    private Reply randomOpponent(User u) {
        if (u.anonymous) {
            throw new HttpError(401, "sign in to play versus");
        }
        versusQueue.removeIf(id -> id.equals(u.id) || !users.containsKey(id));
        if (versusQueue.isEmpty()) {
            versusQueue.add(u.id);
            u.waitingForOpponent = true;
            return json(map("code", 7, "message", "Şu an rakip bulunamadı, rakip bulununca oyun listene eklenecek."));
        }
        User opponent = users.get(versusQueue.remove(0));
        opponent.waitingForOpponent = false;
        u.waitingForOpponent = false;
        return startVersus(u, opponent);
    }

    private Reply challenge(User u, User target) {
        if (target == u) {
            throw new HttpError(400, "cannot challenge yourself");
        }
        Request incoming = requests.stream().filter(r -> r.from.equals(target.id) && r.to.equals(u.id)).findFirst().orElse(null);
        if (incoming != null) {
            requests.remove(incoming);
            return startVersus(u, target);
        }
        if (requests.stream().noneMatch(r -> r.from.equals(u.id) && r.to.equals(target.id))) {
            Request r = new Request();
            r.id = "r" + nextRequest++;
            r.from = u.id;
            r.to = target.id;
            requests.add(r);
        }
        return json(map("code", 8, "message", "Davet gönderildi"));
    }

    private Reply finishVersus(User u, Game g, Side s) {
        User opponent = users.get(g.other(u.id));
        int status = 4;
        if (g.done()) {
            Side o = g.sides.get(opponent.id);
            int mine = s.points + s.bonus, theirs = o.points + o.bonus;
            status = mine > theirs ? 1 : mine < theirs ? 2 : 3;
            User winner = mine > theirs ? u : mine < theirs ? opponent : null;
            if (winner != null) {
                winner.coins += 100;
                winner.versusWins++;
            }
        }
        return json(map("status", status, "points", s.points, "remainingTimeBonus", s.bonus,
                "totalPoints", s.points + s.bonus, "coins", u.coins, "xp", u.xp));
    }

    private List<Game> versusGames(User u, User opponent) {
        List<Game> list = games.values().stream()
                .filter(g -> g.mode.equals("versus") && g.sides.containsKey(u.id) && (opponent == null || g.sides.containsKey(opponent.id)))
                .collect(Collectors.toList());
        Collections.reverse(list);      // newest first
        return list;
    }

    private List<Game> openVersusGames(User u) {
        return versusGames(u, null).stream().filter(g -> !g.done() && g.expires > now()).collect(Collectors.toList());
    }

    /** Games of the series u won against o. */
    private int wins(User u, User o) {
        int n = 0;
        for (Game g : versusGames(u, o)) {
            if (g.done()) {
                Side a = g.sides.get(u.id), b = g.sides.get(o.id);
                n += a.points + a.bonus > b.points + b.bonus ? 1 : 0;
            }
        }
        return n;
    }

    private String expiresIn(Game g) {
        long left = Math.max(0, g.expires - now());
        return left >= 3600 ? left / 3600 + " saat kaldı" : left / 60 + " dakika kaldı";
    }

    private Reply activeGames(User u) {
        Map<String, Game> latest = new LinkedHashMap<>();
        for (Game g : versusGames(u, null)) {
            latest.putIfAbsent(g.other(u.id), g);
        }
        List<Object> list = new ArrayList<>();
        latest.forEach((oid, g) -> {
            User o = users.get(oid);
            boolean open = !g.done() && g.expires > now();
            int status = open ? (g.sides.get(u.id).finished ? 4 : 2)
                    : requests.stream().anyMatch(r -> r.from.equals(u.id) && r.to.equals(oid)) ? 3 : 1;
            list.add(map("gameId", g.id, "status", status, "versusGameId", "v" + g.id, "startedAt", g.created,
                    "expiresAt", g.expires, "totalQuestions", g.questions.size(),
                    "totalFinishedGames", versusGames(u, o).stream().filter(Game::done).count(),
                    "opponent", opponentJson(o, wins(o, u)), "user", opponentJson(u, wins(u, o)),
                    "expiresInFormatted", open ? expiresIn(g) : ""));
        });
        return json(list);
    }

    private Map<String, Object> sideJson(Side s) {
        return !s.finished ? map() : map("correctAnswerCount", s.correct, "wrongAnswerCount", s.wrong, "points", s.points,
                "remainingTimeBonus", s.bonus, "totalPoints", s.points + s.bonus);
    }

    private Reply gameResults(User u, User o, Map<String, String> q) {
        List<Game> all = versusGames(u, o);
        if (all.isEmpty()) {
            throw new HttpError(404, "no games with this opponent yet");
        }
        int page = Integer.parseInt(q.getOrDefault("page", "1")), limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        List<Object> rows = new ArrayList<>();
        for (Game g : all.subList(Math.min(all.size(), (page - 1) * limit), Math.min(all.size(), page * limit))) {
            Side mine = g.sides.get(u.id), theirs = g.sides.get(o.id);
            int status = g.done() || g.expires <= now() ? 1 : !mine.finished ? 2 : 3;
            rows.add(map("gameId", g.id, "status", status, "totalQuestions", g.questions.size(),
                    "expiresInFormatted", status == 1 ? "" : expiresIn(g), "user", sideJson(mine), "opponent", sideJson(theirs)));
        }
        return json(map("totalFinishedGames", all.stream().filter(Game::done).count(), "totalGames", all.size(), "games", rows));
    }

    private Reply challengeRequests(User u, String source) {
        boolean incoming = "others".equals(source);
        if (!incoming && !"user".equals(source)) {
            throw new HttpError(400, "source must be others or user");
        }
        List<Object> list = new ArrayList<>();
        for (Request r : requests) {
            if ((incoming ? r.to : r.from).equals(u.id)) {
                Map<String, Object> j = userJson(users.get(incoming ? r.from : r.to), false);
                j.put("requestId", r.id);
                j.put("status", incoming ? 2 : 1);
                list.add(j);
            }
        }
        return json(list);
    }

    private Reply denyRequest(User u, String requestId) {
        if (!requests.removeIf(r -> r.id.equals(requestId) && (r.to.equals(u.id) || r.from.equals(u.id)))) {
            throw new HttpError(404, "no such request");
        }
        return json(map("code", 0, "status", "ok"));
    }

    private Reply search(User u, String text) {
        String needle = text.toLowerCase();
        List<Object> list = new ArrayList<>();
        for (User o : users.values()) {
            if (o == u || o.anonymous || !o.username.toLowerCase().contains(needle)) {
                continue;
            }
            Map<String, Object> j = userJson(o, false);
            Game open = openVersusGames(u).stream().filter(g -> g.sides.containsKey(o.id)).findFirst().orElse(null);
            Request mine = requests.stream().filter(r -> r.from.equals(u.id) && r.to.equals(o.id)).findFirst().orElse(null);
            Request theirs = requests.stream().filter(r -> r.from.equals(o.id) && r.to.equals(u.id)).findFirst().orElse(null);
            if (open != null && !open.sides.get(u.id).finished) {
                j.put("status", 3);
                j.put("gameId", open.id);
                j.put("totalQuestions", open.questions.size());
            } else if (open != null) {
                j.put("status", 4);
            } else if (mine != null) {
                j.put("status", 1);
            } else if (theirs != null) {
                j.put("status", 2);
                j.put("requestId", theirs.id);
            } else {
                j.put("status", 0);
            }
            list.add(j);
        }
        return json(list);
    }

    // ---------------------------------------------------------------- leaderboards, winners, announcements

    /** Users with points in the mode, best first (ties: older account first). */
    private List<User> board(int mode, boolean weekly) {
        return users.values().stream().filter(u -> (weekly ? u.weekly : u.allTime)[mode] > 0)
                .sorted(Comparator.comparingInt((User u) -> -(weekly ? u.weekly : u.allTime)[mode]).thenComparingInt(u -> u.seq))
                .collect(Collectors.toList());
    }

    private int modeIndex(String mode) {
        int m = Arrays.asList(MODES).indexOf(mode);
        if (m < 0) {
            throw new HttpError(404, "unknown game mode " + mode);
        }
        return m;
    }

    private Reply leaderboard(String mode, String timeFrame, Map<String, String> q) {
        int m = modeIndex(mode);
        if (!timeFrame.equals("weekly") && !timeFrame.equals("allTime")) {
            throw new HttpError(404, "unknown time frame " + timeFrame);
        }
        boolean weekly = timeFrame.equals("weekly");
        List<User> board = board(m, weekly);
        int page = Integer.parseInt(q.getOrDefault("page", "1")), limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        List<Object> rows = new ArrayList<>();
        for (User u : board.subList(Math.min(board.size(), Math.max(0, page - 1) * limit), Math.min(board.size(), Math.max(1, page) * limit))) {
            rows.add(map("id", u.id, "username", u.username, "avatar", avatar(u), "points", (weekly ? u.weekly : u.allTime)[m],
                    "level", String.valueOf(u.level)));
        }
        return json(rows);
    }

    private Reply lastWeekWinners(String mode, String timeFrame) {
        modeIndex(mode);
        if (!timeFrame.equals("lastWeek")) {
            throw new HttpError(404, "unknown time frame " + timeFrame);
        }
        List<Object> rows = new ArrayList<>();
        for (Winner w : lastWeek.getOrDefault(mode, Collections.emptyList())) {
            User u = users.get(w.userId);
            rows.add(map("id", u.id, "username", u.username, "avatar", avatar(u), "points", w.points));
        }
        return json(rows);
    }

    private Winner winner(User u, String mode, int points, int rank) {
        Winner w = new Winner();
        w.userId = u.id;
        w.mode = mode;
        w.points = points;
        w.rank = rank;
        return w;
    }

    private Announcement addAnnouncement(String type, String title, String content, String html, Object winners) {
        Announcement an = new Announcement();
        an.id = "a" + nextAnnouncement++;
        an.type = type;
        an.title = title;
        an.content = content;
        an.contentHTML = html;
        an.timestamp = now();
        an.image = type.equals("announcement") ? null : "img/" + type + "-" + an.id + ".png";
        an.winners = winners;
        announcements.add(an);
        return an;
    }

    private Map<String, Object> winnerJson(Winner w, String type) {
        User u = users.get(w.userId);
        return map("id", u.id, "username", u.username, "avatar", avatar(u), "level", u.level, "points", w.points,
                "rank", w.rank, "type", type, "winnerType", w.mode);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> announcementJson(Announcement an) {
        Map<String, Object> j = map("id", an.id, "title", an.title, "content", an.content, "contentHTML", an.contentHTML,
                "timestamp", an.timestamp, "dateFormatted", new SimpleDateFormat("yyyy-MM-dd").format(new Date(an.timestamp * 1000)),
                "type", an.type, "image", an.image == null ? null : base + an.image, "isNotification", false);
        if (an.winners instanceof Map) {
            Map<String, Object> byMode = new LinkedHashMap<>();
            ((Map<String, List<Winner>>) an.winners).forEach((mode, list) ->
                    byMode.put(mode, list.stream().map(w -> winnerJson(w, an.type)).collect(Collectors.toList())));
            j.put("winners", byMode);
        } else if (an.winners instanceof List) {
            j.put("winners", ((List<Winner>) an.winners).stream().map(w -> winnerJson(w, an.type)).collect(Collectors.toList()));
        }
        return j;
    }

    private Reply announcementList(User u, Map<String, String> q) {
        List<Announcement> sorted = new ArrayList<>(announcements);
        sorted.sort(Comparator.comparingLong((Announcement an) -> -an.timestamp).thenComparing(an -> -Integer.parseInt(an.id.substring(1))));
        int page = Integer.parseInt(q.getOrDefault("page", "1")), limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        List<Object> rows = new ArrayList<>();
        for (Announcement an : sorted.subList(Math.min(sorted.size(), Math.max(0, page - 1) * limit), Math.min(sorted.size(), Math.max(1, page) * limit))) {
            rows.add(announcementJson(an));
        }
        return json(rows);
    }

    // ---------------------------------------------------------------- rewarded-ad configuration, Nstat

    private Reply appView(Map<String, String> q) {
        adConfigHits.add(new Hit("/appview", q));
        String app = q.getOrDefault("r", "dorvalia_android");
        List<String> categories = adConfig == AdConfig.NORMAL ? Collections.singletonList(app + "_dorvalia") : new ArrayList<String>();
        return json(map("refresh", AD_REFRESH_SECONDS,
                "sessions", Collections.singletonList(map("id", "s" + q.getOrDefault("mt", "0"), "session", 30000, "zones", Collections.singletonList(101))),
                "ads", map("101", map("type", "rewarded", "code", "/6499/" + app + "_rewarded", "adSize", "fullscreen",
                        "view", base + "appview/view?zone=101", "categories", categories)),
                "profile", map("appVer", q.getOrDefault("appVer", ""), "ref", q.getOrDefault("ref", ""))));
    }

    private Reply nstatTemplate(String path, Map<String, String> q) {
        nstatHits.add(new Hit(path, q));
        List<String> device = Arrays.asList("deviceid", "agent", "os", "dt");
        return json(map("data", map("playername", q.getOrDefault("player", "dorvalia"), "base", base + "nstat/collect",
                "events", map("video", map(
                        "start", map("g", "v", "r", device, "p", Arrays.asList("playername", "starttime")),
                        "alive", map("g", "v", "r", device, "p", Arrays.asList("percent", "time")),
                        "end", map("g", "null", "r", device, "p", Collections.singletonList("time")))))));
    }

    // ---------------------------------------------------------------- helpers

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, String> strings(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A 48x48 solid-colour PNG; the colour comes from the image's path. */
    private static byte[] png(int seed) {
        int size = 48, rgb = (seed * 0x9E3779B1) | 0x404040;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            new DataOutputStream(header).writeInt(size);
            new DataOutputStream(header).writeInt(size);
            header.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /** Players to play against, last week's winners and one announcement of each kind. */
    private void seed() {
        String[] names = {"ayse", "mehmet", "zeynep", "can", "elif"};
        int[] levels = {7, 5, 9, 3, 6};
        int[][] lastWeekPoints = {{1850, 1300}, {1420, 900}, {2210, 1500}, {600, 400}, {990, 1100}};
        int[][] thisWeekPoints = {{850, 900}, {1200, 700}, {640, 1000}, {300, 0}, {0, 500}};
        addAnnouncement("announcement", "Dorvalia'ya hoş geldin!", "Her gün yeni sorular ve günün quizi seni bekliyor.",
                null, null).timestamp -= 3 * DAY;
        List<User> seeded = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            User u = newUser(names[i], false);
            u.identity = "seed-" + names[i];
            u.level = levels[i];
            u.coins = 500 + 300 * i;
            for (int m = 0; m < 2; m++) {
                u.weekly[m] = lastWeekPoints[i][m];
                u.allTime[m] = Math.max(lastWeekPoints[i][m], thisWeekPoints[i][m]) + 500;
            }
            seeded.add(u);
        }
        User champion = board(0, false).get(0);
        addAnnouncement("prize-winners", "Ödül Kazananı", champion.username + " " + GOLDS.get(0) + " altın kazandı!",
                "<p><b>" + champion.username + "</b> " + GOLDS.get(0) + " altın kazandı!</p>",
                Collections.singletonList(winner(champion, "arcade", champion.allTime[0], 1))).timestamp -= 2 * DAY;
        closeWeek();
        announcements.get(announcements.size() - 1).timestamp -= DAY;
        for (int i = 0; i < names.length; i++) {
            seeded.get(i).weekly[0] = thisWeekPoints[i][0];
            seeded.get(i).weekly[1] = thisWeekPoints[i][1];
        }
    }
}
