// Part of the back-end stand-in: the paths of file tracking, the governance reports and the graphs page.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class FileRoutes {

    private static final String FTS = "/api/employees/portal/v1/fts/", GGF = "/api/employees/portal/v1/sifkp/";
    /** A file pending longer than this many days is flagged overdue. */
    private static final int OVERDUE_DAYS = 15;

    static void routes(BackEnd b) {
        Store s = b.store;
        b.on(FTS + "pendencylist", req -> signedIn(s, req, user -> {
            JsonArray data = new JsonArray();
            for (JsonObject section : sections(s, user)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.text(section, "id"));
                row.addProperty("section", Store.text(section, "section"));
                row.addProperty("total_pendency", String.valueOf(pending(s, section).size()));
                data.add(row);
            }
            return ok(data);
        }));
        // The main dashboard's file counters: the same pending files, by type, and today's movements.
        b.on(FTS + "dashboard", req -> signedIn(s, req, user -> {
            List<JsonObject> files = new ArrayList<>();
            sections(s, user).forEach(section -> files.addAll(pending(s, section)));
            String today = LocalDate.now().toString(), department = Store.text(
                    user.getAsJsonArray("service_history").get(0).getAsJsonObject(), "department");
            Function<String, Long> typed = type -> files.stream().filter(f -> Store.text(f, "filetype").equals(type)).count();
            long in = files.stream().filter(f -> Store.text(latest(f), "received_date").startsWith(today)).count();
            long out = s.table("fts_files").stream().flatMap(f -> f.getAsJsonArray("track").asList().stream())
                    .map(JsonElement::getAsJsonObject).filter(m -> Store.text(m, "fromdept").equals(department)
                            && Store.text(m, "received_date").startsWith(today)).count();
            JsonObject data = new JsonObject();
            data.addProperty("total_pendency", String.valueOf(files.size()));
            data.addProperty("summary_pending", String.valueOf(typed.apply("Summary")));
            data.addProperty("note_pending", String.valueOf(typed.apply("Note")));
            data.addProperty("other_pending", files.size() - typed.apply("Summary") - typed.apply("Note"));
            data.addProperty("total_in", String.valueOf(in));
            data.addProperty("total_out", String.valueOf(out));
            JsonObject reply = ok(data);
            reply.addProperty("message", "FTS dashboard");
            return reply;
        }));
        // section "0": every section of the user's department
        b.on(FTS + "pendencydetail/*", req -> signedIn(s, req, user -> {
            String id = last(req);
            JsonArray data = new JsonArray();
            for (JsonObject section : sections(s, user)) {
                if (!id.equals("0") && !id.equals(Store.text(section, "id"))) continue;
                for (JsonObject file : pending(s, section)) {
                    JsonObject at = latest(file), row = new JsonObject();
                    long days = ChronoUnit.DAYS.between(LocalDate.parse(Store.text(at, "received_date").substring(0, 10)), LocalDate.now());
                    row.add("id", file.get("id"));
                    for (String f : new String[]{"fromdept", "fromuser", "touser", "received_date"}) row.add(f, at.get(f));
                    for (String f : new String[]{"barcode", "filetype", "subject"}) row.add(f, file.get(f));
                    row.addProperty("flag", days > OVERDUE_DAYS ? "1" : "0");
                    row.addProperty("days", String.valueOf(days));
                    data.add(row);
                }
            }
            return ok(data);
        }));
        b.on(FTS + "detailtrack/*", req -> signedIn(s, req, user -> {
            JsonObject file = s.byId("fts_files", last(req));
            JsonArray data = new JsonArray();
            List<JsonObject> track = new ArrayList<>();
            if (file != null) file.getAsJsonArray("track").forEach(m -> track.add(m.getAsJsonObject()));
            track.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "received_date")).reversed());
            for (JsonObject m : track) {
                JsonObject row = new JsonObject();
                row.add("pmasterid", m.get("id"));
                row.add("pmfromdept", m.get("fromdept"));
                for (String f : new String[]{"fromuser", "todept", "touser", "received_date", "filestatus"}) row.add(f, m.get(f));
                data.add(row);
            }
            return ok(data);
        }));
        b.on("/kpgov/page.php", req -> {
            int total = s.table("fts_sections").stream().mapToInt(x -> pending(s, x).size()).sum();
            StringBuilder html = new StringBuilder("<html><body><h3>Pending files by section</h3>");
            for (JsonObject section : s.table("fts_sections")) {
                int n = pending(s, section).size();
                html.append(String.format("<p>%s: %d</p><div style=\"background:#d32f2f;height:12px;width:%d%%\"></div>",
                        Store.text(section, "section"), n, total == 0 ? 0 : 100 * n / total));
            }
            return html.append("</body></html>").toString();
        });

        b.on(GGF + "entry-period-list", req -> signedIn(s, req, user -> ok(array(s.table("ggf_periods")))));
        b.on(GGF + "compliance-report-departments-by-hi", req -> signedIn(s, req, user -> {
            JsonArray data = new JsonArray();
            for (JsonObject d : departments(s, req.p("user_id"))) {
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.text(d, "id"));
                row.add("title", d.get("title"));
                data.add(row);
            }
            return ok(data);
        }));
        b.on(GGF + "department-wise-pendency", req -> signedIn(s, req, user -> {
            JsonArray rows = new JsonArray();
            for (JsonObject d : departments(s, req.p("user_id"))) {
                if (!req.p("department_id").equals("all") && !req.p("department_id").equals(Store.text(d, "id"))) continue;
                JsonObject row = counts(s, req, s.where("ggf_users", "department_id", Store.text(d, "id")));
                row.add("department_id", d.get("id"));
                row.add("department", d.get("title"));
                row.add("district", d.get("district"));
                rows.add(row);
            }
            JsonObject period = s.byId("ggf_periods", req.p("entry_period_id"));
            return report((period == null ? "" : Store.text(period, "title")) + " report, " + req.p("from_date") + " to " + req.p("to_date"), rows);
        }));
        b.on(GGF + "department-user-pendency", req -> signedIn(s, req, user -> {
            JsonObject d = department(s, req);
            JsonArray rows = new JsonArray();
            for (JsonObject u : d == null ? List.<JsonObject>of() : s.where("ggf_users", "department_id", req.p("department_id"))) {
                JsonObject row = counts(s, req, List.of(u));
                row.add("user_id", u.get("id"));
                row.add("user_title", u.get("title"));
                row.add("department", d.get("title"));
                rows.add(row);
            }
            return report(d == null ? "" : Store.text(d, "title"), rows);
        }));
        b.on(GGF + "user-data-report", req -> signedIn(s, req, user -> {
            JsonObject d = department(s, req), u = s.byId("ggf_users", req.p("selected_user_id"));
            JsonArray rows = new JsonArray();
            boolean member = d != null && u != null && Store.text(u, "department_id").equals(req.p("department_id"));
            for (JsonObject point : member ? points(s, req, List.of(u)) : List.<JsonObject>of()) {
                JsonObject entry = entries(s, req, List.of(point)).stream()
                        .max(Comparator.comparing((JsonObject e) -> Store.text(e, "submitted_date"))).orElse(null), row = new JsonObject();
                row.add("user_id", u.get("id"));
                row.add("user_title", u.get("title"));
                row.add("data_point_title", point.get("title"));
                row.add("submitted_date", entry == null ? JsonNull.INSTANCE : entry.get("submitted_date"));
                row.add("submitted_value", entry == null ? JsonNull.INSTANCE : entry.get("submitted_value"));
                rows.add(row);
            }
            return report(u == null ? "" : Store.text(u, "title"), rows);
        }));
    }

    private static Object signedIn(Store s, Req req, Function<JsonObject, Object> then) {
        JsonObject user = Auth.user(s, req);
        return user == null ? BackEnd.Reply.json(401, Map.of("error", true, "message", "Token not found or expired")) : then.apply(user);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.add("data", data);
        return reply;
    }

    private static JsonObject report(String title, JsonArray rows) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.add("report_data", rows);
        return ok(data);
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static String last(Req req) {
        return req.path.substring(req.path.lastIndexOf('/') + 1);
    }

    /** The file-tracking sections of the user's present department. */
    private static List<JsonObject> sections(Store s, JsonObject user) {
        JsonObject posting = user.getAsJsonArray("service_history").get(0).getAsJsonObject();
        return s.where("fts_sections", "department_id", Store.text(posting, "department_id"));
    }

    private static JsonObject latest(JsonObject file) {
        JsonArray track = file.getAsJsonArray("track");
        return track.get(track.size() - 1).getAsJsonObject();
    }

    /** The files whose last movement put them in the section and that are not disposed of. */
    private static List<JsonObject> pending(Store s, JsonObject section) {
        return s.table("fts_files").stream().filter(f -> Store.text(latest(f), "section_id").equals(Store.text(section, "id"))
                && !Store.text(latest(f), "filestatus").equals("Disposed")).collect(Collectors.toList());
    }

    /** The report departments under the given head (tasking id). */
    private static List<JsonObject> departments(Store s, String head) {
        return s.table("ggf_departments").stream().filter(d -> d.getAsJsonArray("heads").contains(new JsonPrimitive(head)))
                .collect(Collectors.toList());
    }

    /** The requested department, when it is under the requesting head; else null. */
    private static JsonObject department(Store s, Req req) {
        return departments(s, req.p("user_id")).stream().filter(d -> Store.text(d, "id").equals(req.p("department_id")))
                .findFirst().orElse(null);
    }

    private static List<JsonObject> points(Store s, Req req, List<JsonObject> users) {
        List<String> ids = users.stream().map(u -> Store.text(u, "id")).collect(Collectors.toList());
        return s.table("ggf_points").stream().filter(p -> ids.contains(Store.text(p, "user_id"))
                && Store.text(p, "entry_period_id").equals(req.p("entry_period_id"))).collect(Collectors.toList());
    }

    /** The entries for the points submitted between from_date and to_date. */
    private static List<JsonObject> entries(Store s, Req req, List<JsonObject> points) {
        List<String> ids = points.stream().map(p -> Store.text(p, "id")).collect(Collectors.toList());
        return s.table("ggf_entries").stream().filter(e -> {
            String day = Store.text(e, "submitted_date").substring(0, 10);
            return ids.contains(Store.text(e, "point_id")) && day.compareTo(req.p("from_date")) >= 0 && day.compareTo(req.p("to_date")) <= 0;
        }).collect(Collectors.toList());
    }

    /** Assigned points, those needing evidence, entries, entries with evidence and points without an entry. */
    private static JsonObject counts(Store s, Req req, List<JsonObject> users) {
        List<JsonObject> points = points(s, req, users), entries = entries(s, req, points);
        JsonObject row = new JsonObject();
        row.addProperty("total_assigned", points.size());
        row.addProperty("require_evidence", points.stream().filter(p -> p.get("evidence").getAsBoolean()).count());
        row.addProperty("total_entries", entries.size());
        row.addProperty("with_evidence", entries.stream().filter(e -> e.get("evidence").getAsBoolean()).count());
        row.addProperty("total_pending", points.stream().filter(p -> entries(s, req, List.of(p)).isEmpty()).count());
        return row;
    }
}
