/* The listening part shared by the local server replacements under stubs/servers: a socket on 127.0.0.1
   (port 0 picks a free one), each connection served on its own thread. */
package servers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class LocalServer implements Runnable {
    protected final ServerSocket server;

    protected LocalServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                new Thread(() -> {
                    try (Socket socket = client) {
                        serve(socket);
                    } catch (IOException e) {
                        // the client closed the connection
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the client's requests from the connection and answers them. */
    protected abstract void serve(Socket socket) throws IOException;
}
