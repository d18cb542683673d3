/* Local replacement of the speech recognition server, which is not here: it reads the recognition client's
   requests (qasarlegacy Recorder) and answers in the form the client reads, from what it received. A
   request is "AUDIO;==;<qasarId>;==;<language>;==;<grammar>;==;", a 4-byte big-endian length N and N audio
   bytes: "01 00 00 00" and 8 kHz 16-bit PCM, or the speech front end's frames (a byte for each 4 samples).
   Audio with speech (a 16 ms frame whose level passes 1000) is recognized as the grammar's first
   alternative (alternatives split at '|'); audio without speech fails. The answer is one line, a JSON array:
   row 0 is [text, score, language, qasarId, duration ms, speech start ms, n], row n+1 the user's audio URL;
   the connection stays open for the next request.
   Start: java -cp target/classes servers.RecognitionServer PORT (the caller passes "127.0.0.1:PORT"). */
package servers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class RecognitionServer extends LocalServer {
    private static final String SEPARATOR = ";==;";
    private int requests;

    public RecognitionServer(int port) throws IOException {
        super(port);
    }

    public static void main(String[] args) throws IOException {
        new RecognitionServer(Integer.parseInt(args[0])).run();
    }

    @Override
    protected void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            String[] fields = new String[4];
            for (int i = 0; i < fields.length; i++) fields[i] = readField(in);
            byte[] audio = new byte[in.readInt()];
            in.readFully(audio);
            out.write((answer(fields[1], fields[2], fields[3], audio) + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private static String readField(DataInputStream in) throws IOException {
        ByteArrayOutputStream field = new ByteArrayOutputStream();
        while (!field.toString("ISO-8859-1").endsWith(SEPARATOR)) field.write(in.readUnsignedByte());
        String text = field.toString("ISO-8859-1");
        return text.substring(0, text.length() - SEPARATOR.length());
    }

    private synchronized String answer(String qasarId, String language, String grammar, byte[] audio) {
        short[] samples = samples(audio);
        int speechStart = -1;
        for (int frame = 0; frame + 128 <= samples.length && speechStart < 0; frame += 128) {
            double sum = 0;
            for (int i = frame; i < frame + 128; i++) sum += samples[i] * samples[i];
            if (Math.sqrt(sum / 128) >= 1000) speechStart = frame / 8;
        }
        if (speechStart < 0 || grammar.isEmpty()) return "[[\"#failed#\"]]";
        String text = grammar.split("\\|")[0].trim();
        String url = "http://" + server.getInetAddress().getHostAddress() + ":" + getPort() + "/audio/" + qasarId + "/" + (++requests) + ".bv";
        return "[[" + quote(text) + ",100," + quote(language) + "," + quote(qasarId) + "," + samples.length / 8 + "," + speechStart + ",0],["
                + quote(url) + "]]";
    }

    private static short[] samples(byte[] audio) {
        if (audio.length >= 4 && audio[0] == 1 && audio[1] == 0 && audio[2] == 0 && audio[3] == 0) {
            short[] pcm = new short[(audio.length - 4) / 2];
            for (int i = 0; i < pcm.length; i++) pcm[i] = (short) ((audio[4 + 2 * i] & 0xFF) | audio[5 + 2 * i] << 8);
            return pcm;
        }
        short[] decoded = new short[audio.length * 4];
        for (int i = 0; i < decoded.length; i++) decoded[i] = (short) (audio[i / 4] << 8);
        return decoded;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
