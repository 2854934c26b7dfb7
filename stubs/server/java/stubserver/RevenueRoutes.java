// Part of the back-end stand-in: the paths of revenue cases: an officer's counts, pendency, case lists and case
// details, and the court / department / officer pendency drill-down, all computed from the revenue_* tables.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Registers revenue-case handlers that filter the shared revenue_cases table in the Store. A
 * case's integer status indexes STATUS, and counts() and pendency() tally by it. buckets() takes
 * only status-1 cases and ages them in whole months from institution_date to today, in BUCKETS
 * order; for example, a case instituted 7 months ago lands in more_than_6_months. sent() applies
 * optional filters: an empty request parameter matches anything, and a non-empty one must equal
 * the record's field as text. Each handler returns fail() when Auth.byIpmsId does not know the
 * caller id, and successful replies are wrapped by ok() with success 1.
 */
class RevenueRoutes {

    static final String[] STATUS = {"", "In Progress", "Suspended", "In Appeal", "Disposed Off"};
    static final String[] BUCKETS = {"less_than_3_months", "more_than_3_months", "more_than_6_months", "more_than_1_year"};

    static void routes(BackEnd b) {
        Store s = b.store;
        // Also the main dashboard's revenue counter.
        b.on("/api/revts/my-cases-counts", req -> {
            String me = req.p("ipms_id");
            if (Auth.byIpmsId(s, me) == null) return fail();
            List<String> depts = s.where("revenue_departments", "head", me).stream()
                    .map(d -> Store.text(d, "id")).collect(Collectors.toList());
            JsonObject data = new JsonObject();
            data.add("myCounts", one(counts(s.where("revenue_cases", "officer", me))));
            data.add("additional_counts", one(counts(cases(s, c -> depts.contains(Store.text(c, "department_id"))))));
            return ok(data);
        });
        b.on("/api/revts/my-pendency-breakup", req -> {
            if (Auth.byIpmsId(s, req.p("ipms_id")) == null) return fail();
            int[] n = buckets(s.where("revenue_cases", "officer", req.p("ipms_id")));
            JsonObject data = new JsonObject();
            for (int i = 0; i < 4; i++) data.addProperty(BUCKETS[i], String.valueOf(n[i]));
            return ok(data);
        });
        b.on("/api/revts/my-caselist-by-status", req -> {
            if (Auth.byIpmsId(s, req.p("ipms_id")) == null) return fail();
            JsonArray list = new JsonArray();
            for (JsonObject c : cases(s, c -> sent(c, req, "ipms_id", "officer", "status_id", "status"))) {
                JsonObject row = new JsonObject();
                row.add("case_id", c.get("id"));
                row.add("case_number", c.get("case_number"));
                row.add("case_title", c.get("case_title"));
                row.add("type", c.get("type"));
                row.addProperty("current_status", STATUS[c.get("status").getAsInt()]);
                list.add(row);
            }
            return ok(list);
        });
        b.on("/api/revts/officer-case-list", req -> {
            JsonObject officer = Auth.byIpmsId(s, req.p("to_id"));
            if (Auth.byIpmsId(s, req.p("ipms_id")) == null || officer == null) return fail();
            JsonArray list = new JsonArray();
            for (JsonObject c : cases(s, c -> sent(c, req, "to_id", "officer", "status_id", "status", "court_id", "court_id",
                    "department_id", "department_id"))) {
                JsonObject row = new JsonObject(), type = new JsonObject(), status = new JsonObject(), current = new JsonObject();
                row.add("id", c.get("id"));
                row.add("case_number", c.get("case_number"));
                row.add("title", c.get("case_title"));
                type.add("title", c.get("type"));
                row.add("revenue_case_type", type);
                status.addProperty("title", STATUS[c.get("status").getAsInt()]);
                current.add("current_status", status);
                row.add("revenue_case_current_status", one(current));
                list.add(row);
            }
            JsonObject data = new JsonObject();
            String status = req.p("status_id").isEmpty() ? "" : " " + STATUS[Integer.parseInt(req.p("status_id"))];
            data.addProperty("title", "<b>" + Store.text(officer, "ipms_title") + "</b>:" + status + " cases");
            data.add("revenueCases", list);
            return ok(data);
        });
        b.on("/api/revts/my-case-details", req -> {
            JsonObject c = s.byId("revenue_cases", req.p("case_id"));
            if (Auth.byIpmsId(s, req.p("ipms_id")) == null || c == null) return fail();
            JsonObject d = new JsonObject();
            for (String f : new String[]{"case_title", "case_number", "institution_date", "type", "district_title",
                    "tehsil_title", "category", "appeal_statement", "marked_date"}) {
                d.addProperty(f, Store.text(c, f));
            }
            d.addProperty("current_status", STATUS[c.get("status").getAsInt()]);
            d.addProperty("marked_to", Store.text(Auth.byIpmsId(s, Store.text(c, "officer")), "ipms_title"));
            JsonArray appeals = new JsonArray();
            for (JsonObject a : s.where("revenue_cases", "appeal_of", Store.text(c, "id"))) {
                JsonObject row = new JsonObject();
                row.add("appeal_number", a.get("case_number"));
                row.addProperty("court", Store.text(s.byId("revenue_courts", Store.text(a, "court_id")), "title"));
                row.addProperty("appeal_id", Store.text(a, "id"));
                appeals.add(row);
            }
            d.add("appeals", appeals);
            for (String f : new String[]{"status_logs", "forwarding_logs", "hearings"}) {
                d.add(f, c.has(f) ? c.get(f) : new JsonArray());
            }
            d.add("parties", c.has("parties") ? c.get("parties") : JsonParser.parseString(
                    "{by_party: {title: 'Petitioners', members: []}, against_party: {title: 'Respondents', members: []}}"));
            return ok(d);
        });
        // The drill-down: courts, a court's departments, a department's officers.
        b.on("/api/revts/court-wise-pendency", req -> {
            if (Auth.byIpmsId(s, req.p("user_id")) == null) return fail();
            JsonArray rows = new JsonArray();
            for (JsonObject court : s.table("revenue_courts")) {
                if (!sent(court, req, "court_id", "id")) continue;
                rows.add(pendency("court", court.get("id"), Store.text(court, "title"),
                        s.where("revenue_cases", "court_id", Store.text(court, "id"))));
            }
            return report("Court wise pendency", rows);
        });
        b.on("/api/revts/court-department-pendency", req -> {
            JsonObject court = s.byId("revenue_courts", req.p("court_id"));
            if (Auth.byIpmsId(s, req.p("user_id")) == null || court == null) return fail();
            JsonArray rows = new JsonArray();
            for (JsonObject dept : s.where("revenue_departments", "court_id", req.p("court_id"))) {
                if (!sent(dept, req, "department_id", "id")) continue;
                rows.add(pendency("department", dept.get("id"), Store.text(dept, "title"),
                        s.where("revenue_cases", "department_id", Store.text(dept, "id"))));
            }
            return report(Store.text(court, "title") + ": department wise", rows);
        });
        b.on("/api/revts/department-officer-pendency", req -> {
            JsonObject dept = s.byId("revenue_departments", req.p("department_id"));
            if (Auth.byIpmsId(s, req.p("user_id")) == null || dept == null) return fail();
            Map<String, List<JsonObject>> byOfficer = cases(s, c -> sent(c, req, "court_id", "court_id", "department_id",
                    "department_id")).stream().collect(Collectors.groupingBy(c -> Store.text(c, "officer"), LinkedHashMap::new,
                    Collectors.toList()));
            JsonArray rows = new JsonArray();
            byOfficer.forEach((ipms, list) -> {
                JsonObject officer = Auth.byIpmsId(s, ipms);
                rows.add(pendency("user", officer.get("ipms_id"), Store.text(officer, "ipms_title"), list));
            });
            return report(Store.text(dept, "title") + ": officer wise", rows);
        });
    }

