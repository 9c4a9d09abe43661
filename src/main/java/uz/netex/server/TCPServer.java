/*
 * Listens for TCP connections on a host and port and hands each accepted socket to a new
 * TCPSession thread with the configured read timeout. run binds the server socket, then loops on
 * accept while the enable flag is set. The try-with-resources block closes the listening socket
 * when the loop or an I/O error ends it. Listener registration is forwarded to the shared
 * EventManager singleton.
 */
package uz.netex.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

import uz.netex.event.EventManager;
import uz.netex.observer.LocationListener;
import uz.netex.observer.LocationObserver;

/**
 * @Description: TCPServer
 */
public class TCPServer implements LocationObserver, Runnable {

    private final Logger log = Logger.getLogger(TCPServer.class);
    private TCPSession tcpSession;
    private int port = 7999;
    private String host = "localhost";
    private boolean canWork = true;
    /**
     * Read timeout in milliseconds handed to each session: 1,200,000 ms is 20 minutes.
     */
    private int tcpConnectionTimeout = 1200000;

    public TCPServer() {
    }

    /**
     * The host may be a name or an address literal; it is resolved when run builds the socket
     * address.
     */
    public TCPServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setReceiver(TCPSession tcpSession) {
        this.tcpSession = tcpSession;
    }

    @Override
    public void run() {
        try (ServerSocket server = new ServerSocket()) {

            log.info("Starting TCP Server, port: " + port + " host: " + host);

            int index = 0;
            InetSocketAddress address = new InetSocketAddress(host, port);
            server.bind(address);
            if (server.isBound()) {

                if (log.isDebugEnabled()) {
                    log.debug("Waitting Client Connection.......");
                }

                // The flag is checked only between accepts, so disable() takes effect only after
                // the next connection has been accepted and started.
                while (canWork) {

                    if (log.isDebugEnabled()) {
                        log.debug("TCP client: " + index);
                    }

                    Socket socket = server.accept();
                    TCPSession tcpSessionLocal = new TCPSession(socket);
                    index++;
                    // Replaces the session's default timeout before its thread starts, so the
                    // first read is already bounded.
                    tcpSessionLocal.setTcpConnectionTimeout(tcpConnectionTimeout);
                    tcpSessionLocal.start();

                }
            }

        } catch (IOException ex) {
            // A bind failure or accept error ends the whole server, and no further connections are
            // taken.
            log.error("TCP receiver main try-catch error " + ex.getMessage());
        }
    }

    @Override
    public void addLocationListener(LocationListener listener) {
        // Listeners go to the EventManager singleton, so they are shared with every other observer
        // that registers there.
        EventManager.getInstance().addLocationListener(listener);
    }

    @Override
    public void removeLocationListener(LocationListener listener) {
        EventManager.getInstance().removeLocationListener(listener);
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setTcpConnectionTimeout(int tcpConnectionTimeout) {
        this.tcpConnectionTimeout = tcpConnectionTimeout;
    }

    public boolean isEnable() {
        return canWork;
    }

    public void enable() {
        this.canWork = true;
    }

    public void disable() {
        this.canWork = false;
    }
}
