/*
 * Stub Veldedex server: a small working replacement for the Veldedex server, which can't be had here.
 * It serves exactly the endpoints that the plug-in's infra.repository classes call (listed in the README),
 * on 127.0.0.1, starting from stubs/data.json and keeping what the plug-in sends in memory while it runs.
 * At start it prints the API key to paste into Window > Preferences > Veldedex and writes it to a file.
 *
 * Run from the project root, after `mvn package`:
 *   java -cp "$(cat target/stub.classpath)" stubs/VeldedexStubServer.java [port] [key file]
 */

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VeldedexStubServer {

    /** SuggestionsManager.SUGGESTIONS_CHUNK_SIZE */
    private static final int SUGGESTIONS_CHUNK_SIZE = 3;

    private final JsonArray spaces;
    private final JsonArray practices;
    private final JsonArray workshops;
    private final JsonArray snippets = new JsonArray();
    private final JsonArray craftTags = new JsonArray();
    private final String apiKey;

    VeldedexStubServer(JsonObject data, String apiKey) {
        this.spaces = data.getAsJsonArray("spaces");
        this.practices = data.getAsJsonArray("craftTagReferences");
        this.workshops = data.getAsJsonArray("craftWorkshopSessions");
        this.apiKey = apiKey;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        Path keyFile = Path.of(args.length > 1 ? args[1] : "target/veldedex-api-key.txt");
        String jwt = JWT.create().withClaim("host", "127.0.0.1:" + port).withClaim("secure", false)
                .sign(Algorithm.HMAC256(UUID.randomUUID().toString()));
        String apiKey = Base64.getEncoder().encodeToString(jwt.getBytes(StandardCharsets.UTF_8));
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();
        VeldedexStubServer stub = new VeldedexStubServer(data, apiKey);

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/plugin/", stub::handle);
        server.start();
        Files.createDirectories(keyFile.toAbsolutePath().getParent());
        Files.writeString(keyFile, apiKey);
        System.out.println("Veldedex stub server on http://127.0.0.1:" + port + " - API key (also in " + keyFile + "):");
        System.out.println(apiKey);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/api/plugin/".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        Object answer;
        if (!apiKey.equals(exchange.getRequestHeaders().getFirst("veldedex-api-key"))) {
            status = 403;
            answer = message("Invalid API key");
        } else {
            try {
                answer = route(method, path, exchange.getRequestURI().getQuery(), body);
            } catch (RuntimeException e) {
                answer = message(e.getMessage());
                status = e instanceof NotFound ? 404 : 400;
            }
        }
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private synchronized Object route(String method, String path, String query, String body) {
        Matcher m;
        if (method.equals("GET") && path.equals("common/spaces")) {
            return spaces;
        } else if (method.equals("GET") && path.equals("common/craft-tag-references")) {
            return summaries(null, false);
        } else if (method.equals("GET") && (m = match("common/spaces/([^/]+)/craft-tag-references", path)) != null) {
            return summaries(space(m.group(1)).get("_id").getAsString(), false);
        } else if (method.equals("GET") && (m = match("common/spaces/([^/]+)/categories", path)) != null) {
            return categories(space(m.group(1)).get("_id").getAsString());
        } else if (method.equals("GET") && (m = match("common/spaces/([^/]+)/craft-tag-references/([^/]+)", path)) != null) {
            return withSpace(practice(m.group(2), m.group(1)), true);
        } else if (method.equals("GET") && path.equals("browser/craft-tag-references/battles")) {
            return summaries(null, true);
        } else if (method.equals("GET") && path.equals("browser/craft-workshop-sessions")) {
            return workshopsAtStep(parameter(query, "step"));
        } else if (method.equals("POST") && (m = match("ide/spaces/([^/]+)/snippets", path)) != null) {
            JsonObject snippet = JsonParser.parseString(body).getAsJsonObject();
            snippet.addProperty("space", space(m.group(1)).get("_id").getAsString());
            snippet.addProperty("_id", UUID.randomUUID().toString());
            snippets.add(snippet);
            return snippet;
        } else if (method.equals("POST") && path.equals("ide/craft-tags")) {
            return addCraftTag(JsonParser.parseString(body).getAsJsonObject());
        } else if (method.equals("PUT") && (m = match("ide/craft-tags/([^/]+)/corrections", path)) != null) {
            JsonObject craftTag = find(craftTags, m.group(1), "craft tag");
            craftTag.getAsJsonArray("corrections").add(JsonParser.parseString(body));
            return craftTag;
        } else if (method.equals("POST") && path.equals("ide/suggestions")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            return suggestions(lines(string(request, "content")), string(request, "extension"), true);
        } else if (method.equals("POST") && path.equals("ide/suggestions/negative-chunks")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            List<String> lines = lines(string(request, "content"));
            JsonArray chunks = new JsonArray();
            for (int start = 0; start < lines.size(); start += SUGGESTIONS_CHUNK_SIZE) {
                List<String> chunk = lines.subList(start, Math.min(start + SUGGESTIONS_CHUNK_SIZE, lines.size()));
                chunks.add(suggestions(chunk, string(request, "extension"), false));
            }
            return chunks;
        }
        throw new NotFound("No endpoint " + method + " " + path);
    }

    /**
     * Stores the craft tag, creates its practice when it is new, and adds the selected lines as an example of it
     */
    private JsonObject addCraftTag(JsonObject request) {
        JsonObject craftTag = request.getAsJsonObject("craftTag");
        JsonObject fileWorkshop = request.getAsJsonObject("fileWorkshop");
        String spaceId = space(string(craftTag, "space")).get("_id").getAsString();
        String practiceId = string(craftTag, "craftTagReference");
        JsonObject practice;
        if (practiceId.isEmpty()) {
            JsonObject reference = request.getAsJsonObject("craftTagReference");
            practice = new JsonObject();
            practiceId = UUID.randomUUID().toString();
            practice.addProperty("_id", practiceId);
            practice.addProperty("space", spaceId);
            practice.addProperty("inBattle", false);
            practice.addProperty("name", string(reference, "name"));
            practice.addProperty("description", string(reference, "description"));
            practice.add("categories", reference.has("categories") ? reference.get("categories") : new JsonArray());
            JsonObject examples = new JsonObject();
            examples.add("positive", new JsonArray());
            examples.add("negative", new JsonArray());
            practice.add("examples", examples);
            practices.add(practice);
            craftTag.addProperty("craftTagReference", practiceId);
        } else {
            practice = practice(practiceId, spaceId);
        }
        JsonObject position = craftTag.getAsJsonObject("position");
        int begin = position.getAsJsonObject("begin").get("line").getAsInt();
        int end = position.getAsJsonObject("end").get("line").getAsInt();
        List<String> fileLines = lines(string(fileWorkshop, "content"));
        JsonArray contents = new JsonArray();
        for (int line = begin; line <= end && line < fileLines.size(); line++) {
            JsonObject content = new JsonObject();
            content.addProperty("line", line);
            content.addProperty("content", fileLines.get(line));
            contents.add(content);
        }
        JsonObject preview = new JsonObject();
        preview.addProperty("path", string(fileWorkshop, "path"));
        preview.addProperty("lang", string(fileWorkshop, "lang"));
        preview.add("contents", contents);
        JsonObject example = new JsonObject();
        example.add("position", position);
        example.add("fileWorkshopPreview", preview);
        boolean positive = craftTag.get("isPositive").getAsBoolean();
        practice.getAsJsonObject("examples").getAsJsonArray(positive ? "positive" : "negative").add(example);

        craftTag.addProperty("_id", UUID.randomUUID().toString());
        craftTag.add("fileWorkshop", fileWorkshop);
        craftTag.add("corrections", new JsonArray());
        craftTags.add(craftTag);
        return craftTag;
    }

    /**
     * The practices with an example of the asked kinds of which a significant line stands in the code
     */
    private JsonArray suggestions(List<String> code, String extension, boolean withPositive) {
        List<String> codeLines = new ArrayList<>();
        code.forEach(line -> codeLines.add(line.trim()));
        JsonArray suggestions = new JsonArray();
        for (JsonElement element : practices) {
            JsonObject practice = element.getAsJsonObject();
            for (String kind : withPositive ? new String[] {"negative", "positive"} : new String[] {"negative"}) {
                if (matches(practice.getAsJsonObject("examples").getAsJsonArray(kind), codeLines, extension)) {
                    JsonObject suggestion = withSpace(practice, false);
                    suggestion.addProperty("isPositive", kind.equals("positive"));
                    suggestions.add(suggestion);
                }
            }
        }
        return suggestions;
    }

    private boolean matches(JsonArray examples, List<String> codeLines, String extension) {
        for (JsonElement example : examples) {
            JsonObject preview = example.getAsJsonObject().getAsJsonObject("fileWorkshopPreview");
            String lang = string(preview, "lang");
            if (!lang.isEmpty() && !extension.isEmpty() && !lang.equals(extension)) {
                continue;
            }
            for (JsonElement line : preview.getAsJsonArray("contents")) {
                String content = string(line.getAsJsonObject(), "content").trim();
                if (content.matches(".*\\w.*") && codeLines.contains(content)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonArray summaries(String spaceId, boolean inBattleOnly) {
        JsonArray summaries = new JsonArray();
        for (JsonElement element : practices) {
            JsonObject practice = element.getAsJsonObject();
            if ((spaceId == null || spaceId.equals(string(practice, "space")))
                    && (!inBattleOnly || practice.get("inBattle").getAsBoolean())) {
                summaries.add(withSpace(practice, false));
            }
        }
        return summaries;
    }

    private JsonArray categories(String spaceId) {
        JsonArray categories = new JsonArray();
        for (JsonElement practice : summaries(spaceId, false)) {
            for (JsonElement category : practice.getAsJsonObject().getAsJsonArray("categories")) {
                if (!categories.contains(category)) {
                    categories.add(category);
                }
            }
        }
        return categories;
    }

    private JsonArray workshopsAtStep(String step) {
        JsonArray sessions = new JsonArray();
        for (JsonElement element : workshops) {
            if (string(element.getAsJsonObject(), "step").equals(step)) {
                sessions.add(withSpace(element.getAsJsonObject(), true));
            }
        }
        return sessions;
    }

    /** A copy of the stored object, with its space's id replaced by the space, and without its examples unless asked */
    private JsonObject withSpace(JsonObject stored, boolean withExamples) {
        JsonObject copy = stored.deepCopy();
        copy.add("space", space(string(stored, "space")));
        if (!withExamples) {
            copy.remove("examples");
        }
        return copy;
    }

    private JsonObject practice(String id, String spaceId) {
        JsonObject practice = find(practices, id, "practice");
        if (!string(practice, "space").equals(spaceId)) {
            throw new NotFound("No practice " + id + " in space " + spaceId);
        }
        return practice;
    }

    private JsonObject space(String id) {
        return find(spaces, id, "space");
    }

    private static JsonObject find(JsonArray array, String id, String what) {
        for (JsonElement element : array) {
            if (id.equals(string(element.getAsJsonObject(), "_id"))) {
                return element.getAsJsonObject();
            }
        }
        throw new NotFound("No " + what + " " + id);
    }

    private static String string(JsonObject object, String member) {
        JsonElement value = object.get(member);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> lines(String content) {
        return content.isEmpty() ? new ArrayList<>() : List.of(content.split("\n", -1));
    }

    /** The value of a parameter of the query, empty when the query has none */
    private static String parameter(String query, String name) {
        Matcher matcher = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static JsonObject message(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        return answer;
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
