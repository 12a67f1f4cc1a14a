package socket;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

import org.nanohttpd.util.IFactoryThrowing;

public class SslServerSocketFactory implements IFactoryThrowing<ServerSocket, IOException> {
    private SSLServerSocketFactory factory;
    private String[] protocols;

    public SslServerSocketFactory(SSLServerSocketFactory sslServerSocketFactory, String[] protocols) {
        this.factory = sslServerSocketFactory;
        this.protocols = protocols;
    }

    @Override
    public ServerSocket create() throws IOException {
        SSLServerSocket serverSocket = (SSLServerSocket) this.factory.createServerSocket();
        // Without explicit protocols, every protocol the socket supports is enabled.
        if (this.protocols != null) {
            serverSocket.setEnabledProtocols(this.protocols);
        } else {
            serverSocket.setEnabledProtocols(serverSocket.getSupportedProtocols());
        }
        serverSocket.setUseClientMode(false);
        serverSocket.setWantClientAuth(false);
        serverSocket.setNeedClientAuth(false);
        return serverSocket;
    }
}
