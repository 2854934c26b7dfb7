// Part of the back-end stand-in: the paths of complaints: dashboards, lists, details and history. The complaints
// portal (cs_complaints, counted by department down its tree of complaint_departments, paged) and the older complaint
// system (cms_complaints, by the user's tasking id and the officer they are assigned to).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class ComplaintRoutes {

    static final String PORTAL = "/api/kpapps/employee-portal/get/", CMS = "/cms/Mobile_APP_Files/";
    static final String FILES = "https://api.portal.example/storage/complaints/";
    static final int PER_PAGE = 3;
    static final Map<String, String> COLORS = Map.of("New", "#1E88E5", "In-process", "#F9A825", "Resolved", "#43A047",
            "Escalated", "#FB8C00", "Super escalated", "#E53935");
    static final String[][] STATUSES = {{"lists", ""}, {"new", "New"}, {"inprocess", "In-process"},
            {"resolved", "Resolved"}, {"escalated", "Escalated"}, {"super-escalated", "Super escalated"}};

    static void routes(BackEnd b) {
        Store s = b.store;
        b.on(PORTAL + "dashboard-by-department", req -> counters(s, req));
        for (String[] st : STATUSES) {
            b.on(PORTAL + "dashboard/complaints-" + st[0], req -> complaints(s, req, st[1]));
        }
        b.on(PORTAL + "dashboard/complaints-feedback-satisfied", req -> feedbacks(s, req, "Satisfied"));
        b.on(PORTAL + "dashboard/complaints-feedback-unsatisfied", req -> feedbacks(s, req, "Not satisfied"));
        b.on(PORTAL + "dashboard/complaints-details", req -> detail(s, req));

        b.on(CMS + "getlist.php", req -> cms(s, c -> mine(c, req) && (req.p("status").isEmpty()
                || Arrays.asList(req.p("status").split(",")).contains(Store.text(c, "cstatus")))));
        b.on(CMS + "getcomplaintssatisfaction.php", req -> cms(s, c -> mine(c, req) && resolved(c)
                && (req.p("satisfaction").isEmpty() || req.p("satisfaction").equals(Store.text(c, "satisfaction"))),
                "citizenstatus", "officer_remarks", "citizen_feedback", "officer_name"));
        b.on(CMS + "getpendingcomplaints.php", req -> {
            String[] range = req.p("range").split("-");
            return cms(s, c -> mine(c, req) && !resolved(c) && (range[0].isEmpty()
                    || days(c) >= Long.parseLong(range[0]) && (range.length < 2 || days(c) <= Long.parseLong(range[1]))), "username");
        });
        b.on(CMS + "getofficerscomplaints.php", req -> cms(s, c -> !resolved(c)
                && Store.text(c, "officer_id").equals(req.p("officer_id")), "pendingdays"));
        b.on(CMS + "getpendency.php", req -> pendency(s, req));
        b.on(CMS + "getdetails.php", req -> cmsDetail(s, req));
    }

    // The counts of the user's department (or of the department asked for, inside it) and of each one under it.
    static Object counters(Store s, Req req) {
        JsonObject own = s.where("complaint_departments", "head_ipms_id", req.p("ipms_id")).stream().findFirst().orElse(null);
        JsonObject dept = req.p("department_id").isEmpty() ? own : s.byId("complaint_departments", req.p("department_id"));
        if (own == null || dept == null || !within(s, dept.get("id"), own.get("id").getAsInt())) {
            return Map.of("success", 0, "message", "No department found for this user");
        }
        JsonArray subordinates = new JsonArray();
        for (JsonObject d : s.where("complaint_departments", "parent_id", dept.get("id"))) {
            subordinates.add(counts(s, d));
        }
        JsonObject data = new JsonObject();
        data.add("selected_department_counts", counts(s, dept));
        data.add("subordinate_department_counts", subordinates);
        return success("data", data);
    }

    static JsonObject counts(Store s, JsonObject d) {
        List<JsonObject> all = inDepartment(s, d.get("id"));
        List<JsonObject> fb = all.stream().filter(c -> c.has("feedback")).map(c -> c.getAsJsonObject("feedback"))
                .collect(Collectors.toList());
        JsonObject o = new JsonObject();
        o.add("department_id", d.get("id"));
        o.add("department_parent_id", d.get("parent_id"));
        o.add("department_title", d.get("title"));
        o.add("department_type_id", d.get("type_id"));
        o.addProperty("department_total_complaints", all.size());
        for (String[] st : new String[][]{{"new", "New"}, {"in_process", "In-process"}, {"resolved", "Resolved"},
                {"escalated", "Escalated"}, {"super_escalated", "Super escalated"}}) {
            o.addProperty("department_" + st[0] + "_complaints", count(all, "status", st[1]));
        }
        o.addProperty("department_feedback_total", fb.size());
        o.addProperty("department_feedback_resolved", count(fb, "resolution_status", "Resolved"));
        o.addProperty("department_feedback_not_resolved", count(fb, "resolution_status", "Not resolved"));
        o.addProperty("department_feedback_partially_resolved", count(fb, "resolution_status", "Partially resolved"));
        o.addProperty("department_feedback_satisfied", count(fb, "satisfaction_status", "Satisfied"));
        o.addProperty("department_feedback_unsatisfied", count(fb, "satisfaction_status", "Not satisfied"));
        return o;
    }

    static long count(List<JsonObject> rows, String field, String value) {
        return rows.stream().filter(r -> Store.text(r, field).equals(value)).count();
    }

    static boolean within(Store s, JsonElement id, int root) {
        for (JsonObject d = s.byId("complaint_departments", id); d != null; d = s.byId("complaint_departments", d.get("parent_id"))) {
            if (d.get("id").getAsInt() == root) return true;
        }
        return false;
    }

    static List<JsonObject> inDepartment(Store s, JsonElement id) {
        return s.table("cs_complaints").stream().filter(c -> within(s, c.get("department_id"), id.getAsInt()))
                .collect(Collectors.toList());
    }

    // One page of a department's complaints with the status (all when empty), newest first.
    static Object complaints(Store s, Req req, String status) {
        JsonObject dept = s.byId("complaint_departments", req.p("department_id"));
        if (dept == null) return Map.of("success", 0, "message", "Department not found");
        List<JsonObject> rows = inDepartment(s, dept.get("id")).stream()
                .filter(c -> status.isEmpty() || Store.text(c, "status").equals(status))
                .sorted(Comparator.comparing((JsonObject c) -> Store.text(c, "created_at")).reversed()).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (JsonObject c : page(rows, req)) {
            JsonObject o = new JsonObject(), category = new JsonObject();
            o.add("id", c.get("id"));
            o.add("complaint_code", c.get("complaint_code"));
            o.add("details", c.get("details"));
            category.add("title", c.get("category"));
            o.add("category", category);
            o.add("complaint_created_at", c.get("created_at"));
            o.add("complaint_status", c.get("status"));
            o.addProperty("complaint_status_color", COLORS.get(Store.text(c, "status")));
            out.add(o);
        }
        return paged(out, rows.size(), req);
    }

    // One page of the citizens' feedback on a department's complaints with the satisfaction, newest first.
    static Object feedbacks(Store s, Req req, String satisfaction) {
        JsonObject dept = s.byId("complaint_departments", req.p("department_id"));
        if (dept == null) return Map.of("success", 0, "message", "Department not found");
        List<JsonObject> rows = inDepartment(s, dept.get("id")).stream()
                .filter(c -> c.has("feedback") && Store.text(c.getAsJsonObject("feedback"), "satisfaction_status").equals(satisfaction))
                .sorted(Comparator.comparing((JsonObject c) -> Store.text(c.getAsJsonObject("feedback"), "feedback_date")).reversed())
                .collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (JsonObject c : page(rows, req)) {
            JsonObject o = c.getAsJsonObject("feedback").deepCopy();
            o.add("complaint_id", c.get("id"));
            out.add(o);
        }
        return paged(out, rows.size(), req);
    }

    // Pages start at 1; a page below 1 is the first, as the portal does.
    static List<JsonObject> page(List<JsonObject> rows, Req req) {
        int from = (Math.max(1, Integer.parseInt(req.p("page"))) - 1) * PER_PAGE;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + PER_PAGE, rows.size()));
    }

    static JsonObject paged(JsonArray rows, int total, Req req) {
        JsonObject data = new JsonObject();
        data.addProperty("current_page", Math.max(1, Integer.parseInt(req.p("page"))));
        data.add("data", rows);
        data.addProperty("last_page", Math.max(1, (total + PER_PAGE - 1) / PER_PAGE));
        return success("data", data);
    }

    static Object detail(Store s, Req req) {
        JsonObject c = s.byId("cs_complaints", req.p("complaint_id"));
        if (c == null) return Map.of("success", 0, "message", "Complaint not found");
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        for (String f : new String[]{"complaint_code", "details", "created_at", "complaint_type", "level_one_title",
                "level_one_title_urdu", "level_two_title", "level_two_title_urdu", "address", "gps_address",
                "gps_latitude", "gps_longitude", "country", "province", "district", "tehsil"}) {
            o.addProperty(f, Store.text(c, f));
        }
        o.add("complaint_status", c.get("status"));
        o.addProperty("complaint_status_color", COLORS.get(Store.text(c, "status")));
        o.add("category_title", c.get("category"));
        o.add("attachments", files(c.getAsJsonArray("attachments")));
        JsonArray tracks = new JsonArray();
        if (c.has("tracks")) {
            for (JsonElement t : c.getAsJsonArray("tracks")) {
                JsonObject track = t.getAsJsonObject().deepCopy();
                track.addProperty("complaint_status_color", COLORS.get(Store.text(track, "complaint_status")));
                track.add("attachments", files(track.getAsJsonArray("attachments")));
                tracks.add(track);
            }
        }
        JsonObject reply = success("complaint", o);
        reply.add("tracks", tracks);
        return reply;
    }

    static JsonArray files(JsonArray attachments) {
        JsonArray out = new JsonArray();
        for (JsonElement a : attachments == null ? new JsonArray() : attachments) {
            JsonObject f = a.getAsJsonObject().deepCopy();
            f.addProperty("attachment_url", FILES + Store.text(f, "path"));
            f.addProperty("attachment_path", FILES);
            out.add(f);
        }
        return out;
    }

    static JsonObject success(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.add(key, value);
        return reply;
    }

    static boolean mine(JsonObject c, Req req) {
        return Store.text(c, "ipms_id").equals(req.p("ipms_id"));
    }

    static boolean resolved(JsonObject c) {
        return c.get("cstatus").getAsInt() == 3;
    }

    static long days(JsonObject c) {
        return ChronoUnit.DAYS.between(LocalDate.parse(Store.text(c, "date_time").substring(0, 10)), LocalDate.now());
    }

    // The older system's complaints that pass, newest first, with the list fields and the extra ones asked for.
    static Object cms(Store s, Predicate<JsonObject> keep, String... extra) {
        JsonArray out = new JsonArray();
        s.table("cms_complaints").stream().filter(keep)
                .sorted(Comparator.comparing((JsonObject c) -> Store.text(c, "date_time")).reversed()).forEach(c -> {
            JsonObject o = new JsonObject();
            for (String f : new String[]{"complaint_id", "complaint_detail", "category", "cstatus", "status", "date_time"}) {
                o.add(f, c.get(f));
            }
            for (String f : extra) {
                o.addProperty(f, f.equals("username") ? Store.text(c, "officer_name")
                        : f.equals("pendingdays") ? String.valueOf(days(c)) : Store.text(c, f));
            }
            out.add(o);
        });
        return success("data", out);
    }

    // The user's unresolved complaints by the officer they are assigned to, with the days the oldest has waited.
    static Object pendency(Store s, Req req) {
        Map<String, JsonObject> officers = new TreeMap<>();
        for (JsonObject c : s.table("cms_complaints")) {
            if (!mine(c, req) || resolved(c)) continue;
            JsonObject o = officers.computeIfAbsent(Store.text(c, "officer_id"), id -> new JsonObject());
            o.addProperty("OfficerID", Store.text(c, "officer_id"));
            o.addProperty("Officer", Store.text(c, "officer_name"));
            o.addProperty("PendingComplaints", (o.has("PendingComplaints") ? o.get("PendingComplaints").getAsInt() : 0) + 1);
            o.addProperty("SinceDays", Math.max(o.has("SinceDays") ? o.get("SinceDays").getAsLong() : 0, days(c)));
        }
        JsonArray out = new JsonArray();
        officers.values().forEach(out::add);
        return success("data", out);
    }

    static Object cmsDetail(Store s, Req req) {
        JsonObject c = s.where("cms_complaints", "complaint_id", req.p("complaint_id")).stream().findFirst().orElse(null);
        if (c == null) return Map.of("success", 0, "message", "Complaint not found");
        JsonObject data = c.deepCopy();
        for (String f : new String[]{"ipms_id", "officer_id", "officer_name", "history", "citizenstatus", "satisfaction",
                "officer_remarks", "citizen_feedback"}) {
            data.remove(f);
        }
        JsonObject reply = success("data", data);
        reply.add("complaint_history", c.has("history") ? c.get("history") : new JsonArray());
        return reply;
    }
}
