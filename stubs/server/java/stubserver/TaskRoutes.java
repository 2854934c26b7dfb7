// Part of the back-end stand-in: the paths of tasks, sub-tasks, comments, attachments, activities and the task oversight views.
// Activities and tasks share one table (ats_activities): an activity has no parent_id, a task has one and lists its assigned
// officers (users: user_id, status_id 1 pending / 2 completed, completed_at). Officers are the users with a tasking id and
// ats_officers; counts are per assignment, by the officer's department.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class TaskRoutes {

    static final String PORTAL = "/api/employees/portal/v1/", ATRACK = "/api/atrack/", REPORTS = ATRACK + "mobile-reports/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PER_PAGE = 10;

    interface Handler {
        Object handle(String userId) throws Exception;
    }

    static void routes(BackEnd b) {
        Store s = b.store;
        b.on(PORTAL + "dashboard", req -> dashboard(s, req));
        b.on(PORTAL + "activities/users/*/assigned", req -> token(s, req, me -> page(req, tasks(s).stream()
                .filter(t -> assignee(t, ids(req)[0]) != null).map(t -> row(t, assignee(t, ids(req)[0]))))));
        b.on(PORTAL + "activities/users/*", req -> token(s, req, me -> page(req, tasks(s).stream()
                .filter(t -> Store.text(t, "user_id").equals(ids(req)[0])).map(t -> row(t, null)))));
        b.on(PORTAL + "activities/*", req -> token(s, req, me -> detail(s, ids(req)[0])));
        b.on(PORTAL + "activities/*/users/*/completed", req -> token(s, req, me -> complete(s, ids(req))));
        b.on(PORTAL + "activities/*/users/*/comment", req -> token(s, req, me -> comment(s, req, ids(req))));
        b.on(PORTAL + "activities/users", req -> keys(s, req, me -> activity(s, req.p("activity_id"))));
        b.on("/api/activities/sub_task_extra_mobile", req -> keys(s, req, me -> extras(s, me)));
        b.on(ATRACK + "activities/store_task", req -> keys(s, req, me -> store(s, req, me)));
        b.on(ATRACK + "activities/add_file", req -> keys(s, req, me -> addFile(s, req)));
        b.on(ATRACK + "activities", req -> keys(s, req, me -> activities(s, me)));
        b.on(ATRACK + "notification_tasks_detail", req -> keys(s, req, me -> notifications(s, me)));
        // The main dashboard's and the notification service's counts of the same records.
        b.on(REPORTS + "overall-counts", req -> keys(s, req, me -> counts(assignments(s))));
        b.on(ATRACK + "notification_tasks", req -> keys(s, req, me -> {
            JsonObject sections = notifications(s, me), counts = new JsonObject();
            for (String[] key : new String[][]{{"new_tasks", "new_tasks"}, {"overdue_tasks", "overdue_tasks"},
                    {"today_expires_tasks", "today_expiring"}, {"expire_tasks", "expiring_tasks"}}) {
                counts.addProperty(key[0], sections.getAsJsonArray(key[1]).size());
            }
            return counts;
        }));
        b.on(REPORTS + "department-type-wise-counts", req -> keys(s, req, me -> byType(s)));
        b.on(REPORTS + "department-by-type-wise-counts", req -> keys(s, req, me -> byDepartment(s, req.p("department_type_id"))));
        b.on(REPORTS + "department-tasks-list", req -> keys(s, req, me -> departmentTasks(s, req)));
        b.on("/api/reports/department_overview_mobile", req -> keys(s, req, me -> overview(s, me)));
    }

    // --- credentials

    /** With a valid session token, the handler gets the tasking id of its user; else 401. */
    static Object token(Store s, Req req, Handler h) throws Exception {
        JsonObject user = Auth.user(s, req);
        return user == null ? BackEnd.Reply.json(401, Map.of("error", true, "message", "Token is expired"))
                : h.handle(Store.text(user, "ipms_id"));
    }

    /** With the app's public_key/hash pair, the handler gets the user_id sent; else 401. */
    static Object keys(Store s, Req req, Handler h) throws Exception {
        return Auth.keysOk(s, req) ? h.handle(req.p("user_id"))
                : BackEnd.Reply.json(401, Map.of("error", true, "message", "Invalid public key or hash"));
    }

    static String[] ids(Req req) {
        return java.util.Arrays.stream(req.path.split("/")).filter(p -> p.matches("\\d+")).toArray(String[]::new);
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", data == null);
        reply.addProperty("message", message);
        if (data != null) reply.add("data", data);
        return reply;
    }

    // --- records

    static List<JsonObject> tasks(Store s) {
        return s.table("ats_activities").stream().filter(t -> !Store.text(t, "parent_id").isEmpty())
                .sorted(Comparator.comparingInt((JsonObject t) -> t.get("id").getAsInt()).reversed()).collect(Collectors.toList());
    }

    static List<JsonObject> assignees(JsonObject t) {
        List<JsonObject> list = new ArrayList<>();
        t.getAsJsonArray("users").forEach(a -> list.add(a.getAsJsonObject()));
        return list;
    }

    static JsonObject assignee(JsonObject t, String userId) {
        return assignees(t).stream().filter(a -> Store.text(a, "user_id").equals(userId)).findFirst().orElse(null);
    }

    /** Every assignment: {task, assignee}. */
    static List<JsonObject[]> assignments(Store s) {
        List<JsonObject[]> list = new ArrayList<>();
        tasks(s).forEach(t -> assignees(t).forEach(a -> list.add(new JsonObject[]{t, a})));
        return list;
    }

    /** An officer {id, title, department_id}: a user with a tasking id, or one of ats_officers. */
    static JsonObject officer(Store s, String id) {
        JsonObject user = Auth.byIpmsId(s, id);
        if (user == null) return s.byId("ats_officers", id);
        JsonObject o = new JsonObject();
        o.add("id", user.get("ipms_id"));
        o.add("title", user.get("ipms_title"));
        o.add("department_id", user.getAsJsonArray("service_history").get(0).getAsJsonObject().get("department_id"));
        return o;
    }

    static List<JsonObject> officers(Store s) {
        List<JsonObject> list = s.table("users").stream().filter(u -> u.has("ipms_id"))
                .map(u -> officer(s, Store.text(u, "ipms_id"))).collect(Collectors.toList());
        list.addAll(s.table("ats_officers"));
        return list;
    }

    static JsonObject titled(String title) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        return o;
    }

    static String officerTitle(Store s, String id) {
        JsonObject o = officer(s, id);
        return o == null ? "" : Store.text(o, "title");
    }

    static String department(Store s, JsonObject assignment) {
        JsonObject o = officer(s, Store.text(assignment, "user_id"));
        return o == null ? "" : Store.text(o, "department_id");
    }

    /** The due time; a due date at midnight lasts the whole day, as the app reads it. */
    static LocalDateTime due(JsonObject t) {
        return LocalDateTime.parse(Store.text(t, "due_date").replace("00:00:00", "23:59:59"), TIME);
    }

    static boolean pending(JsonObject a) {
        return Store.text(a, "status_id").equals("1");
    }

    static boolean overdue(JsonObject t, JsonObject a) {
        return pending(a) && due(t).isBefore(LocalDateTime.now());
    }

    static JsonObject copy(JsonObject from, String... fields) {
        JsonObject to = new JsonObject();
        for (String f : fields) to.add(f, from.has(f) ? from.get(f) : JsonNull.INSTANCE);
        return to;
    }

    /** A task as the lists read it, with one assignee's status when given. */
    static JsonObject row(JsonObject t, JsonObject a) {
        JsonObject r = copy(t, "id", "parent_id", "type_id", "cs_task_id", "deliverable_id", "title", "description", "user_id",
                "assignment_date", "due_date", "created_at");
        if (a != null) {
            r.add("status_id", a.get("status_id"));
            r.add("completed_at", a.get("completed_at"));
        }
        return r;
    }

    static JsonObject page(Req req, java.util.stream.Stream<JsonObject> rows) {
        List<JsonObject> all = rows.collect(Collectors.toList());
        int page = req.p("page").isEmpty() ? 1 : Integer.parseInt(req.p("page"));
        JsonArray data = new JsonArray();
        all.stream().skip((page - 1L) * PER_PAGE).limit(PER_PAGE).forEach(data::add);
        JsonObject d = new JsonObject();
        d.add("data", data);
        d.addProperty("current_page", page);
        d.addProperty("last_page", Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE));
        return ok("", d);
    }

    static JsonArray tags(Store s, JsonObject t) {
        JsonArray tags = new JsonArray();
        for (JsonElement id : t.getAsJsonArray("tags")) {
            JsonObject tag = s.byId("ats_tags", id.getAsInt());
            JsonObject out = new JsonObject();
            out.addProperty("tag_id", id.getAsInt());
            out.add("tag_title", tag.get("title"));
            tags.add(out);
        }
        return tags;
    }

    static JsonArray attachments(Store s, String taskId) {
        JsonArray list = new JsonArray();
        s.where("ats_attachments", "activity_id", taskId).forEach(a -> list.add(copy(a, "id", "title", "file_type", "file")));
        return list;
    }

    static JsonArray taskUsers(Store s, JsonObject t) {
        JsonArray users = new JsonArray();
        for (JsonObject a : assignees(t)) {
            JsonObject u = copy(a, "user_id", "status_id", "completed_at");
            u.add("id", u.get("user_id"));
            u.add("activity_id", t.get("id"));
            u.add("user", titled(officerTitle(s, Store.text(a, "user_id"))));
            u.add("status", titled(pending(a) ? "Pending" : "Completed"));
            users.add(u);
        }
        return users;
    }

    // --- my tasks

    static Object dashboard(Store s, Req req) {
        JsonObject user = Auth.user(s, req);
        String me = user != null ? Store.text(user, "ipms_id") : Auth.keysOk(s, req) ? req.p("user_id") : null;
        if (me == null) return BackEnd.Reply.json(401, Map.of("error", true, "message", "Token is expired"));
        int total = 0, completed = 0, overdue = 0, common = 0;
        for (JsonObject[] ta : assignments(s)) {
            if (!Store.text(ta[1], "user_id").equals(me)) continue;
            total++;
            if (!pending(ta[1])) completed++;
            if (overdue(ta[0], ta[1])) overdue++;
            if (Store.text(ta[0], "type_id").equals("1")) common++;
        }
        JsonArray subTasks = new JsonArray();
        for (JsonObject t : tasks(s)) {
            if (!Store.text(t, "user_id").equals(me)) continue;
            JsonObject sub = new JsonObject();
            sub.addProperty("assigned", assignees(t).size());
            sub.addProperty("status_f", assignees(t).stream().filter(TaskRoutes::pending).count());
            subTasks.add(sub);
        }
        JsonObject d = new JsonObject();
        d.addProperty("total_tasks", String.valueOf(total));
        d.addProperty("common_tasks", String.valueOf(common));
        d.addProperty("special_tasks", String.valueOf(total - common));
        d.addProperty("completed_tasks", String.valueOf(completed));
        d.addProperty("pending_tasks", String.valueOf(total - completed));
        d.addProperty("overdue_tasks", String.valueOf(overdue));
        d.add("sub_tasks", subTasks);
        JsonObject reply = ok("", d);
        reply.add("sub_tasks", subTasks);
        return reply;
    }

    static JsonObject detail(Store s, String id) {
        JsonObject t = s.byId("ats_activities", id);
        if (t == null || Store.text(t, "parent_id").isEmpty()) return ok("Task not found", null);
        JsonObject d = row(t, null);
        if (!Store.text(t, "cs_task_id").isEmpty()) {
            d.add("cs_directions", titled(Store.text(s.byId("ats_cs_tasks", Store.text(t, "cs_task_id")), "title")));
        }
        if (!Store.text(t, "deliverable_id").isEmpty()) d.add("deliverable", s.byId("ats_deliverables", Store.text(t, "deliverable_id")));
        d.add("attachments", attachments(s, id));
        d.add("tags", tags(s, t));
        JsonObject parent = new JsonObject();
        parent.add("user", titled(officerTitle(s, Store.text(t, "user_id"))));
        d.add("parent", parent);
        JsonArray comments = new JsonArray();
        for (JsonObject c : s.where("ats_comments", "activity_id", id)) {
            JsonObject out = copy(c, "id", "user_id", "comment", "created_at", "attachments");
            out.add("user", titled(officerTitle(s, Store.text(c, "user_id"))));
            comments.add(out);
        }
        d.add("comments", comments);
        d.add("activity_users", taskUsers(s, t));
        return ok("", d);
    }

    static JsonObject complete(Store s, String[] ids) {
        JsonObject t = s.byId("ats_activities", ids[0]), a = t == null ? null : assignee(t, ids[1]);
        if (a == null) return ok("The task is not assigned to you", null);
        if (!pending(a)) return ok("The task is already completed", null);
        a.addProperty("status_id", 2);
        a.addProperty("completed_at", LocalDateTime.now().format(TIME));
        return ok("Task completed", new JsonObject());
    }

    static JsonObject comment(Store s, Req req, String[] ids) {
        String text = req.p("comment");
        if (s.byId("ats_activities", ids[0]) == null) return ok("Task not found", null);
        if (text.isEmpty() && req.files.isEmpty()) return ok("Comment required", null);
        JsonArray files = new JsonArray();
        for (String file : req.files.values()) {
            JsonObject f = new JsonObject();
            f.addProperty("id", files.size() + 1);
            f.addProperty("title", file);
            f.addProperty("file_type", file.substring(file.lastIndexOf('.') + 1));
            f.addProperty("file", file);
            files.add(f);
        }
        JsonObject c = new JsonObject();
        c.addProperty("activity_id", Integer.parseInt(ids[0]));
        c.addProperty("user_id", Integer.parseInt(ids[1]));
        c.addProperty("comment", text);
        c.addProperty("created_at", LocalDateTime.now().format(TIME));
        c.add("attachments", files);
        s.insert("ats_comments", c);
        return ok("Comment added successfully", new JsonObject());
    }

    static Object extras(Store s, String me) {
        JsonObject mine = officer(s, me), reply = new JsonObject();
        String department = mine == null ? "" : Store.text(mine, "department_id");
        reply.add("tags", list(s.table("ats_tags"), "tag_id", "tag_title"));
        reply.add("deliverables", list(s.table("ats_deliverables"), "deliverable_id", "deliverable_title"));
        reply.add("cs_tasks", list(s.table("ats_cs_tasks"), "task_id", "task_title"));
        List<JsonObject> others = officers(s).stream().filter(o -> !Store.text(o, "id").equals(me)).collect(Collectors.toList());
        reply.add("users_within", list(others.stream().filter(o -> Store.text(o, "department_id").equals(department))
                .collect(Collectors.toList()), "user_id", "user_title"));
        reply.add("users_out", list(others.stream().filter(o -> !Store.text(o, "department_id").equals(department))
                .collect(Collectors.toList()), "user_id", "user_title"));
        return reply;
    }

    /** Rows as {idKey: "id", titleKey: title}. */
    static JsonArray list(List<JsonObject> rows, String idKey, String titleKey) {
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject o = new JsonObject();
            o.addProperty(idKey, Store.text(r, "id"));
            o.add(titleKey, r.get("title"));
            list.add(o);
        }
        return list;
    }

    /** Creates a task (parent_id set) or an activity (parent_id null) from the form's data, or edits the task of activity_id. */
    static Object store(Store s, Req req, String me) {
        JsonObject d = JsonParser.parseString(req.p("data")).getAsJsonObject();
        boolean edit = d.has("activity_id");
        JsonObject t = edit ? s.byId("ats_activities", d.get("activity_id").getAsInt()) : new JsonObject();
        if (t == null) return ok("Task not found", null);
        if (Store.text(d, "title").isEmpty()) return ok("Title required", null);
        for (String f : new String[]{"title", "description", "cs_task_id", "deliverable_id"}) t.add(f, d.get(f));
        for (String f : new String[]{"assignment_date", "due_date"}) {
            t.add(f, Store.text(d, f).isEmpty() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(Store.text(d, f) + " 00:00:00"));
        }
        t.addProperty("type_id", Store.text(d, "link_type").isEmpty() ? 1 : d.get("link_type").getAsInt());
        JsonArray tags = new JsonArray();
        if (d.has("tags")) d.getAsJsonArray("tags").forEach(tag -> tags.add(tag.getAsInt()));
        t.add("tags", tags);
        if (d.has("activity_users") || !edit) {
            JsonArray users = new JsonArray();
            if (d.has("activity_users")) {
                for (JsonElement id : d.getAsJsonArray("activity_users")) {
                    JsonObject a = new JsonObject();
                    a.addProperty("user_id", id.getAsInt());
                    a.addProperty("status_id", 1);
                    a.add("completed_at", JsonNull.INSTANCE);
                    users.add(a);
                }
            }
            t.add("users", users);
        }
        if (!edit) {
            t.add("parent_id", Store.text(d, "parent_id").isEmpty() ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(d.get("parent_id").getAsInt()));
            t.addProperty("user_id", Integer.parseInt(me));
            t.addProperty("created_at", LocalDateTime.now().format(TIME));
            s.insert("ats_activities", t);
        }
        JsonObject reply = ok(edit ? "Task updated successfully" : "Saved successfully", new JsonObject());
        reply.add("id", t.get("id"));
        return reply;
    }

    static Object addFile(Store s, Req req) {
        String file = req.files.containsKey("activity_attachments") ? req.files.get("activity_attachments") : req.files.get("comment_attachment");
        if (s.byId("ats_activities", req.p("activity_id")) == null) return ok("Task not found", null);
        if (file == null || req.p("title").trim().isEmpty()) return ok("Title and file required", null);
        JsonObject a = new JsonObject();
        a.addProperty("activity_id", Integer.parseInt(req.p("activity_id")));
        a.addProperty("title", req.p("title"));
        a.addProperty("file_type", file.substring(file.lastIndexOf('.') + 1));
        a.addProperty("file", file);
        s.insert("ats_attachments", a);
        return ok("Attachment uploaded successfully", new JsonObject());
    }

    // --- activities

    static JsonObject activityRow(Store s, JsonObject a) {
        JsonObject r = copy(a, "id", "parent_id", "title", "description", "user_id", "due_date");
        r.add("tags", tags(s, a));
        return r;
    }

    /** The user's activities: those they created and those holding a task assigned to them. */
    static JsonArray activities(Store s, String me) {
        JsonArray list = new JsonArray();
        s.table("ats_activities").stream().filter(a -> Store.text(a, "parent_id").isEmpty())
                .filter(a -> Store.text(a, "user_id").equals(me) || tasks(s).stream().anyMatch(t ->
                        Store.text(t, "parent_id").equals(Store.text(a, "id")) && assignee(t, me) != null))
                .forEach(a -> list.add(activityRow(s, a)));
        return list;
    }

    static JsonArray activity(Store s, String id) {
        JsonArray reply = new JsonArray();
        JsonObject a = s.byId("ats_activities", id);
        if (a == null || !Store.text(a, "parent_id").isEmpty()) return reply;
        JsonObject r = activityRow(s, a);
        r.add("attachments", attachments(s, id));
        JsonArray tasks = new JsonArray();
        for (JsonObject t : s.where("ats_activities", "parent_id", id)) {
            JsonObject task = copy(t, "id", "parent_id", "title", "description", "user_id", "due_date");
            task.add("activity_users", taskUsers(s, t));
            tasks.add(task);
        }
        r.add("tasks", tasks);
        reply.add(r);
        return reply;
    }

    /** The user's pending tasks in four sections: overdue, due today, due in the next three days, assigned in the last three. */
    static JsonObject notifications(Store s, String me) {
        JsonObject reply = new JsonObject();
        String[][] sections = {{"overdue_tasks", "Overdue tasks"}, {"today_expiring", "Expiring today"},
                {"expiring_tasks", "Expiring tasks"}, {"new_tasks", "New tasks"}};
        for (String[] section : sections) reply.add(section[0], new JsonArray());
        LocalDate today = LocalDate.now();
        for (JsonObject t : tasks(s)) {
            JsonObject a = assignee(t, me);
            if (a == null || !pending(a)) continue;
            LocalDate due = due(t).toLocalDate();
            int at = overdue(t, a) ? 0 : due.equals(today) ? 1 : !due.isAfter(today.plusDays(3)) ? 2
                    : Store.text(t, "assignment_date").compareTo(today.minusDays(3).toString()) >= 0 ? 3 : -1;
            if (at < 0) continue;
            JsonObject n = copy(t, "id", "parent_id", "title", "description", "user_id", "due_date", "created_at");
            n.add("assigned_to", a.get("user_id"));
            n.add("status_id", a.get("status_id"));
            n.add("completed_at", a.get("completed_at"));
            n.add("assigned_date", t.get("assignment_date"));
            n.addProperty("type", sections[at][1]);
            reply.getAsJsonArray(sections[at][0]).add(n);
        }
        return reply;
    }

    // --- oversight

    static JsonObject counts(List<JsonObject[]> list) {
        JsonObject c = new JsonObject();
        long overdue = list.stream().filter(ta -> overdue(ta[0], ta[1])).count();
        long completed = list.stream().filter(ta -> !pending(ta[1])).count();
        c.addProperty("total", list.size());
        c.addProperty("completed", completed);
        c.addProperty("in_progress", list.size() - completed - overdue);
        c.addProperty("overdue", overdue);
        return c;
    }

    static List<JsonObject[]> inDepartments(Store s, Predicate<JsonObject> departments) {
        return assignments(s).stream().filter(ta -> {
            JsonObject d = s.byId("ats_departments", department(s, ta[1]));
            return d != null && departments.test(d);
        }).collect(Collectors.toList());
    }

    static JsonArray byType(Store s) {
        JsonArray list = new JsonArray();
        for (JsonObject type : s.table("ats_department_types")) {
            JsonObject r = new JsonObject();
            r.add("department_type_id", type.get("id"));
            r.add("department_type_title", type.get("title"));
            r.add("counts", counts(inDepartments(s, d -> Store.text(d, "type_id").equals(Store.text(type, "id")))));
            list.add(r);
        }
        return list;
    }

    static JsonArray byDepartment(Store s, String typeId) {
        JsonArray list = new JsonArray();
        for (JsonObject dept : s.where("ats_departments", "type_id", typeId)) {
            JsonObject r = new JsonObject();
            r.add("department_id", dept.get("id"));
            r.add("department_title", dept.get("title"));
            r.add("counts", counts(inDepartments(s, d -> d == dept)));
            list.add(r);
        }
        return list;
    }

    /** One entry per department of the type and/or department sent: its counts and its officers' tasks. */
    static JsonArray departmentTasks(Store s, Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject dept : s.table("ats_departments")) {
            if (!req.p("department_type_id").isEmpty() && !req.p("department_type_id").equals(Store.text(dept, "type_id"))
                    || !req.p("department_id").isEmpty() && !req.p("department_id").equals(Store.text(dept, "id"))) continue;
            List<JsonObject[]> tasks = inDepartments(s, d -> d == dept);
            JsonArray rows = new JsonArray();
            for (JsonObject[] ta : tasks) {
                JsonObject r = row(ta[0], ta[1]);
                r.add("created_by_user_id", ta[0].get("user_id"));
                rows.add(r);
            }
            JsonObject entry = new JsonObject();
            entry.add("department_id", dept.get("id"));
            entry.add("task_counts", counts(tasks));
            entry.add("tasks_list", rows);
            list.add(entry);
        }
        return list;
    }

    /** Per officer given tasks by the user: completed before the due day, on it, or after it; pending; overdue. */
    static JsonArray overview(Store s, String me) {
        JsonArray list = new JsonArray();
        List<JsonObject[]> given = assignments(s).stream().filter(ta -> Store.text(ta[0], "user_id").equals(me)).collect(Collectors.toList());
        for (String officer : given.stream().map(ta -> Store.text(ta[1], "user_id")).distinct().collect(Collectors.toList())) {
            List<JsonObject[]> mine = given.stream().filter(ta -> Store.text(ta[1], "user_id").equals(officer)).collect(Collectors.toList());
            int[] done = new int[3];
            for (JsonObject[] ta : mine) {
                if (pending(ta[1])) continue;
                LocalDate on = LocalDateTime.parse(Store.text(ta[1], "completed_at"), TIME).toLocalDate();
                done[Integer.signum(on.compareTo(due(ta[0]).toLocalDate())) + 1]++;
            }
            JsonObject c = counts(mine), r = new JsonObject();
            r.addProperty("user_id", Integer.parseInt(officer));
            r.addProperty("user_title", officerTitle(s, officer));
            r.add("total", c.get("total"));
            r.addProperty("highly_efficient", done[0]);
            r.addProperty("efficient", done[1]);
            r.addProperty("InEfficient", done[2]);
            r.add("in_progress", c.get("in_progress"));
            r.add("overdue", c.get("overdue"));
            list.add(r);
        }
        return list;
    }
}
