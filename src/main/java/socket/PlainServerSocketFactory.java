/*
 * Factory that creates a plain, unbound server socket on each call, leaving binding to the caller.
 */
package socket;

import java.io.IOException;
import java.net.ServerSocket;

import org.nanohttpd.util.IFactoryThrowing;

public class PlainServerSocketFactory implements IFactoryThrowing<ServerSocket, IOException> {
    @Override
    public ServerSocket create() throws IOException {
        return new ServerSocket();
    }
}
