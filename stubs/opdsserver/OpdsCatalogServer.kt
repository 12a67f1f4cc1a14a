/*
 * Stand-in for an OPDS catalogue server (feeds, catalogue registry) on this machine: serves the
 * files of a folder over HTTP on 127.0.0.1, for tries and tests. A file's media type comes from its
 * extension (.atom: OPDS 1, .json: OPDS 2); "{base}" in a served file becomes the server's own
 * address, so feeds can name each other absolutely (as a registry must).
 *
 * Sign-in: the files under a folder holding an "authentication.json" (an OPDS authentication
 * document) are served only to a request with the HTTP Basic credentials of an account, or with a
 * token this server issued; else the answer is 401 with that document. The accounts are the lines
 * "username=password" of "accounts.properties" in the folder. A POST to /token with an account
 * (OAuth password grant) issues a token; a wrong one gets 400.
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
import java.net.URLDecoder
import java.util.Base64
import java.util.Properties
import java.util.UUID

/** Serves [root] on 127.0.0.1:[port] (0: a free port) once started. */
class OpdsCatalogServer(private val root: File, port: Int = 0) : Closeable {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    private val accounts = Properties().apply {
        File(root, "accounts.properties").takeIf { it.isFile }?.reader()?.use { load(it) }
    }

    private val tokens = mutableSetOf<String>()

    /** The server's address, without a trailing slash. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
    }

    fun start(): OpdsCatalogServer = apply { server.start() }

    override fun close() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        if (exchange.requestMethod == "POST" && exchange.requestURI.path == "/token") {
            return issueToken(exchange)
        }
        val file = File(root, exchange.requestURI.path).canonicalFile
        if (!file.isFile || !file.path.startsWith(root.canonicalPath + File.separator) || file.name == "accounts.properties") {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val document = generateSequence(file.parentFile) { it.parentFile }.takeWhile { it.startsWith(root.canonicalFile) }
            .map { File(it, "authentication.json") }.firstOrNull { it.isFile }
        if (document != null && document != file && !isAuthorized(exchange.requestHeaders.getFirst("Authorization"))) {
            return send(exchange, 401, document)
        }
        send(exchange, 200, file)
    }

    private fun send(exchange: HttpExchange, status: Int, file: File) {
        val type = if (file.name == "authentication.json") AUTHENTICATION_TYPE else MEDIA_TYPES[file.extension]
        val body = if (type == null) file.readBytes() else file.readText().replace("{base}", baseUrl).toByteArray()
        exchange.responseHeaders.add("Content-Type", type ?: "application/octet-stream")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun isAuthorized(authorization: String?): Boolean {
        val (scheme, value) = authorization?.split(" ", limit = 2)?.takeIf { it.size == 2 } ?: return false
        return when (scheme) {
            "Basic" -> runCatching { String(Base64.getDecoder().decode(value)) }.getOrDefault("").split(":", limit = 2)
                .let { it.size == 2 && isAccount(it[0], it[1]) }
            "Bearer" -> synchronized(tokens) { value in tokens }
            else -> false
        }
    }

    private fun isAccount(username: String?, password: String?): Boolean =
        username != null && password != null && accounts.getProperty(username) == password

    private fun issueToken(exchange: HttpExchange) {
        val form = exchange.requestBody.reader().readText().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val token = UUID.randomUUID().toString()
            .takeIf { form["grant_type"] == "password" && isAccount(form["username"], form["password"]) }
            ?.also { synchronized(tokens) { tokens += it } }
        val body = (if (token != null) """{"access_token":"$token","token_type":"bearer"}""" else """{"error":"invalid_grant"}""").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (token != null) 200 else 400, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        private const val AUTHENTICATION_TYPE = "application/opds-authentication+json"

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
