/* Local replacement of the voice print server, which is not here: it reads the voice print client's requests
   (voiceprint VoicePrintNetworker), a connection each, and answers in the form the client reads, from what
   it received and the prints it keeps. A request is a 4-byte little-endian length and a JSON header
   {"request_type":0 register|1 validate|2 identify|3 delete,"audioLen":L,"id":...}, then (except delete) L
   bytes: a 44-byte WAV header and 8 kHz 16-bit PCM. A voice's print is its level and its zero-crossing
   rate; two prints match when both differ by less than a fifth. The answer is one line without quotes:
   "OK <id>", "OK <id> <score>" for a match, "FAIL <id|reason>" otherwise.
   Start: java -cp target/classes servers.VoicePrintServer PORT (the caller passes "127.0.0.1:PORT"). */
package servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoicePrintServer extends LocalServer {
    private final Map<String, double[]> prints = new ConcurrentHashMap<>();

    public VoicePrintServer(int port) throws IOException {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        new VoicePrintServer(Integer.parseInt(args[0])).run();
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[Integer.reverseBytes(in.readInt())];
        in.readFully(header);
        String json = new String(header, StandardCharsets.ISO_8859_1);
        byte[] audio = new byte[Math.max(0, number(json, "audioLen"))];
        in.readFully(audio);
        socket.getOutputStream().write((answer(number(json, "request_type"), text(json), audio) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private String answer(int type, String id, byte[] audio) {
        switch (type) {
            case 0:
                prints.put(id, print(audio));
                return "OK " + id;
            case 1:
                return prints.containsKey(id) && matches(prints.get(id), print(audio)) ? "OK " + id + " " + score(prints.get(id), print(audio)) : "FAIL " + id;
            case 2:
                double[] voice = print(audio);
                for (Map.Entry<String, double[]> known : prints.entrySet()) {
                    if (matches(known.getValue(), voice)) return "OK " + known.getKey() + " " + score(known.getValue(), voice);
                }
                return "FAIL unknown";
            case 3:
                return prints.remove(id) != null ? "OK " + id : "FAIL " + id;
            default:
                return "FAIL request";
        }
    }

    private static double[] print(byte[] wav) {
        int count = Math.max(0, (wav.length - 44) / 2);
        double sum = 0;
        int crossings = 0;
        short previous = 0;
        for (int i = 0; i < count; i++) {
            short sample = (short) ((wav[44 + 2 * i] & 0xFF) | wav[45 + 2 * i] << 8);
            sum += sample * sample;
            if (i > 0 && (sample < 0) != (previous < 0)) crossings++;
            previous = sample;
        }
        return count == 0 ? new double[] {0, 0} : new double[] {Math.sqrt(sum / count), (double) crossings / count};
    }

    private static boolean matches(double[] known, double[] voice) {
        return known[0] > 0 && Math.abs(known[0] - voice[0]) < known[0] / 5 && Math.abs(known[1] - voice[1]) <= known[1] / 5;
    }

    private static int score(double[] known, double[] voice) {
        return (int) Math.round(100 * (1 - Math.abs(known[0] - voice[0]) / known[0]));
    }

    private static int number(String json, String key) {
        Matcher value = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return value.find() ? Integer.parseInt(value.group(1)) : -1;
    }

    private static String text(String json) {
        Matcher value = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return value.find() ? value.group(1) : "";
    }
}
