package uz.netex.uzgps.protocols;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Accept loop shared by the tracker protocol servers that CoreMain.startTrackerProtocols() starts:
 * binds host:port and serves each accepted connection on a thread of its own until canWork is
 * cleared. Subclasses speak the protocol in handle().
 */
public abstract class ProtocolServer implements Runnable {
    private static final Logger log = Logger.getLogger(ProtocolServer.class);
    /**
     * Read timeout of a connection in ms: 20 minutes, as in TcpTrackerServer.
     */
    private static final int CONNECTION_TIMEOUT = 1200000;

    private String host = "localhost";
    private int port;
    private volatile boolean canWork = true;

    protected ProtocolServer(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Read between accepts: clearing it stops the server after the next connection.
     */
    public void setCanWork(boolean canWork) {
        this.canWork = canWork;
    }

    @Override
    public void run() {
        String name = getClass().getSimpleName();
        // Closing the server socket when the loop ends or accept fails is left to
        // try-with-resources.
        try (ServerSocket server = new ServerSocket()) {
            // The socket is created unbound so host and port set after construction apply.
            // Changing them after run() has started has no effect.
            server.bind(new InetSocketAddress(host, port));
            log.info(name + " started, host: " + host + " port: " + port);
            while (canWork) {
                final Socket socket = server.accept();
                // Set before the handler thread starts so every read in handle() is bounded. A
                // read that waits longer throws and ends the connection through serve().
                socket.setSoTimeout(CONNECTION_TIMEOUT);
                // One new thread per connection, with no pool or limit. Its name carries the
                // remote address for the logs.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, name + "-" + socket.getRemoteSocketAddress()).start();
            }
        } catch (IOException e) {
            // Any IOException from bind or accept stops the whole server, not just one connection.
            log.error(name + " port " + port + " stopped: " + e.getMessage());
        }
    }

    private void serve(Socket socket) {
        try {
            handle(socket.getInputStream(), socket.getOutputStream());
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug(getClass().getSimpleName() + " connection " + socket.getRemoteSocketAddress() + " ended: " + e);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Speaks the protocol on one connection. Returning or throwing closes the connection.
     */
    protected abstract void handle(InputStream in, OutputStream out) throws IOException;
}
