// Part of the back-end stand-in: the records, in memory, seeded from every stubs/server/seed/*.json file (each an
// object of tables: name to an array of records).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Store {

    private final Map<String, List<JsonObject>> tables = new HashMap<>();

    static Store seeded() {
        Store store = new Store();
        Path dir = Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed"));
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList())) {
                JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                    for (JsonElement row : table.getValue().getAsJsonArray()) {
                        store.table(table.getKey()).add(row.getAsJsonObject());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return store;
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The records whose field, as text, equals the value. */
    public synchronized List<JsonObject> where(String table, String field, Object value) {
        return table(table).stream().filter(r -> text(r, field).equals(String.valueOf(value))).collect(Collectors.toList());
    }

    public synchronized JsonObject byId(String table, Object id) {
        List<JsonObject> rows = where(table, "id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds the record with the next free integer id, and returns it. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        int next = table(table).stream().mapToInt(r -> r.has("id") ? r.get("id").getAsInt() : 0).max().orElse(0) + 1;
        row.addProperty("id", next);
        table(table).add(row);
        return row;
    }

    /** A field as text ("" when absent or null). */
    public static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
