// Part of the back-end stand-in: the paths of the main dashboard's notices counter and the update check.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

class DashboardRoutes {

    static void routes(BackEnd b) {
        Store s = b.store;
        b.on("/api/gov-notifications/my-notifications-counts", req -> {
            List<JsonObject> notices = ProfileRoutes.notices(s, req.p("user_id"));
            long opened = notices.stream().filter(n -> ProfileRoutes.view(s, n, req.p("user_id")) != null).count();
            return Map.of("success", 1, "data", List.of(Map.of("total_notifications", notices.size(),
                    "new_notifications", notices.size() - opened, "opened_notifications", opened)));
        });
        b.on("/update.json", req -> s.table("dashboard_releases").stream()
                .max(Comparator.comparingInt(r -> r.get("latestVersionCode").getAsInt())).get());
    }
}
