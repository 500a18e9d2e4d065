/*
 * Stand-in for the host platform's web API gateway, listening on 127.0.0.1 only. Arguments: the
 * JSON data file of the DataStore and the port. A POST to /<plug-in class name> with a JSON object
 * body creates that plug-in, hands it the body's fields as params (an empty body gives null
 * params) and answers with the ApiResult as JSON.
 */
package kd.bos.webapi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.servicehelper.DataStore;

public class WebApiServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws IOException {
        DataStore.open(Path.of(args[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", WebApiServer::handle);
        server.start();
        System.out.println("Web API listening on http://127.0.0.1:" + args[1] + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            IBillWebApiPlugin plugin = (IBillWebApiPlugin) Class.forName(exchange.getRequestURI().getPath().substring(1))
                    .getDeclaredConstructor().newInstance();
            byte[] body = exchange.getRequestBody().readAllBytes();
            Map<String, Object> params = body.length == 0 ? null : MAPPER.readValue(body, new TypeReference<>() {});
            answer = MAPPER.writeValueAsBytes(plugin.doCustomService(params));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        } catch (ReflectiveOperationException | ClassCastException e) {
            status = 404;
            answer = ("no web API plug-in: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (JsonProcessingException e) {
            status = 400;
            answer = ("the body is not a JSON object: " + e.getOriginalMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