    static List<JsonObject> cases(Store s, Predicate<JsonObject> filter) {
        return s.table("revenue_cases").stream().filter(filter).collect(Collectors.toList());
    }

    /** Whether the record matches each filter the request sends, given as (parameter, field) pairs. */
    static boolean sent(JsonObject row, Req req, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            String value = req.p(pairs[i]);
            if (!value.isEmpty() && !value.equals(Store.text(row, pairs[i + 1]))) return false;
        }
        return true;
    }

    static long count(List<JsonObject> cases, int status) {
        return cases.stream().filter(c -> c.get("status").getAsInt() == status).count();
    }

    static JsonObject counts(List<JsonObject> cases) {
        JsonObject o = new JsonObject();
        o.addProperty("total", cases.size());
        String[] keys = {"inProgress", "suspended", "inAppeal", "disposedOff"};
        for (int i = 0; i < 4; i++) o.addProperty(keys[i], count(cases, i + 1));
        return o;
    }

    /** The in-progress cases by age since institution: under 3 months, 3 to 6, 6 to 12, a year or more. */
    static int[] buckets(List<JsonObject> cases) {
        int[] n = new int[4];
        for (JsonObject c : cases) {
            if (c.get("status").getAsInt() != 1) continue;
            long months = ChronoUnit.MONTHS.between(LocalDate.parse(Store.text(c, "institution_date")), LocalDate.now());
            n[months < 3 ? 0 : months < 6 ? 1 : months < 12 ? 2 : 3]++;
        }
        return n;
    }

    static JsonObject pendency(String kind, JsonElement id, String title, List<JsonObject> cases) {
        JsonObject row = new JsonObject(), data = new JsonObject(), other = new JsonObject();
        row.add(kind + "_id", id);
        row.addProperty(kind + "_title", title);
        int[] n = buckets(cases);
        for (int i = 0; i < 4; i++) data.addProperty(BUCKETS[i], n[i]);
        row.add(kind + "_data", data);
        other.addProperty("suspendedCases", count(cases, 2));
        other.addProperty("inappealCases", count(cases, 3));
        other.addProperty("disposedOffCases", count(cases, 4));
        row.add("other_counts", one(other));
        return row;
    }

    static JsonObject report(String title, JsonArray rows) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.add("report_data", rows);
        return ok(data);
    }

    static JsonArray one(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("data", data);
        return o;
    }

    static Object fail() {
        return Map.of("success", 0, "message", "No record found");
    }
}
