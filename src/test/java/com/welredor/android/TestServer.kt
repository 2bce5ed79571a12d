package com.welredor.android

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A loopback HTTP server for the SDK's tests: each request goes to [handler] (method, path with
 * query, body) which answers with a status and a JSON body; requests are recorded.
 */
class TestServer(private val handler: (method: String, path: String, body: String) -> Pair<Int, String>) : AutoCloseable {
    val requests = CopyOnWriteArrayList<Triple<String, String, String>>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val path = exchange.requestURI.toString()
            requests += Triple(exchange.requestMethod, path, body)
            val (status, response) = handler(exchange.requestMethod, path, body)
            val bytes = response.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
            exchange.close()
        }
        start()
    }

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    override fun close() = server.stop(0)
}
