/*
 * Creates SSL server sockets from a supplied SSLServerSocketFactory. Each create call makes a
 * fresh socket, optionally narrows its enabled protocols, and configures it as a server that does
 * not ask clients for certificates.
 */
package socket;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.nanohttpd.util.IFactoryThrowing;

public class SslServerSocketFactory implements IFactoryThrowing<ServerSocket, IOException> {
    /**
     * The factory must be non-null by the time create runs; protocols may be null.
     */
    private SSLServerSocketFactory factory;
    private String[] protocols;

    public SslServerSocketFactory(SSLServerSocketFactory sslServerSocketFactory, String[] protocols) {
        this.factory = sslServerSocketFactory;
        this.protocols = protocols;
    }

    @Override
    public ServerSocket create() throws IOException {
        SSLServerSocket serverSocket = (SSLServerSocket) this.factory.createServerSocket();
        // Without explicit protocols, the platform's default enabled protocols are kept.
        if (this.protocols != null) {
            serverSocket.setEnabledProtocols(this.protocols);
        }
        // Server mode makes the socket act as the server side of the handshake on accepted
        // connections.
        serverSocket.setUseClientMode(false);
        // Each client-auth setter overrides the other, so both settings end up false.
        serverSocket.setWantClientAuth(false);
        serverSocket.setNeedClientAuth(false);
        return serverSocket;
    }
}
