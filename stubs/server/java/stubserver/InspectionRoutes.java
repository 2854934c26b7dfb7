// Part of the back-end stand-in: the paths of inspections: dashboards, administrative and regulatory inspections, shops, bazars and markets.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class InspectionRoutes {

    private static final String P = "/api/inspectionsv2/", ADM = P + "administrative/inspections/", REG = P + "regulatory/inspections/";

    static void routes(BackEnd b) {
        Store s = b.store;
        b.on(P + "dc-dashboard", req -> dashboard(s, req.p("user_id")));
        b.on(P + "provincial-dashboard", req -> Auth.keysOk(s, req) ? ok("data", provincial(s)) : fail("Invalid keys"));
        b.on(P + "divisional-counts", req -> ok("data", districts(s, req.p("division_id"))));
        b.on(P + "bazar/list", req -> ok("data", bazars(s, req.p("user_id"))));
        b.on(P + "market/list", req -> ok("data", markets(s, req.p("user_id"))));
        b.on(P + "adm-general-info", req -> admInfo(s));
        b.on(ADM + "list", req -> ok("data", admList(s, req.p("user_id"))));
        b.on(ADM + "step1/create", req -> create(s, req, "adm_inspections"));
        b.on(ADM + "adm_entities", req -> admEntities(s, req.p("administrative_function_id")));
        b.on(ADM + "inspection_step2_create", req -> admEntity(s, req));
        b.on(ADM + "inspection_step_final_create", req -> admAction(s, req));
        b.on(P + "general-info", req -> generalInfo(s, req.p("user_id")));
        b.on(P + "bazars", req -> ok("bazars", s.where("bazars", "district_id", districtId(s, req.p("user_id")))));
        b.on(P + "markets", req -> ok("markets", markets(s, req.p("user_id"))));
        b.on(P + "shop/list", req -> ok("data", shops(s, req.p("user_id"))));
        b.on(P + "shop/create", req -> createShop(s, req));
        b.on(P + "bazar/create", req -> createPlace(s, req, false));
        b.on(P + "market/create", req -> createPlace(s, req, true));
        b.on(REG + "list", req -> ok("data", regList(s, req.p("user_id"))));
        b.on(REG + "step1/create", req -> create(s, req, "reg_inspections"));
        b.on(REG + "inspection_shops", req -> s.byId("reg_inspections", req.p("inspection_id")) == null ? fail("No such inspection")
                : ok("data", visits(s, req.p("inspection_id"))));
        b.on(REG + "business_items_history", req -> history(s, req.p("shop_id")));
        b.on(REG + "inspection_step2_create", req -> addVisit(s, req));
    }

    static JsonObject ok(String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty("error", false);
        o.add(key, BackEnd.GSON.toJsonTree(value));
        return o;
    }

    static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", true);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], BackEnd.GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    static JsonObject total(int n) {
        return obj("total_inspections", n);
    }

    static List<JsonObject> where(Store s, String table, String field, List<String> values) {
        return s.table(table).stream().filter(r -> values.contains(Store.text(r, field))).collect(Collectors.toList());
    }

    static List<String> ids(List<JsonObject> rows) {
        return rows.stream().map(r -> Store.text(r, "id")).collect(Collectors.toList());
    }

    /** Ids sent as one comma-joined value ("3,7"). */
    static JsonArray idList(String joined) {
        JsonArray list = new JsonArray();
        for (String id : joined.split(",")) if (id.trim().matches("\\d+")) list.add(Integer.parseInt(id.trim()));
        return list;
    }

    /** The inspecting officers: the users with a tasking id, and the officers without an account. */
    static List<JsonObject> officers(Store s) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : s.table("users")) if (u.has("ipms_id")) list.add(obj("id", u.get("ipms_id"), "title", Store.text(u, "ipms_title")));
        list.addAll(s.table("insp_officers"));
        return list;
    }

    static String officer(Store s, Object id) {
        return officers(s).stream().filter(o -> Store.text(o, "id").equals(String.valueOf(id))).map(o -> Store.text(o, "title"))
                .findFirst().orElse("");
    }

    static List<String> names(Store s, JsonArray ids) {
        List<String> list = new ArrayList<>();
        for (JsonElement id : ids) list.add(officer(s, id.getAsString()));
        return list;
    }

    static JsonArray titles(Store s, JsonArray ids) {
        JsonArray list = new JsonArray();
        for (String name : names(s, ids)) list.add(obj("title", name));
        return list;
    }

    /** The officer's district: the one they are deputy commissioner of, else the one they are posted in. */
    static JsonObject district(Store s, String userId) {
        List<JsonObject> d = s.where("insp_districts", "dc_user_id", userId);
        JsonObject user = Auth.byIpmsId(s, userId);
        if (d.isEmpty() && user != null) d = s.where("insp_districts", "title", Store.text(user, "district"));
        return d.isEmpty() ? null : d.get(0);
    }

    static String districtId(Store s, String userId) {
        JsonObject d = district(s, userId);
        return d == null ? "-" : Store.text(d, "id");
    }

    static long count(List<JsonObject> rows, String field) {
        return rows.stream().filter(r -> Store.text(r, field).equals("yes")).count();
    }

    static long fined(List<JsonObject> visits) {
        return visits.stream().filter(v -> !Store.text(v, "fine").isEmpty()).count();
    }

    static String fine(JsonObject visit) {
        return Store.text(visit, "fine").isEmpty() ? "0" : Store.text(visit, "fine");
    }

    static Object dashboard(Store s, String userId) {
        if (district(s, userId) == null) return fail("No dashboard data");
        String d = districtId(s, userId);
        List<JsonObject> reg = s.where("reg_inspections", "user_id", userId), adm = s.where("adm_inspections", "user_id", userId);
        List<JsonObject> visits = where(s, "reg_visits", "inspection_id", ids(reg));
        JsonObject regulatory = obj("total_inspections", reg.size(), "total_firs", count(visits, "fir"),
                "total_fine", fined(visits),
                "total_imprisonment", count(visits, "imprisonment"), "total_sealed", count(visits, "sealing"),
                "total_warning", count(visits, "warning"), "total_shops", s.where("shops", "district_id", d).size(),
                "total_bazars", s.where("bazars", "district_id", d).size(), "total_markets", s.where("markets", "district_id", d).size());
        JsonObject administrative = obj("total_inspections", adm.size(),
                "total_entities_inpected", where(s, "adm_inspected", "inspection_id", ids(adm)).size(),
                "total_action_taken", adm.stream().filter(i -> !Store.text(i, "action_performed").isEmpty()).count());
        return ok("data", obj("regulatory", regulatory, "administrative", administrative));
    }

    /** [the province's counts, {divisional_counts: each division's, summed over its districts}]. */
    static JsonArray provincial(Store s) {
        JsonArray divisions = new JsonArray(), data = new JsonArray();
        for (JsonObject division : s.table("insp_divisions")) {
            int reg = 0, adm = 0;
            for (JsonElement d : districts(s, Store.text(division, "id"))) {
                reg += d.getAsJsonObject().getAsJsonObject("regulatory").get("total_inspections").getAsInt();
                adm += d.getAsJsonObject().getAsJsonObject("administrative").get("total_inspections").getAsInt();
            }
            divisions.add(obj("id", division.get("id"), "title", Store.text(division, "title"),
                    "counts", obj("regulatory", total(reg), "administrative", total(adm))));
        }
        data.add(obj("regulatory", total(s.table("reg_inspections").size()), "administrative", total(s.table("adm_inspections").size())));
        data.add(obj("divisional_counts", divisions));
        return data;
    }

    /** A division's districts, each with the counts of its deputy commissioner's inspections. */
    static JsonArray districts(Store s, String divisionId) {
        JsonArray list = new JsonArray();
        for (JsonObject d : s.where("insp_districts", "division_id", divisionId)) {
            String dc = Store.text(d, "dc_user_id");
            list.add(obj("id", d.get("id"), "title", Store.text(d, "title"), "dc_user_id", dc,
                    "regulatory", total(s.where("reg_inspections", "user_id", dc).size()),
                    "administrative", total(s.where("adm_inspections", "user_id", dc).size())));
        }
        return list;
    }

    static JsonArray bazars(Store s, String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject b : s.where("bazars", "district_id", districtId(s, userId))) {
            list.add(obj("id", b.get("id"), "title", Store.text(b, "title"), "market_count", s.where("markets", "bazar_id", Store.text(b, "id")).size(),
                    "latitude", Store.text(b, "latitude"), "longitude", Store.text(b, "longitude")));
        }
        return list;
    }

    static JsonArray markets(Store s, String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject m : s.where("markets", "district_id", districtId(s, userId))) {
            JsonObject bazar = s.byId("bazars", Store.text(m, "bazar_id"));
            list.add(obj("id", m.get("id"), "title", Store.text(m, "title"),
                    "bazar", bazar == null ? null : obj("id", bazar.get("id"), "title", Store.text(bazar, "title")),
                    "shops_count", s.where("shops", "market_id", Store.text(m, "id")).size()));
        }
        return list;
    }

    static JsonObject admInfo(Store s) {
        JsonObject o = ok("officers", officers(s));
        o.add("adm_functions", BackEnd.GSON.toJsonTree(s.table("adm_functions")));
        return o;
    }

    /** The officer's administrative inspections, newest first, with their officers, entities and attachments. */
    static JsonArray admList(Store s, String userId) {
        JsonArray list = new JsonArray();
        List<JsonObject> rows = s.where("adm_inspections", "user_id", userId);
        java.util.Collections.reverse(rows);
        for (JsonObject in : rows) {
            JsonArray entities = new JsonArray(), attachments = new JsonArray(), actionBy = new JsonArray();
            List<JsonObject> seen = s.where("adm_inspected", "inspection_id", Store.text(in, "id"));
            for (JsonObject e : seen) {
                JsonObject entity = s.byId("adm_entities", Store.text(e, "entity_id"));
                entities.add(obj("title", Store.text(entity, "title"), "type", Store.text(s.byId("adm_functions", Store.text(entity, "function_id")), "title"),
                        "created_at", Store.text(e, "created_at"), "remarks", Store.text(e, "remarks")));
            }
            for (JsonElement url : in.getAsJsonArray("attachments")) attachments.add(obj("attachment", url));
            if (in.has("action_user_id")) actionBy.add(in.get("action_user_id"));
            JsonObject row = obj("id", in.get("id"), "title", Store.text(in, "title"), "description", Store.text(in, "description"),
                    "inspection_date", Store.text(in, "inspection_date"), "entities_inspected", seen.size(),
                    "action_performed", in.get("action_performed"), "created_by", officer(s, userId),
                    "officers", titles(s, in.getAsJsonArray("officers")), "action_officers", titles(s, actionBy),
                    "inspected_entities", entities, "attachments", attachments);
            list.add(row);
        }
        return list;
    }

    /** Step one of an administrative or regulatory inspection. */
    static JsonObject create(Store s, Req req, String table) {
        if (officer(s, req.p("user_id")).isEmpty() || req.p("title").isEmpty() || !req.p("inspection_date").matches("\\d{4}-\\d\\d-\\d\\d")) {
            return fail("Unable to add inspection");
        }
        JsonObject row = obj("user_id", req.p("user_id"), "title", req.p("title"), "description", req.p("description"),
                "inspection_date", req.p("inspection_date"), "officers", idList(req.p("officers[]")), "attachments", new JsonArray());
        return ok("data", obj("id", s.insert(table, row).get("id")));
    }

    static JsonObject admEntities(Store s, String functionId) {
        if (s.byId("adm_functions", functionId) == null) return fail("No such function");
        JsonObject entities = new JsonObject();
        for (JsonObject e : s.where("adm_entities", "function_id", functionId)) entities.addProperty(Store.text(e, "id"), Store.text(e, "title"));
        return ok("entities", entities);
    }

    /** The officer's own inspection named by administrative_inspection_id, or null. */
    static JsonObject ownAdm(Store s, Req req) {
        JsonObject in = s.byId("adm_inspections", req.p("administrative_inspection_id"));
        return in != null && Store.text(in, "user_id").equals(req.p("user_id")) ? in : null;
    }

    static JsonObject admEntity(Store s, Req req) {
        JsonObject in = ownAdm(s, req), entity = s.byId("adm_entities", req.p("administrative_entity_id"));
        if (in == null || entity == null || !req.p("inspection_time").matches("\\d\\d:\\d\\d:\\d\\d")) return fail("Unable to add entity");
        s.insert("adm_inspected", obj("inspection_id", in.get("id"), "entity_id", entity.get("id"), "remarks", req.p("remarks"),
                "created_at", Store.text(in, "inspection_date") + " " + req.p("inspection_time")));
        return ok("message", "Entity added");
    }

    static JsonObject admAction(Store s, Req req) {
        JsonObject in = ownAdm(s, req);
        if (in == null || req.p("action_performed").isEmpty()) return fail("Unable to finish inspection");
        in.addProperty("action_performed", req.p("action_performed"));
        in.addProperty("action_user_id", req.p("user_id"));
        return ok("message", "Inspection finished");
    }

    /** The form data: the officer's district, its tehsils and police stations, officers and the inspection lists. */
    static JsonObject generalInfo(Store s, String userId) {
        JsonObject d = district(s, userId), officers = new JsonObject(), stations = new JsonObject();
        if (d == null) return fail("Unknown officer");
        for (JsonObject o : officers(s)) officers.addProperty(Store.text(o, "id"), Store.text(o, "title"));
        for (JsonObject p : s.where("insp_police_stations", "district_id", Store.text(d, "id"))) stations.addProperty(Store.text(p, "id"), Store.text(p, "title"));
        JsonObject o = ok("district", d);
        o.add("tehsils", BackEnd.GSON.toJsonTree(s.where("insp_tehsils", "district_id", Store.text(d, "id"))));
        o.add("officers", officers);
        o.add("police_stations", stations);
        String[][] lists = {{"violations", "insp_violations"}, {"ownership_type", "insp_ownership_types"},
                {"shop_category", "insp_shop_categories"}, {"business_type", "insp_business_types"}, {"services", "insp_services"}};
        for (String[] list : lists) o.add(list[0], BackEnd.GSON.toJsonTree(s.table(list[1])));
        return o;
    }

    static JsonArray shops(Store s, String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject shop : s.where("shops", "district_id", districtId(s, userId))) {
            JsonObject market = s.byId("markets", Store.text(shop, "market_id")), bazar = s.byId("bazars", Store.text(market, "bazar_id"));
            list.add(obj("id", shop.get("id"), "title", Store.text(shop, "title"), "description", Store.text(shop, "description"),
                    "owner_name", Store.text(shop, "owner_name"), "tenant_name", Store.text(shop, "tenant_name"),
                    "market", obj("id", market.get("id"), "title", Store.text(market, "title"), "bazar", obj("id", bazar.get("id"), "title", Store.text(bazar, "title"))),
                    "business_type", obj("title", Store.text(s.byId("insp_business_types", Store.text(shop, "business_type_id")), "title"))));
        }
        return list;
    }

    static JsonObject createShop(Store s, Req req) {
        JsonObject market = s.byId("markets", req.p("market_id"));
        List<String> services = new ArrayList<>();
        req.params.forEach((k, v) -> { if (k.matches("service_types\\[\\d*]")) services.addAll(v); });
        if (market == null || !Store.text(market, "bazar_id").equals(req.p("bazar_id")) || !Store.text(market, "district_id").equals(districtId(s, req.p("user_id")))
                || req.p("title").isEmpty() || req.p("tenant_name").isEmpty() || !req.p("tenant_cnic").matches("\\d{5}-\\d{7}-\\d")
                || services.isEmpty() || !services.stream().allMatch(id -> id.matches("\\d+")) || s.byId("insp_business_types", req.p("business_type_id")) == null
                || s.byId("insp_ownership_types", req.p("ownership_type_id")) == null || s.byId("insp_shop_categories", req.p("shop_category_id")) == null) {
            return fail("Unable to add shop");
        }
        JsonObject row = obj("district_id", market.get("district_id"), "market_id", market.get("id"), "owner_name", "",
                "service_types", services.stream().map(Integer::valueOf).collect(Collectors.toList()));
        for (String f : new String[]{"user_id", "title", "description", "tenant_name", "tenant_cnic", "contact_number", "worth", "tenant_ntn",
                "business_type_id", "ownership_type_id", "shop_category_id", "latitude", "longitude"}) row.addProperty(f, req.p(f));
        s.insert("shops", row);
        return ok("message", "Shop added");
    }

    /** A new bazar, or a market in one of the district's bazars. */
    static JsonObject createPlace(Store s, Req req, boolean market) {
        JsonObject tehsil = s.byId("insp_tehsils", req.p("tehsil_id")), bazar = s.byId("bazars", req.p("bazar_id"));
        String d = districtId(s, req.p("user_id"));
        if (tehsil == null || !Store.text(tehsil, "district_id").equals(d) || !req.p("district_id").equals(d) || req.p("title").isEmpty()
                || !req.p("latitude").matches("-?\\d+\\.\\d+") || !req.p("longitude").matches("-?\\d+\\.\\d+")
                || market && (bazar == null || !Store.text(bazar, "district_id").equals(d))) {
            return fail(market ? "Unable to add market" : "Unable to add bazar");
        }
        JsonObject row = obj("district_id", tehsil.get("district_id"), "tehsil_id", tehsil.get("id"), "user_id", req.p("user_id"),
                "title", req.p("title"), "latitude", req.p("latitude"), "longitude", req.p("longitude"));
        if (market) row.add("bazar_id", bazar.get("id"));
        s.insert(market ? "markets" : "bazars", row);
        return ok("message", market ? "Market added" : "Bazar added");
    }

    /** The officer's regulatory inspections, newest first, with the counts of their shop visits. */
    static JsonArray regList(Store s, String userId) {
        JsonArray list = new JsonArray();
        List<JsonObject> rows = s.where("reg_inspections", "user_id", userId);
        java.util.Collections.reverse(rows);
        for (JsonObject in : rows) {
            List<JsonObject> v = s.where("reg_visits", "inspection_id", Store.text(in, "id"));
            list.add(obj("id", in.get("id"), "title", Store.text(in, "title"), "inspection_date", Store.text(in, "inspection_date"),
                    "inspections", v.size(), "created_by", officer(s, userId), "firs", count(v, "fir"), "fine", fined(v),
                    "warnings", count(v, "warning"), "sealings", count(v, "sealing"), "imprisonments", count(v, "imprisonment"),
                    "officers", titles(s, in.getAsJsonArray("officers"))));
        }
        return list;
    }

    /** The shops visited in an inspection and what was done at each. */
    static JsonArray visits(Store s, String inspectionId) {
        JsonArray list = new JsonArray();
        for (JsonObject v : s.where("reg_visits", "inspection_id", inspectionId)) {
            JsonObject station = s.byId("insp_police_stations", Store.text(v, "police_station_id"));
            list.add(obj("title", Store.text(s.byId("shops", Store.text(v, "shop_id")), "title"), "fine", fine(v),
                    "fine_invoice", Store.text(v, "fine_invoice"), "imprisonment", Store.text(v, "imprisonment"), "sealing", Store.text(v, "sealing"),
                    "warning", Store.text(v, "warning"), "show_cause_notice", Store.text(v, "show_cause_notice"), "fir", Store.text(v, "fir"),
                    "police_station", station == null ? "" : Store.text(station, "title"), "attachment", v.get("attachment")));
        }
        return list;
    }

    /** A shop's earlier visits, newest first, and the checklist of its business type. */
    static JsonObject history(Store s, String shopId) {
        JsonObject shop = s.byId("shops", shopId);
        if (shop == null) return obj("success", 0);
        JsonArray history = new JsonArray(), items = new JsonArray();
        List<JsonObject> visits = s.where("reg_visits", "shop_id", shopId);
        java.util.Collections.reverse(visits);
        for (JsonObject v : visits) {
            JsonObject in = s.byId("reg_inspections", Store.text(v, "inspection_id"));
            history.add(obj("inspection_date", Store.text(in, "inspection_date"), "inspection_time", Store.text(v, "inspection_time"),
                    "officers", String.join(", ", names(s, in.getAsJsonArray("officers"))), "fir", Store.text(v, "fir"),
                    "fine", Store.text(v, "fine").isEmpty() ? null : Store.text(v, "fine"),
                    "warning", Store.text(v, "warning"), "sealing", Store.text(v, "sealing"), "imprisonment", Store.text(v, "imprisonment")));
        }
        for (JsonObject item : s.where("insp_business_items", "business_type_id", Store.text(shop, "business_type_id"))) {
            items.add(obj("id", item.get("id"), "title", Store.text(item, "title")));
        }
        return obj("success", 1, "history", history, "items", obj("items", items));
    }

    /** A shop visit under the officer's own inspection, with its attachment's name when one was uploaded. */
    static JsonObject addVisit(Store s, Req req) {
        JsonObject in = s.byId("reg_inspections", req.p("inspection_id"));
        boolean fir = req.p("fir").equals("yes");
        if (in == null || !Store.text(in, "user_id").equals(req.p("user_id")) || s.byId("shops", req.p("shop_id")) == null
                || s.byId("insp_violations", req.p("violation_nature_id")) == null || !req.p("inspection_time").matches("\\d\\d:\\d\\d:\\d\\d")
                || req.p("remarks").isEmpty() || req.p("fine").isEmpty() != req.p("fine_invoice").isEmpty()
                || fir && s.byId("insp_police_stations", req.p("police_station_id")) == null) {
            return fail("Unable to add inspection");
        }
        JsonObject row = obj("inspection_id", in.get("id"), "business_items", com.google.gson.JsonParser.parseString(
                req.p("business_items").isEmpty() ? "[]" : req.p("business_items")));
        for (String f : new String[]{"shop_id", "violation_nature_id", "inspection_time", "remarks", "warning", "sealing", "imprisonment",
                "show_cause_notice", "fine", "fine_invoice", "fir", "police_station_id"}) row.addProperty(f, req.p(f));
        String file = req.files.get("attachment");
        row.addProperty("attachment", file == null ? null : "https://inspections.example/uploads/regulatory/" + file);
        s.insert("reg_visits", row);
        return ok("message", "Inspection added");
    }
}
