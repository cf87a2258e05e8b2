/*
 * Stand-in for the directory's web server, which can't be had here. JDK only.
 * Serves /web/results.php?busca=TEXT, /web/info.php?id=N, /web/galeria.php?id=N and /web/img/NAME
 * from the data files beside it (empresas.tsv, galeria.tsv, img/).
 * Run from the project root: java stubs/DirectoryServer.java PORT (0 takes a free port; the port is printed).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class DirectoryServer {

    static final Path DIR = Path.of("stubs");

    public static void main(String[] args) throws IOException {
        List<Map<String, String>> businesses = read("empresas.tsv");
        List<Map<String, String>> photos = read("galeria.tsv");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);

        server.createContext("/web/results.php", ex -> {
            String text = param(ex, "busca").toLowerCase();
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> b : businesses) {
                String fields = b.get("nome") + "\n" + b.get("atividade") + "\n" + b.get("atividades") + "\n" + b.get("keywords");
                if (fields.toLowerCase().contains(text)) found.add(b);
            }
            send(ex, 200, "application/json", json("assinantes", found, ex).getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/web/info.php", ex -> answer(ex, "info", businesses));
        server.createContext("/web/galeria.php", ex -> answer(ex, "fotos", photos));
        server.createContext("/web/img/", ex -> {
            Path file = DIR.resolve("img").resolve(Path.of(ex.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(file)) send(ex, 200, "image/png", Files.readAllBytes(file));
            else send(ex, 404, "text/plain", new byte[0]);
        });
        server.start();
        System.out.println("port " + server.getAddress().getPort());
    }

    /** The rows whose id is the id asked for, under key; none gives 404. */
    static void answer(HttpExchange ex, String key, List<Map<String, String>> rows) throws IOException {
        String id = param(ex, "id");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (row.get("id").equals(id)) found.add(row);
        }
        if (found.isEmpty()) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, "application/json", json(key, found, ex).getBytes(StandardCharsets.UTF_8));
    }

    static List<Map<String, String>> read(String name) throws IOException {
        List<String> lines = Files.readAllLines(DIR.resolve(name), StandardCharsets.UTF_8);
        String[] keys = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) row.put(keys[i], values[i]);
            rows.add(row);
        }
        return rows;
    }

    static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
        }
        return "";
    }

    /** {"key":[{...}]}: id and vip as numbers, imagem as an address on this server. */
    static String json(String key, List<Map<String, String>> rows, HttpExchange ex) {
        StringJoiner list = new StringJoiner(",", "{\"" + key + "\":[", "]}");
        for (Map<String, String> row : rows) {
            StringJoiner object = new StringJoiner(",", "{", "}");
            row.forEach((k, v) -> object.add(quote(k) + ":" + (k.equals("id") || k.equals("vip") ? v
                    : quote(k.equals("imagem") ? "http://" + ex.getRequestHeaders().getFirst("Host") + "/web/img/" + v : v))));
            list.add(object.toString());
        }
        return list.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
