// Part of the back-end stand-in: sign-in by personnel number, CNIC or username, the session tokens it hands out,
// and the checks of a request's token and of its public_key/hash pair.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.UUID;

public class Auth {

    static void routes(BackEnd b) {
        b.on("/api/employees/portal/v1/login", req -> login(b.store, req));
    }

    static Object login(Store store, Req req) {
        String identity = req.p("identity"), password = req.p("password");
        JsonObject user = null;
        for (JsonObject u : store.table("users")) {
            if (identity.equals(Store.text(u, "personnel_number")) || identity.equals(Store.text(u, "cnic"))
                    || identity.equalsIgnoreCase(Store.text(u, "username"))) {
                user = u;
            }
        }
        if (identity.isEmpty() || user == null || !password.equals(Store.text(user, "password"))) {
            return Map.of("error", true, "message", "Invalid identity or password");
        }
        if (!req.p("fcm_token").isEmpty()) user.addProperty("fcm_token", req.p("fcm_token"));
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString());
        token.addProperty("user_id", user.get("id").getAsInt());
        store.insert("tokens", token);

        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.get("id").getAsInt());
        for (String field : new String[]{"personnel_number", "service_group_id", "name", "father_name", "dob", "mobile",
                "cnic", "joining_date", "present_address", "permanent_address", "email", "status", "photo", "username"}) {
            data.addProperty(field, Store.text(user, field));
        }
        JsonObject district = new JsonObject();
        district.addProperty("title", Store.text(user, "district"));
        data.add("district", district);
        data.addProperty("jwt_token", Store.text(token, "token"));
        data.addProperty("calculated_service", String.valueOf(
                Period.between(LocalDate.parse(Store.text(user, "joining_date")), LocalDate.now()).getYears()));
        JsonArray users = new JsonArray();
        for (JsonObject u : store.table("users")) {
            JsonObject entry = new JsonObject();
            entry.add("id", u.get("ipms_id"));
            entry.addProperty("title", Store.text(u, "ipms_title"));
            users.add(entry);
        }
        data.add("all_users", users);
        JsonArray history = user.getAsJsonArray("service_history");
        data.add("current_service_history", history.size() == 0 ? null : posting(history.get(0).getAsJsonObject()));
        JsonArray postings = new JsonArray();
        for (JsonElement h : history) {
            JsonObject posting = posting(h.getAsJsonObject());
            posting.addProperty("details", Store.text(h.getAsJsonObject(), "details"));
            posting.addProperty("joining_date", Store.text(h.getAsJsonObject(), "joining_date"));
            postings.add(posting);
        }
        data.add("service_history", postings);
        JsonObject ipms = null;
        if (user.has("ipms_id")) {
            ipms = new JsonObject();
            ipms.addProperty("id", user.get("ipms_id").getAsInt());
            ipms.addProperty("title", Store.text(user, "ipms_title"));
        }
        data.add("ipms_user", ipms);
        JsonObject reply = new JsonObject();
        reply.addProperty("error", false);
        reply.addProperty("message", "Login successful");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject posting(JsonObject h) {
        JsonObject designation = new JsonObject(), department = new JsonObject(), posting = new JsonObject();
        designation.addProperty("designation_id", h.get("designation_id").getAsInt());
        designation.addProperty("designation_title", Store.text(h, "designation"));
        department.addProperty("id", h.get("department_id").getAsInt());
        department.addProperty("title", Store.text(h, "department"));
        posting.add("designation", designation);
        posting.add("department", department);
        return posting;
    }

    /** The signed-in user whose token the Authorization header ("Bearer <token>") carries, or null. */
    public static JsonObject user(Store store, Req req) {
        String token = req.header("Authorization").replaceFirst("^Bearer ", "");
        JsonObject row = token.isEmpty() ? null : store.where("tokens", "token", token).stream().findFirst().orElse(null);
        return row == null || row.has("expired") ? null : store.byId("users", row.get("user_id").getAsInt());
    }

    /** Whether the request's public_key and hash are the pair the back end issued to the app. */
    public static boolean keysOk(Store store, Req req) {
        JsonObject keys = store.table("keys").get(0);
        return req.p("public_key").equals(Store.text(keys, "public_key")) && req.p("hash").equals(Store.text(keys, "hash"));
    }

    /** The user whose tasking (ipms) id is given, or null. */
    public static JsonObject byIpmsId(Store store, String ipmsId) {
        return store.where("users", "ipms_id", ipmsId).stream().findFirst().orElse(null);
    }
}
