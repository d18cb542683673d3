/* Local replacement of the older learning server, which is not here: it answers the older screens (the content
   provider's handlers, the native screens, the service tasks, Sync and AppUpdate, the purchase dialog, LINE Pay's
   request) in the form their parsers read, from its own small course (two categories, their packages, topics,
   lessons and words), one learner (user name "learner", password "learner", id 501) and the state that the
   calls change: who is logged in, each user's vocabulary and messages, the orders. Nothing is owned unless a
   test's own call (own) says so: an order is recorded and stays unpaid, and no call of the app's pays it.
   Pictures and sounds under /media/ are plain placeholders made on request (a solid-colour PNG, a WAV of silence).
   Start: java -cp target/classes servers.LearningServer PORT (then point the app's prefs locationApiHost and
   location at http://127.0.0.1:PORT). */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class LearningServer {
    /** Id, name, language of the course. */
    private static final String[][] CATEGORIES = {
            {"1", "Chinese for Beginners", "zh_CN"},
            {"2", "English for Beginners", "en_US"}};
    /** Id, category, name, price, days. */
    private static final String[][] PACKAGES = {
            {"11", "1", "Everyday Chinese", "4.99", "30"},
            {"12", "1", "Travel Chinese", "6.99", "30"},
            {"21", "2", "Everyday English", "4.99", "30"}};
    /** Id, package, name, free. */
    private static final String[][] TOPICS = {
            {"111", "11", "Greetings", "true"},
            {"112", "11", "Numbers", "false"},
            {"121", "12", "At the Airport", "true"},
            {"211", "21", "Greetings", "true"}};
    /** Id, topic, English, Chinese, pinyin. */
    private static final String[][] WORDS = {
            {"1111", "111", "hello", "你好", "ni hao"},
            {"1112", "111", "goodbye", "再见", "zai jian"},
            {"1121", "112", "one", "一", "yi"},
            {"1122", "112", "two", "二", "er"},
            {"1211", "121", "airport", "机场", "ji chang"},
            {"1212", "121", "ticket", "票", "piao"},
            {"2111", "211", "hello", "", ""},
            {"2112", "211", "thank you", "", ""}};
    private static final String LEARNER = "learner";
    private static final String LEARNER_ID = "501";
    private static final String SPID = "1001";

    private final HttpServer server;
    private final Set<String> loggedIn = new HashSet<>();
    private final Map<String, Set<String>> owned = new HashMap<>();
    private final Map<String, Set<String>> vocabularies = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private long ownedTimestamp = System.currentTimeMillis();

    public LearningServer(int port) throws IOException {
        messages.put(LEARNER_ID, new ArrayList<>(Arrays.asList(
                message("1", "Welcome", "Your first lessons are free."),
                message("2", "New topic", "Travel Chinese has a new topic."))));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (HttpExchange call = exchange) {
                answer(call);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new LearningServer(Integer.parseInt(args[0]));
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the user owns the package from now on. */
    public synchronized void own(String userId, String packageId) {
        owned.computeIfAbsent(userId, id -> new LinkedHashSet<>()).add(packageId);
        ownedTimestamp = System.currentTimeMillis();
    }

    /** The orders recorded so far, each with its package, vendor, user, the result the app reported, and paid. */
    public synchronized List<Map<String, Object>> getOrders() {
        return new ArrayList<>(orders.values());
    }

    private synchronized void answer(HttpExchange call) throws IOException {
        String path = call.getRequestURI().getPath();
        Map<String, String> query = query(call.getRequestURI().getRawQuery());
        String base = "http://" + call.getRequestHeaders().getFirst("Host");
        String user = query.getOrDefault("UserId", query.get("userId"));
        String command = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/media/")) {
            media(call, command);
            return;
        }
        if (path.endsWith("/AppUpdates.txt")) {
            send(call, "text/plain", json(map(SPID, appUpdate())));
            return;
        }
        if (path.equals("/main/line/request.jsp")) {
            String transaction = "T" + System.nanoTime();
            send(call, map("returnCode", "0000", "returnMessage", "Success.", "info", map("transactionId", transaction,
                    "paymentUrl", map("app", "line://pay/payment/" + transaction,
                            "web", base + "/main/line/payment?transactionId=" + transaction))));
            return;
        }
        if (!path.startsWith("/service/")) {
            call.sendResponseHeaders(404, -1);
            return;
        }
        Map<String, Object> result;
        switch (command) {
            case "getServers.jsp":
                result = map("Result", "Success",
                        "QasarServers", List.of(map("Id", SPID, "Name", "Local", "isDefault", "true", "apiHost", base,
                                "mediaHost", base, "qasarHost", "", "qasarURL", "", "partner", "",
                                "defaultUserLanguage", "en_US")),
                        "Languages", List.of(map("locale", "en_US", "name", "English"),
                                map("locale", "zh_CN", "name", "中文")));
                break;
            case "getCategories.jsp":
                List<Object> categories = new ArrayList<>();
                for (String[] c : CATEGORIES) {
                    categories.add(map("Id", c[0], "Name", c[1], "Description", c[1], "Photo", "/media/c" + c[0] + ".png",
                            "targetLanguage", c[2], "Cutoffs", map("excellent", "90", "good", "75", "fairHigh", "60",
                                    "fairMedium", "45", "fairLow", "30")));
                }
                result = map("Result", "Success", "Categorys", categories);
                break;
            case "getCategoryPackages.jsp":
                List<Object> packages = new ArrayList<>();
                for (String[] p : PACKAGES) {
                    if (p[1].equals(query.get("CategoryId"))) packages.add(packageJson(p, user));
                }
                result = map("Result", "Success", "Packages", packages);
                break;
            case "getOnePackage.jsp":
                String[] p = find(PACKAGES, query.get("PackageId"));
                if (p == null) {
                    result = fail("No such package.");
                    break;
                }
                result = packageJson(p, user);
                List<Object> topics = new ArrayList<>();
                for (String[] t : TOPICS) {
                    if (t[1].equals(p[0])) topics.add(topicJson(t, user));
                }
                result.put("Result", "Success");
                result.put("Topics", topics);
                break;
            case "getOneTopic.jsp":
                String[] t = find(TOPICS, query.get("TopicId"));
                if (t == null) {
                    result = fail("No such topic.");
                    break;
                }
                result = topicJson(t, user);
                String language = find(CATEGORIES, find(PACKAGES, t[1])[1])[2];
                List<Object> lessons = new ArrayList<>();
                String[] kinds = {"Listen and Repeat", "Conversation"};
                for (int i = 0; i < kinds.length; i++) {
                    String id = t[0] + (i + 1);
                    lessons.add(map("Id", id, "Name", kinds[i], "Display_Type", "1", "Type", i == 0 ? "VM" : "CM",
                            "Photo", "/media/l" + id + ".png", "PlayURL", "/cloudapp/wig/index.html?lesson=" + id,
                            "LessonLanguage", language, "Locked", result.get("Locked"), "PassedTimes", 0,
                            "FailedTimes", 0));
                }
                List<Object> wordIds = new ArrayList<>();
                for (String[] w : WORDS) {
                    if (w[1].equals(t[0])) wordIds.add(w[0]);
                }
                result.put("Result", "Success");
                result.put("Lessons", lessons);
                result.put("TopicWordIds", wordIds);
                break;
            case "getTopicWords.jsp":
                result = map("Result", "Success", "Words", words(query.get("TopicId"), null, user));
                break;
            case "getAllUserVocs.jsp":
            case "addUserVoc.jsp":
            case "deleteUserVoc.jsp":
            case "getUserMessages.jsp":
            case "deleteUserMessage.jsp":
            case "order.jsp":
                result = loggedIn.contains(user) ? userCall(command, query, user) : fail("Please log in.");
                break;
            case "login.jsp":
                if (LEARNER.equals(query.get("username")) && LEARNER.equals(query.get("password"))) {
                    loggedIn.add(LEARNER_ID);
                    result = map("Result", "Success", "UserId", LEARNER_ID);
                } else {
                    result = fail("Wrong user name or password.");
                }
                break;
            case "logout.jsp":
                loggedIn.remove(user);
                result = map("Result", "Success");
                break;
            case "showUserReport":
                send(call, "text/html", "<html><body><h1>Report of user " + user + "</h1><p>Packages owned: "
                        + owned.getOrDefault(user, Set.of()) + "</p><p>Words saved: "
                        + vocabularies.getOrDefault(user, Set.of()).size() + "</p></body></html>");
                return;
            case "sync.jsp":
                result = map("ownedPackages", map("ownedPackageIds", new ArrayList<>(owned.getOrDefault(user, Set.of())),
                        "ownedPackagesTimestamp", String.valueOf(ownedTimestamp)), "packages", map());
                if (query.containsKey("appVersion")) result.put("AppUpdate", appUpdate());
                break;
            case "getPartnerItemIds.jsp":
                result = map("Result", "Success", "packageIds", query.get("packageIds"), "topicIds", query.get("topicIds"));
                break;
            case "purchaseItems.jsp":
                result = fail("The items are not paid.");
                break;
            case "getPackagePayment.jsp":
                String[] item = find(PACKAGES, query.get("packageId"));
                if (item == null) {
                    result = fail("No such package.");
                    break;
                }
                List<Object> vendors = new ArrayList<>();
                String[][] vendorNames = {{"2", "AliPay"}, {"8", "Samsung Point"}};
                for (String[] v : vendorNames) {
                    vendors.add(map("venderId", Integer.parseInt(v[0]), "venderName_en", v[1], "amount", item[3],
                            "displayAmount", "$" + item[3], "durationHours", "0", "validDays", item[4],
                            "paymentURL", "", "itemId", item[0], "itemGroupId", item[1]));
                }
                result = map("Result", "Success", "paymentOptions", List.of(map("paymentOptionId", 1,
                        "name_en", item[4] + " days", "desp_en", "All topics of " + item[2] + " for "
                                + item[4] + " days.", "vendors", vendors)));
                break;
            case "PayResult.jsp":
                Map<String, Object> order = orders.get(query.get("OrderId"));
                if (order == null) {
                    result = fail("No such order.");
                } else {
                    order.put("reported", query.get("Result"));
                    result = map("Result", "Success");
                }
                break;
            default:
                call.sendResponseHeaders(404, -1);
                return;
        }
        send(call, result);
    }

    /** The calls of a logged-in user. */
    private Map<String, Object> userCall(String command, Map<String, String> query, String user) {
        Set<String> vocabulary = vocabularies.computeIfAbsent(user, id -> new LinkedHashSet<>());
        List<Map<String, Object>> inbox = messages.computeIfAbsent(user, id -> new ArrayList<>());
        switch (command) {
            case "getAllUserVocs.jsp":
                return map("Result", "Success", "Words", words(null, query.get("LessonLanguage"), user));
            case "addUserVoc.jsp":
                for (String id : query.getOrDefault("WordIds", "").split(",")) {
                    if (find(WORDS, id) == null) return fail("No such word: " + id);
                    vocabulary.add(id);
                }
                return map("Result", "Success");
            case "deleteUserVoc.jsp":
                vocabulary.removeAll(Arrays.asList(query.getOrDefault("WordIds", "").split(",")));
                return map("Result", "Success");
            case "getUserMessages.jsp":
                return map("Result", "Success", "Messages", new ArrayList<Object>(inbox));
            case "deleteUserMessage.jsp":
                List<String> ids = Arrays.asList(query.getOrDefault("MessageIds", "").split(","));
                inbox.removeIf(message -> ids.contains(message.get("MessageId")));
                return map("Result", "Success");
            default:
                String id = String.valueOf(1000 + orders.size() + 1);
                orders.put(id, map("orderId", id, "packageId", query.get("packageId"), "venderId",
                        query.get("venderId"), "userId", user, "paid", false));
                return map("Result", "Success", "orderId", id);
        }
    }

    private Map<String, Object> packageJson(String[] p, String user) {
        int topics = 0;
        for (String[] t : TOPICS) {
            if (t[1].equals(p[0])) topics++;
        }
        boolean isOwned = owned.getOrDefault(user, Set.of()).contains(p[0]);
        return map("Id", p[0], "Name", p[2], "Description", p[2], "Price", p[3], "Duration", p[4],
                "Photo", "/media/p" + p[0] + ".png", "TopicNum", String.valueOf(topics), "Display_Type", "1",
                "IsOwned", String.valueOf(isOwned), "DaysLeft", isOwned ? p[4] : "0");
    }

    private Map<String, Object> topicJson(String[] t, String user) {
        boolean isOwned = owned.getOrDefault(user, Set.of()).contains(t[1]);
        boolean open = isOwned || "true".equals(t[3]);
        return map("Id", t[0], "Name", t[2], "Photo", "/media/t" + t[0] + ".png", "Locked", open ? "0" : "1",
                "Price", find(PACKAGES, t[1])[3], "IsOwned", String.valueOf(isOwned), "PassedLessonNum", "0",
                "TotalLessonNum", "2", "IsFree", t[3]);
    }

    /** The words of a topic, or those of the user's vocabulary in a language ("*" for all). */
    private List<Object> words(String topicId, String language, String user) {
        Set<String> vocabulary = vocabularies.getOrDefault(user, Set.of());
        List<Object> words = new ArrayList<>();
        for (String[] w : WORDS) {
            String[] topic = find(TOPICS, w[1]);
            String lessonLanguage = find(CATEGORIES, find(PACKAGES, topic[1])[1])[2];
            boolean wanted = topicId != null ? w[1].equals(topicId)
                    : vocabulary.contains(w[0]) && ("*".equals(language) || lessonLanguage.equals(language));
            if (wanted) {
                words.add(map("WordId", w[0], "English", w[2], "Chinese", w[3], "Pinyin", w[4], "PinyinTone", w[4],
                        "Audio", "/media/w" + w[0] + ".wav", "CreateDate", "2026-01-05", "TopicId", w[1],
                        "UnitId", w[1], "PackageID", topic[1], "LessonLanguage", lessonLanguage,
                        "Example", w[2], "NativeTranslation", w[2], "IsOwned", String.valueOf(vocabulary.contains(w[0]))));
            }
        }
        return words;
    }

    private static Map<String, Object> appUpdate() {
        return map("version", 1, "url", "/media/AllatraTalk.apk", "description", "The current version.", "size", 0,
                "force_update_if_under", 0);
    }

    private static Map<String, Object> message(String id, String subject, String content) {
        return map("MessageId", id, "UserId", LEARNER_ID, "Subject", subject, "SendName", "Teacher",
                "Content", content, "CreateDate", "2026-01-05");
    }

    private static Map<String, Object> fail(String description) {
        return map("Result", "Fail", "ErrorDescription", description);
    }

    private static String[] find(String[][] table, String id) {
        for (String[] row : table) {
            if (row[0].equals(id)) return row;
        }
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (out.length() > 1) out.append(',');
                out.append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            out.append('[');
            for (Object item : (List<?>) value) {
                if (out.length() > 1) out.append(',');
                out.append(json(item));
            }
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** A picture (.png: one solid colour from its name) or a sound (.wav: a tenth of a second of silence). */
    private static void media(HttpExchange call, String name) throws IOException {
        if (name.endsWith(".png")) {
            call.getResponseHeaders().set("Content-Type", "image/png");
            write(call, png(name.hashCode() | 0xff000000));
        } else if (name.endsWith(".wav")) {
            call.getResponseHeaders().set("Content-Type", "audio/wav");
            write(call, wav(1600));
        } else {
            call.sendResponseHeaders(404, -1);
        }
    }

    private static byte[] png(int argb) throws IOException {
        int size = 16;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            rows.write(0);
            for (int x = 0; x < size; x++) {
                rows.write(argb >> 16);
                rows.write(argb >> 8);
                rows.write(argb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", Arrays.copyOf(buffer, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** 16-bit mono PCM at 16 kHz. */
    private static byte[] wav(int samples) {
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        return wav.array();
    }

    private static void send(HttpExchange call, Map<String, Object> result) throws IOException {
        send(call, "application/json; charset=utf-8", json(result));
    }

    private static void send(HttpExchange call, String type, String body) throws IOException {
        call.getResponseHeaders().set("Content-Type", type);
        write(call, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(HttpExchange call, byte[] body) throws IOException {
        call.sendResponseHeaders(200, body.length);
        try (OutputStream out = call.getResponseBody()) {
            out.write(body);
        }
    }
}
