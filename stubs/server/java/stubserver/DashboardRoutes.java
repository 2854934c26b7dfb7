// Part of the back-end stand-in: the paths of the main dashboard's file and notices counters and the update check.
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class DashboardRoutes {

    static void routes(BackEnd b) {
        Store s = b.store;
        b.on("/api/employees/portal/v1/fts/dashboard", req -> {
            JsonObject user = Auth.user(s, req);
            if (user == null) return denied(s, req);
            List<JsonObject> files = s.where("dashboard_files", "user_id", Store.text(user, "id"));
            List<JsonObject> pending = files.stream().filter(f -> f.get("pending").getAsBoolean()).collect(Collectors.toList());
            String today = LocalDate.now().toString();
            return Map.of("error", false, "message", "FTS dashboard", "data", Map.of(
                    "total_pendency", "" + pending.size(), "summary_pending", "" + count(pending, "kind", "summary"),
                    "note_pending", "" + count(pending, "kind", "note"), "other_pending", count(pending, "kind", "other"),
                    "total_in", "" + count(files, "received_on", today), "total_out", "" + count(files, "sent_on", today)));
        });
        b.on("/api/gov-notifications/my-notifications-counts", req -> {
            List<JsonObject> notices = ProfileRoutes.notices(s, req.p("user_id"));
            long opened = notices.stream().filter(n -> ProfileRoutes.view(s, n, req.p("user_id")) != null).count();
            return Map.of("success", 1, "data", List.of(Map.of("total_notifications", notices.size(),
                    "new_notifications", notices.size() - opened, "opened_notifications", opened)));
        });
        b.on("/update.json", req -> s.table("dashboard_releases").stream()
                .max(Comparator.comparingInt(r -> r.get("latestVersionCode").getAsInt())).get());
    }

    /** 401 for a request without a live token, telling an expired token from an unknown one. */
    private static BackEnd.Reply denied(Store s, Req req) {
        boolean known = !s.where("tokens", "token", req.header("Authorization").replaceFirst("^Bearer ", "")).isEmpty();
        return BackEnd.Reply.json(401, Map.of("error", true, "status", 1, "message", known ? "Token expired" : "Token not found"));
    }

    private static long count(List<JsonObject> rows, String field, String value) {
        return rows.stream().filter(r -> Store.text(r, field).equals(value)).count();
    }

}
