/*
 * Stand-in for an OPDS catalogue server (feeds, catalogue registry) on this machine: serves the
 * files of a folder over HTTP on 127.0.0.1, for tries and tests. A file's media type comes from its
 * extension (.atom: OPDS 1, .json: OPDS 2); "{base}" in a served file becomes the server's own
 * address, so feeds can name each other absolutely (as a registry must).
 *
 * By hand: run main with the folder and port (defaults: src/test/resources/opds, 8080).
 */
package opdsserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

/** Serves [root] on 127.0.0.1:[port] (0: a free port) once started. */
class OpdsCatalogServer(private val root: File, port: Int = 0) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The server's address, without a trailing slash. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
    }

    fun start(): OpdsCatalogServer = apply { server.start() }

    override fun close() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        val file = File(root, exchange.requestURI.path).canonicalFile
        if (!file.isFile || !file.path.startsWith(root.canonicalPath + File.separator)) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val type = MEDIA_TYPES[file.extension]
        val body = if (type == null) file.readBytes() else file.readText().replace("{base}", baseUrl).toByteArray()
        exchange.responseHeaders.add("Content-Type", type ?: "application/octet-stream")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private val MEDIA_TYPES = mapOf(
            "atom" to "application/atom+xml;profile=opds-catalog",
            "json" to "application/opds+json",
        )

        @JvmStatic
        fun main(args: Array<String>) {
            val folder = File(args.getOrElse(0) { "src/test/resources/opds" })
            val server = OpdsCatalogServer(folder, args.getOrElse(1) { "8080" }.toInt()).start()
            println("Serving $folder at ${server.baseUrl}/ (Ctrl-C to stop)")
        }
    }
}
