/* Local replacement of the live tutoring server, which is not here: it answers the Live SDK's service
   (livesdk LiveService through LiveAPIService) in the form the service reads, every answer {"data": ...},
   from the client it is started with, its two teachers and the session requests it keeps. A learner is
   authorized when the hmac is the HMAC-SHA512 of client id + learner id under the client's secret; later
   calls carry the token it gave ("Authorization: Bearer ..."). Times are milliseconds. A teacher is free at
   a half-hour slot that none of the teacher's accepted requests overlaps; a request takes a free teacher
   or fails. The meeting's Zoom key and secret travel AES/CBC-encrypted (zero IV, hex) under the SHA-256
   of client id + request id (client id alone for a test session), as the service decrypts them.
   Start: java -cp target/classes servers.TutoringServer PORT CLIENT_ID CLIENT_SECRET (the app's
   production_base_url and sandbox_base_url name http://127.0.0.1:8383/). */
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TutoringServer {
    private static final long SLOT = 30 * 60 * 1000;
    private static final String[][] TEACHERS = {
            {"Olena", "Kyiv", "travel", "music"},
            {"Daniel", "Toronto", "sports", "cooking"}};
    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final String zoomKey = UUID.randomUUID().toString();
    private final String zoomSecret = UUID.randomUUID().toString();
    private final Map<String, String> learners = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> requests = new ConcurrentHashMap<>();
    private int meetings = 100000000;

    public TutoringServer(int port, String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (HttpExchange call = exchange) {
                answer(call);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new TutoringServer(Integer.parseInt(args[0]), args[1], args[2]);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange call) throws IOException, GeneralSecurityException {
        String path = call.getRequestURI().getPath();
        Map<String, String> query = query(call.getRequestURI().getRawQuery());
        if (path.equals("/v1/auth/partnerUser")) {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(call.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            String learnerId = body.get("learnerId").getAsString();
            if (!clientId.equals(body.get("clientId").getAsString()) || !hmac(learnerId).equals(body.get("hmac").getAsString())) {
                send(call, 401, "The client or its signature is not known.");
                return;
            }
            String token = UUID.randomUUID().toString();
            learners.put(token, learnerId);
            JsonObject data = new JsonObject();
            data.addProperty("token", token);
            send(call, data);
            return;
        }
        String authorization = call.getRequestHeaders().getFirst("Authorization");
        String learnerId = authorization == null ? null : learners.get(authorization.replace("Bearer ", ""));
        if (learnerId == null) {
            send(call, 401, "Not authorized.");
            return;
        }
        String[] parts = path.split("/");
        if (path.equals("/v1/availabilities")) {
            JsonArray times = new JsonArray();
            long slot = (System.currentTimeMillis() / SLOT + 1) * SLOT;
            long length = minutes(query.get("sessionLength"));
            for (; times.size() < 6; slot += SLOT) {
                if (freeTeacher(slot, slot + length) >= 0) times.add(slot);
            }
            send(call, times);
        } else if (path.equals("/v1/sessionRequests") && call.getRequestMethod().equals("POST")) {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(call.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            long start = body.get("sessionStartAt").getAsLong();
            long end = start + minutes(body.has("sessionLength") ? body.get("sessionLength").getAsString() : null);
            int teacher = freeTeacher(start, end);
            if (!hmac(learnerId).equals(body.get("hmac").getAsString())) {
                send(call, 403, "The signature is not the learner's.");
            } else if (teacher < 0) {
                send(call, 400, "No teacher is free at that time.");
            } else {
                send(call, create(learnerId, body, start, end, teacher, call));
            }
        } else if (path.equals("/v1/sessionRequests/testSessionConfig")) {
            JsonObject data = new JsonObject();
            data.addProperty("meetingId", String.valueOf(++meetings));
            data.addProperty("name", query.getOrDefault("name", "Student"));
            data.addProperty("sessionStartId", encrypt(clientId, zoomKey));
            data.addProperty("sessionStartCode", encrypt(clientId, zoomSecret));
            send(call, data);
        } else if (parts.length >= 4 && parts[2].equals("sessionRequests")) {
            JsonObject request = requests.get(parts[3]);
            if (request == null) {
                send(call, 404, "No such session request.");
            } else if (!learnerId.equals(request.get("learnerId").getAsString())) {
                send(call, 403, "The session request is another learner's.");
            } else if (parts.length == 5 && parts[4].equals("sessionConfig")) {
                JsonObject data = new JsonObject();
                data.addProperty("sessionStartId", encrypt(clientId + parts[3], zoomKey));
                data.addProperty("sessionStartCode", encrypt(clientId + parts[3], zoomSecret));
                send(call, data);
            } else if (parts.length == 5 && parts[4].equals("learnerJoined")) {
                request.addProperty("learnerJoinedAt", System.currentTimeMillis());
                send(call, request);
            } else if ("cancel".equals(query.get("a"))) {
                if (!request.get("status").getAsString().equals("Accepted")) {
                    send(call, 400, "The session request is not open.");
                    return;
                }
                request.addProperty("status", "LearnerCanceled");
                request.addProperty("canceledAt", System.currentTimeMillis());
                send(call, request);
            } else if ("feedback".equals(query.get("a"))) {
                JsonObject feedback = new JsonObject();
                for (String name : new String[]{"callQuality", "teacherWasUnderstandable", "teacherHelpfulness"}) {
                    feedback.addProperty(name, query.get(name));
                }
                request.add("feedback", feedback);
                send(call, request);
            } else {
                send(call, request);
            }
        } else if (parts.length == 4 && parts[2].equals("lessons")) {
            byte[] page = ("<html><body>Lesson " + parts[3] + "</body></html>").getBytes(StandardCharsets.UTF_8);
            call.getResponseHeaders().set("Content-Type", "text/html");
            call.sendResponseHeaders(200, page.length);
            call.getResponseBody().write(page);
        } else {
            send(call, 404, "Not found.");
        }
    }

    private JsonObject create(String learnerId, JsonObject body, long start, long end, int teacher, HttpExchange call) {
        String id = UUID.randomUUID().toString();
        JsonObject request = new JsonObject();
        request.addProperty("_id", id);
        request.addProperty("learnerId", learnerId);
        request.addProperty("status", "Accepted");
        request.addProperty("sessionType", "OneToOne");
        request.addProperty("requestMadeAt", System.currentTimeMillis());
        request.addProperty("sessionStartAt", start);
        request.addProperty("sessionReadyAt", start);
        request.addProperty("sessionEndAt", end);
        request.addProperty("meetingId", String.valueOf(++meetings));
        request.addProperty("teacherIndex", teacher);
        JsonObject teacherJson = new JsonObject();
        teacherJson.addProperty("name", TEACHERS[teacher][0]);
        teacherJson.addProperty("location", TEACHERS[teacher][1]);
        JsonArray interests = new JsonArray();
        for (int i = 2; i < TEACHERS[teacher].length; i++) interests.add(TEACHERS[teacher][i]);
        teacherJson.add("interests", interests);
        request.add("teacher", teacherJson);
        JsonObject learner = new JsonObject();
        learner.addProperty("name", body.get("learnerName").getAsString());
        learner.addProperty("photoUrl", body.get("learnerPhotoUrl").getAsString());
        request.add("learner", learner);
        request.addProperty("learnerSideLessonUrl", body.has("learnerSideLessonUrl") ? body.get("learnerSideLessonUrl").getAsString()
                : "http://" + call.getLocalAddress().getHostString() + ":" + call.getLocalAddress().getPort() + "/v1/lessons/" + body.get("lessonId").getAsString());
        requests.put(id, request);
        return request;
    }

    /** The first teacher whose accepted requests leave [start, end) free, or -1. */
    private int freeTeacher(long start, long end) {
        for (int teacher = 0; teacher < TEACHERS.length; teacher++) {
            boolean free = true;
            for (JsonObject request : requests.values()) {
                free &= request.get("teacherIndex").getAsInt() != teacher || !request.get("status").getAsString().equals("Accepted")
                        || request.get("sessionEndAt").getAsLong() <= start || request.get("sessionStartAt").getAsLong() >= end;
            }
            if (free) return teacher;
        }
        return -1;
    }

    private static long minutes(String sessionLength) {
        return (sessionLength == null ? 20 : Long.parseLong(sessionLength)) * 60 * 1000;
    }

    private String hmac(String learnerId) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA512");
        mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
        return hex(mac.doFinal((clientId + learnerId).getBytes(StandardCharsets.UTF_8)));
    }

    private static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(Charset.defaultCharset()));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
        return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(pair.substring(0, equals), java.net.URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private void send(HttpExchange call, com.google.gson.JsonElement data) throws IOException {
        if (data.isJsonObject() && data.getAsJsonObject().has("_id")) data.getAsJsonObject().addProperty("currentTime", System.currentTimeMillis());
        JsonObject body = new JsonObject();
        body.add("data", data);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        call.getResponseHeaders().set("Content-Type", "application/json");
        call.sendResponseHeaders(200, bytes.length);
        call.getResponseBody().write(bytes);
    }

    private void send(HttpExchange call, int code, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        call.sendResponseHeaders(code, bytes.length);
        call.getResponseBody().write(bytes);
    }
}
