/*
 * Stand-in for Readium's Streamer server (org.readium.kotlin-toolkit, which no registry serves):
 * the members the app calls, written from its callers. Serves the resources of the publications
 * added to it over HTTP on 127.0.0.1:[port], under /<publication's name>/<resource's href>.
 */
package org.readium.r2.streamer.server

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

class Server(private val port: Int, context: Context) {

    private val publications = mutableMapOf<String, Publication>()
    private var server: HttpServer? = null

    val isAlive: Boolean get() = server != null

    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange ->
                exchange.use {
                    val path = URLDecoder.decode(it.requestURI.rawPath, "UTF-8").removePrefix("/")
                    val publication = synchronized(publications) { publications[path.substringBefore('/')] }
                    val bytes = publication?.let { publication ->
                        runBlocking { publication.get(Link(href = "/" + path.substringAfter('/'))).read().getOrNull() }
                    }
                    if (bytes == null) {
                        it.sendResponseHeaders(404, -1)
                    } else {
                        it.sendResponseHeaders(200, bytes.size.toLong())
                        it.responseBody.write(bytes)
                    }
                }
            }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /**
     * Adds [publication] (the reader's style settings are in [userPropertiesFile]); returns the
     * base URL of its resources.
     */
    fun addPublication(publication: Publication, userPropertiesFile: File?): URL? {
        val name = synchronized(publications) { "publication${publications.size}".also { publications[it] = publication } }
        return URL("http://127.0.0.1:$port/$name/")
    }
}
