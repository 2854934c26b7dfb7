// Part of the back-end stand-in: the paths of notices, profile, password, service history and retirement case.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Registers handlers on the BackEnd for notices, profile edits, password changes, service history
 * and retirement cases, all reading the shared Store. notices() keeps only notices whose
 * recipients include the given id, sorted newest first by comparing publish_date as text. view()
 * looks up an earlier notice_views row, and the details route inserts one the first time a notice
 * is opened, so a later list call reports it as viewed. Replies use numeric success codes, and the
 * code for a missing employee differs by route: 0, 2 or 3.
 */
class ProfileRoutes {

    static void routes(BackEnd b) {
        Store store = b.store;
        b.on("/api/gov-notifications/my-notifications-list", req -> {
            JsonArray data = new JsonArray();
            for (JsonObject n : notices(store, req.p("user_id"))) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "title", "publish_date", "issue_date"}) row.add(f, n.get(f));
                row.addProperty("category", Store.text(n, "category"));
                JsonObject view = view(store, n, req.p("user_id"));
                row.addProperty("viewed", view == null ? 0 : 1);
                row.addProperty("viewed_date", view == null ? "" : Store.text(view, "viewed_date"));
                data.add(row);
            }
            return result(Auth.byIpmsId(store, req.p("user_id")) == null ? 0 : 1, "data", data);
        });
        b.on("/api/gov-notifications/my-notifications-details", req -> {
            JsonObject n = notices(store, req.p("user_id")).stream()
                    .filter(r -> Store.text(r, "id").equals(req.p("notification_id"))).findFirst().orElse(null);
            JsonArray data = new JsonArray();
            if (n != null) {
                if (view(store, n, req.p("user_id")) == null) {
                    JsonObject view = new JsonObject();
                    view.add("notice_id", n.get("id"));
                    view.addProperty("user_id", req.p("user_id"));
                    view.addProperty("viewed_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                    store.insert("notice_views", view);
                }
                JsonObject row = n.deepCopy(), category = new JsonObject();
                category.addProperty("title", Store.text(n, "category"));
                row.add("category", category);
                data.add(row);
            }
            JsonObject reply = result(n == null ? 0 : 1, "data", data);
            reply.addProperty("base_path", "https://portal.example/uploads/notifications/");
            return reply;
        });
        b.on("/api/employees/portal/users/*", req -> {
            JsonObject user = store.byId("users", req.path.substring(req.path.lastIndexOf('/') + 1));
            if (user == null) return Map.of("success", 0, "message", "Employee not found");
            boolean taken = store.table("users").stream().anyMatch(u -> u != user
                    && Store.text(u, "username").equalsIgnoreCase(req.p("username")));
            if (taken) return Map.of("success", 0, "message", "Username already taken");
            user.addProperty("name", req.p("name"));
            user.addProperty("username", req.p("username"));
            user.addProperty("email", req.p("email"));
            return Map.of("success", 1, "message", "Profile updated successfully");
        });
        b.on("/api/employees/portal/users/change_password/*", req -> {
            JsonObject user = store.byId("users", req.path.substring(req.path.lastIndexOf('/') + 1));
            if (user == null) return Map.of("success", 0, "message", "Employee not found");
            if (!user.equals(Auth.user(store, req))) return Map.of("success", 0, "message", "Not signed in as this employee");
            if (req.p("password").isEmpty()) return Map.of("success", 0, "message", "Password required");
            user.addProperty("password", req.p("password"));
            return Map.of("success", 1, "message", "Password changed successfully");
        });
        b.on("/api/employees/portal/users/service_history", req -> {
            JsonObject user = store.byId("users", req.p("employee_id"));
            if (user == null) return Map.of("success", 2, "message", "Employee not found");
            JsonArray rows = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("service_history")) {
                JsonObject h = e.getAsJsonObject(), row = new JsonObject();
                LocalDate joined = LocalDate.parse(Store.text(h, "joining_date"));
                row.addProperty("joining_month", joined.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
                row.addProperty("joining_year", String.valueOf(joined.getYear()));
                row.addProperty("designation", Store.text(h, "designation"));
                row.addProperty("department", Store.text(h, "department"));
                row.addProperty("details", Store.text(h, "details"));
                row.addProperty("attachment_path", "https://hr-portal.example/uploads/service_history/");
                JsonArray files = new JsonArray();
                for (JsonObject f : store.where("service_history_files", "user_id", Store.text(user, "id"))) {
                    if (Store.text(f, "joining_date").equals(Store.text(h, "joining_date"))) files.add(f);
                }
                row.add("notification_file", files);
                rows.add(row);
            }
            return rows.size() == 0 ? Map.of("success", 0, "message", "No service history found")
                    : result(1, "service_history", rows);
        });
        b.on("/api/employees/portal/users/retirement_case", req -> {
            if (store.byId("users", req.p("employee_id")) == null) return Map.of("success", 3, "message", "Employee not found");
            List<JsonObject> cases = store.where("retirement_cases", "employee_id", req.p("employee_id"));
            if (cases.isEmpty()) return Map.of("success", 2, "message", "No retirement case found");
            JsonObject reply = result(1, "retirement_case", new JsonArray());
            reply.getAsJsonArray("retirement_case").add(cases.get(0));
            reply.add("check_lists", cases.get(0).get("check_lists"));
            return reply;
        });
    }

    /** The notices sent to the user of this tasking id, newest first. */
    static List<JsonObject> notices(Store store, String ipmsId) {
        return store.table("notices").stream()
                .filter(n -> {
                    for (JsonElement r : n.getAsJsonArray("recipients")) if (r.getAsString().equals(ipmsId)) return true;
                    return false;
                })
                .sorted(Comparator.comparing((JsonObject n) -> Store.text(n, "publish_date")).reversed())
                .collect(Collectors.toList());
    }

    static JsonObject view(Store store, JsonObject notice, String ipmsId) {
        return store.where("notice_views", "notice_id", Store.text(notice, "id")).stream()
                .filter(v -> Store.text(v, "user_id").equals(ipmsId)).findFirst().orElse(null);
    }

    private static JsonObject result(int success, String key, JsonArray rows) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.add(key, rows);
        return reply;
    }
}
