/*
 * Accepts TCP tracker connections on a configurable host and port and starts a TCPSession thread
 * for each one with the configured read timeout. Settings are applied through setters before run.
 * run then binds and loops on accept while the canWork flag is true; an I/O error logs the port
 * and ends the loop.
 */
package uz.netex.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * @Description: TCP tracker simple server
 */

public class TcpTrackerServer<T> implements Runnable {

    /**
     * Named after the runtime class, so a subclass logs under its own name.
     */
    private final Logger log = Logger.getLogger(getClass().getName());
    private int port = 7999;
    private String host = "localhost";
    private boolean canWork = true;
    /**
     * 1,200,000 ms, which is 20 minutes without data before a session's read fails.
     */
    private int tcpConnectionTimeout = 1200000;

    public TcpTrackerServer() {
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

    public boolean isCanWork() {
        return canWork;
    }

    /**
     * Clearing the flag stops the loop only after the next accept returns.
     */
    public void setCanWork(boolean canWork) {
        this.canWork = canWork;
    }

    public int getTcpConnectionTimeout() {
        return tcpConnectionTimeout;
    }

    public void setTcpConnectionTimeout(int tcpConnectionTimeout) {
        this.tcpConnectionTimeout = tcpConnectionTimeout;
    }

    @Override
    public void run() {
        try {
            log.info("Starting TCP Server, port: " + port + " host: " + host);

            int index = 0;

            ServerSocket server = new ServerSocket();

            InetSocketAddress address = new InetSocketAddress(host, port);

            server.bind(address);

            if (server.isBound()) {

                if (log.isDebugEnabled()) {
                    log.debug("Waitting Client Connection port:" + port + ".......");
                }

                while (canWork) {

                    if (log.isDebugEnabled()) {
                        log.debug("TCP client: " + index);
                    }

                    // Blocks until a client connects; each connection gets its own thread, so a
                    // slow client does not hold up the loop.
                    Socket socket = server.accept();
                    TCPSession tcpSessionLocal = new TCPSession(socket);
                    index++;
                    // Applied before start so that the session's first read is bounded.
                    tcpSessionLocal.setTcpConnectionTimeout(tcpConnectionTimeout);
                    tcpSessionLocal.start();

                }
            }

        } catch (IOException ex) {
            log.error("TCP receiver port " + port + " try-catch error " + ex.getMessage());
        }
    }
}
