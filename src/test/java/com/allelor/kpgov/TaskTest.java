/*
 * Robolectric tests of the task screens: my task list and its paging, sub-tasks, the add and edit
 * forms with their multi-check pickers, and the task detail with comments, completion, expiry and
 * attachments. The static helpers at the top are shared with TaskOversightTest. intent builds
 * explicit intents from key/value pairs, shown, shows and clickRow find views by their visible
 * text, task inserts a task into backEnd.store, and pickFile and clearUploadReceivers drive the
 * file picker and the upload service through private fields. Tests put data in the store before
 * opening a screen, open each next screen from the intent the previous one started, and wait on
 * visible text or layouts before asserting.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.allelor.custom_views.BadgeDrawable;
import com.allelor.others.UserDetails;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.BackEnd;

public class TaskTest extends AppTest {

    /** A screen tall enough to show the task dashboard and the rows under it. */
    static final String TALL = "w360dp-h2000dp";

    // --- helpers, also used by TaskOversightTest

    static Intent intent(Class<?> screen, Object... extras) {
        // Extras come in key/value pairs. Boolean and Integer values keep their type, and anything
        // else is cast to String, so a Long throws ClassCastException. An odd number of arguments
        // throws at the last key. Example: intent(X, "user_id", "501") adds one string extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        Bundle bundle = new Bundle();
        // The step of 2 keeps i on the keys; the value is at i + 1.
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof Boolean) bundle.putBoolean((String) extras[i], (Boolean) value);
            else if (value instanceof Integer) bundle.putInt((String) extras[i], (Integer) value);
            else bundle.putString((String) extras[i], (String) value);
        }
        return intent.putExtras(bundle);
    }

    static void texts(View view, List<TextView> into) {
        // Buttons and EditTexts are TextViews too, so they are collected as well. A TextView is
        // not a ViewGroup, so a view takes only one of these branches.
        if (view instanceof TextView) into.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    /** The shown text view with this text, or null. */
    static TextView shown(Activity activity, String text) {
        List<TextView> all = new ArrayList<>();
        // Only the activity's own window is searched, so a dialog in its own window is not.
        texts(activity.getWindow().getDecorView(), all);
        for (TextView view : all) {
            // isShown needs the view and every ancestor to be visible. Matching is exact and
            // returns the first hit in depth-first order.
            if (view.isShown() && view.getText().toString().equals(text)) return view;
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return shown(activity, text) != null;
    }

    /** Clicks the row holding the shown text: its nearest clickable parent. */
    static void clickRow(Activity activity, String text) {
        // Throws NullPointerException if no shown view has this text.
        View view = shown(activity, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    static String due(int secondsFromNow) {
        // Local time now plus the offset, formatted as "yyyy-MM-dd HH:mm:ss". due(0) is the
        // current second and due(6) six seconds later.
        return LocalDateTime.now().plusSeconds(secondsFromNow).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A task given by creator to assignee, stored as the back end keeps them. */
    static JsonObject task(BackEnd backEnd, int creator, int assignee, String title, String due) {
        // The template is lenient JSON with unquoted keys and single quotes. It gives one assignee
        // with status_id 1, tag 2, and null cs_task and deliverable, so a task made here has no
        // deliverable.
        JsonObject t = JsonParser.parseString("{parent_id: 1, type_id: 2, cs_task_id: null, deliverable_id: null, description: '',"
                + " tags: [2], assignment_date: '2025-01-01 00:00:00', created_at: '2025-01-01 10:00:00',"
                + " users: [{user_id: " + assignee + ", status_id: 1, completed_at: null}]}").getAsJsonObject();
        t.addProperty("title", title);
        t.addProperty("user_id", creator);
        t.addProperty("due_date", due);
        // The inserted record comes back, and callers read the "id" it was given.
        return backEnd.store.insert("ats_activities", t);
    }

    static Object pref(String key) {
        // Returns the raw stored value, or null when the key is absent; its type depends on how it
        // was written.
        return RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE)
                .getAll().get(key);
    }

    /** Picks a file in the comment or attachment file picker the screen just showed. */
    static void pickFile(String name) throws Exception {
        // The picker returns a path, so a real file is written first, in the public Downloads
        // directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        file.getParentFile().mkdirs();
        // The content starts with a PDF header.
        Files.write(file.toPath(), "%PDF-1.4 report".getBytes());
        // The picker must be the latest dialog shown. Its private callbacks field is called the
        // way the picker's own selection would call it.
        Field callbacks = ShadowDialog.getLatestDialog().getClass().getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(ShadowDialog.getLatestDialog())).onSelectedFilePaths(new String[]{file.getPath()});
    }

    /** Only the screen opened next receives upload events, as on a device where the others are paused. */
    static void clearUploadReceivers() throws Exception {
        // The upload service keeps its receivers in a static list. Clearing it leaves only
        // receivers registered afterwards to get upload events.
        Field receivers = com.alexbbb.uploadservice.UploadService.class.getDeclaredField("receivers");
        receivers.setAccessible(true);
        ((List<?>) receivers.get(null)).clear();
    }

    static Intent detailIntent(String taskId) {
        // This is the assignee's view: complete button shown, users hidden, and user_id "501".
        return intent(TaskDetailActivity.class, "task_id", taskId, "show_complete", true, "show_users", false, "user_id", "501");
    }

    /** A task I gave, opened from my sub-tasks: no complete button, an add-attachment button instead. */
    static Intent subTaskDetailIntent(String taskId) {
        return intent(TaskDetailActivity.class, "task_id", taskId, "show_complete", false, "show_users", true);
    }

    /** The attachment screen, opened with the add-attachment button of that task's detail, which it then covers. */
    static ActivityController<TaskAttachmentActivity> attachmentScreen(String taskId) throws Exception {
        // The receivers are cleared after the detail is opened and before the attachment screen is
        // built, so only the attachment screen hears the upload.
        TaskDetailActivity detail = open(TaskDetailActivity.class, subTaskDetailIntent(taskId));
        detail.findViewById(R.id.btn_add_task_attachment).performClick();
        Intent started = nextStarted(detail);
        clearUploadReceivers();
        // The controller is returned so a test can pause the screen mid-upload.
        return Robolectric.buildActivity(TaskAttachmentActivity.class, started).setup();
    }

    // --- TaskListActivity

    @Test
    @Config(qualifiers = TALL)
    public void myTasksShowTheCountersAndTheTasksAssignedToMe() throws Exception {
        signIn("amina", "secret1");
        TaskListActivity list = open(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501"));
        // The total of 3 counts only tasks assigned to this user.
        waitUntil(() -> shows(list, "Submit encroachment report") && text(list, R.id.txt_total_task_1).equals("3"));
        assertTrue(shows(list, "Clear pending revenue cases") && shows(list, "Hold polio review meeting"));
        // The vaccination task is one this user gave, not one given to this user, so it stays out
        // of this list.
        assertFalse(shows(list, "Vaccination teams in Peshawar"));
        assertEquals("1", text(list, R.id.txt_task_overdue));
        // the role check now shows the new sub-task button to the roles it names
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab_menu_subtasking).getVisibility());

        clickRow(list, "Submit encroachment report");
        Intent detail = nextStarted(list);
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("task_id"));
        // Tasks opened from my list get the complete button.
        assertTrue(detail.getBooleanExtra("show_complete", false));
    }

    @Test
    @Config(qualifiers = TALL)
    public void myTasksLoadTheNextPage() throws Exception {
        // Ten extra tasks fill the first page. The day is i % 9 + 1, always one digit: i = 8 gives
        // 9, i = 9 gives 1, and i = 10 gives 2.
        for (int i = 1; i <= 10; i++) task(backEnd, 502, 501, "Weekly return " + i, "2030-01-0" + (i % 9 + 1) + " 00:00:00");
        signIn("amina", "secret1");
        TaskListActivity list = open(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501"));
        // The tenth extra task shows on the first page, and the earlier task is reached only
        // through a next-page load.
        waitUntil(() -> shows(list, "Weekly return 10"));
        RecyclerView recycler = list.findViewById(R.id.task_recycler_view);
        // The scroll is repeated on each check because every load adds items and moves the end of
        // the list.
        waitUntil(() -> {
            recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            return shows(list, "Submit encroachment report");
        });
    }

    @Test
    @Config(qualifiers = TALL)
    public void myTasksLoadTheNextPageAfterARefreshOfASinglePage() throws Exception {
        signIn("amina", "secret1");
        TaskListActivity list = open(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501"));
        waitUntil(() -> shows(list, "Submit encroachment report"));
        // The extra tasks are added after the first load, so only the refresh can bring them in.
        for (int i = 1; i <= 10; i++) task(backEnd, 502, 501, "Weekly return " + i, "2030-01-0" + (i % 9 + 1) + " 00:00:00");
        // The paging below must still work after a refresh that first returned a single page.
        pull(list, R.id.swipe_home_all_tasks);
        waitUntil(() -> shows(list, "Weekly return 10"));
        RecyclerView recycler = list.findViewById(R.id.task_recycler_view);
        waitUntil(() -> {
            recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            return shows(list, "Submit encroachment report");
        });
    }

    @Test
    @Config(qualifiers = TALL)
    public void myTasksReloadOnReturnWhenAsked() throws Exception {
        signIn("amina", "secret1");
        ActivityController<TaskListActivity> controller =
                Robolectric.buildActivity(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501")).setup();
        TaskListActivity list = controller.get();
        waitUntil(() -> shows(list, "Submit encroachment report"));
        task(backEnd, 502, 501, "Prepare the budget note", "2030-02-01 00:00:00");
        // The flag is set while the screen is stopped, as on a return from another screen.
        controller.pause().stop();
        RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean("refresh_ats_db", true).commit();
        controller.restart().resume();
        waitUntil(() -> shows(list, "Prepare the budget note"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void myTasksMenuOpensSubTasksAndNotificationsWithTheBadge() throws Exception {
        signIn("amina", "secret1");
        // The notification counter is stored as a string.
        RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(UserDetails.NOTIFICATION_COUNTER_ATS, "2").commit();
        TaskListActivity list = open(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501"));
        waitUntil(() -> shows(list, "Submit encroachment report"));
        // Passing a RoboMenu through onCreateOptionsMenu and onPrepareOptionsMenu gives a menu
        // whose items and icons can be inspected.
        Menu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onPrepareOptionsMenu(menu);
        MenuItem notifications = menu.findItem(R.id.action_notification);
        assertTrue(notifications.isVisible());
        // The notification icon must be a LayerDrawable with a BadgeDrawable in its ic_badge
        // layer.
        assertTrue(((LayerDrawable) notifications.getIcon()).findDrawableByLayerId(R.id.ic_badge) instanceof BadgeDrawable);
        shadowOf(list).clickMenuItem(R.id.action_notification);
        assertEquals(NotificationATSActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        shadowOf(list).clickMenuItem(R.id.action_subtask);
        assertEquals(SubTaskActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        list.findViewById(R.id.fab_btn_new_subtask).performClick();
        assertEquals(AddSubTaskActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    // --- SubTaskActivity

    @Test
    @Config(qualifiers = TALL)
    public void subTasksShowTheCountsAndOpenATask() throws Exception {
        signIn("amina", "secret1");
        TaskListActivity list = open(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501"));
        waitUntil(() -> shows(list, "Submit encroachment report"));
        shadowOf(list).clickMenuItem(R.id.action_subtask);
        SubTaskActivity sub = open(SubTaskActivity.class, nextStarted(list));
        waitUntil(() -> shows(sub, "Vaccination teams in Peshawar"));
        assertFalse(shows(sub, "Submit encroachment report"));
        // The first child of the sub-task list is the header with the counts.
        View header = ((RecyclerView) sub.findViewById(R.id.subtask_recycler_view)).getChildAt(0);
        // Both counts are waited on, since the header can be bound before the counts arrive.
        waitUntil(() -> ((TextView) header.findViewById(R.id.txt_total_subtasks)).getText().toString().equals("1")
                && ((TextView) header.findViewById(R.id.txt_subtask_pending)).getText().toString().equals("1"));
        clickRow(sub, "Vaccination teams in Peshawar");
        // task_id travels as a string.
        assertEquals("6", nextStarted(sub).getStringExtra("task_id"));
    }

    @Test
    public void subTasksRetryAFailedNextPage() throws Exception {
        // Ten tasks given by user 501 fill the first page of sub-tasks.
        for (int i = 1; i <= 10; i++) task(backEnd, 501, 505, "Field visit " + i, "2030-03-01 00:00:00");
        signIn("amina", "secret1");
        SubTaskActivity sub = open(SubTaskActivity.class, intent(SubTaskActivity.class, "user_id", "501"));
        waitUntil(() -> shows(sub, "Field visit 10"));
        // Expiring every token makes the next-page request fail.
        backEnd.store.table("tokens").forEach(t -> t.addProperty("expired", true));
        RecyclerView recycler = sub.findViewById(R.id.subtask_recycler_view);
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        // The error footer exists only once the footer row is bound, hence the null check.
        waitUntil(() -> sub.findViewById(R.id.loadmore_errorlayout) != null && sub.findViewById(R.id.loadmore_errorlayout).isShown());
        // The tokens are valid again before retry, so the retried page succeeds.
        backEnd.store.table("tokens").forEach(t -> t.remove("expired"));
        sub.findViewById(R.id.loadmore_retry).performClick();
        waitUntil(() -> {
            recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            return shows(sub, "Vaccination teams in Peshawar");
        });
    }

    @Test
    public void subTasksListATaskWhoseDueDateHasNoTime() throws Exception {
        // The due date has no time part and must still be parsed and shown.
        task(backEnd, 501, 505, "Check the ledgers", "2030-03-01");
        signIn("amina", "secret1");
        SubTaskActivity sub = open(SubTaskActivity.class, intent(SubTaskActivity.class, "user_id", "501"));
        waitUntil(() -> shows(sub, "Check the ledgers"));
        assertTrue(shows(sub, "March 01, 2030"));
    }

    // --- AddSubTaskActivity, MultiCheckListActivity

    /** Opens the picker the form started, checks the rows with these titles and returns its result to the form. */
    static void pick(Activity form, String... titles) throws Exception {
        // The form must have just started the picker; its intent is read here.
        Intent started = nextStarted(form);
        MultiCheckListActivity picker = open(MultiCheckListActivity.class, started);
        // The first title is used to wait until the picker's rows are loaded.
        waitUntil(() -> shows(picker, titles[0]));
        for (String title : titles) clickRow(picker, title);
        picker.findViewById(R.id.btn_menu_action_actionBar).performClick();
        // The picker's result code and intent are handed to the form against the same intent, as
        // onActivityResult would receive them.
        shadowOf(form).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void addSubTaskStoresTheTaskAndListsIt() throws Exception {
        signIn("amina", "secret1");
        AddSubTaskActivity add = open(AddSubTaskActivity.class, intent(AddSubTaskActivity.class));
        waitUntil(() -> add.findViewById(R.id.layout_add_subtask).isShown());
        // For this user the form shows the CS direction option.
        assertTrue(add.findViewById(R.id.rbtn_cs_direction).isShown());
        ((EditText) add.findViewById(R.id.txt_task_title)).setText("Survey the bazaar encroachments");
        ((EditText) add.findViewById(R.id.txt_task_detail)).setText("Count the stalls on Saddar road");
        add.findViewById(R.id.btn_add_tags).performClick();
        // Revenue and Law and Order are stored as tag ids [2,3].
        pick(add, "Revenue", "Law and Order");
        add.findViewById(R.id.btn_add_users).performClick();
        // the users picker reads the user_title its starter's data holds
        pick(add, "Assistant Commissioner City Peshawar");
        assertTrue(shows(add, "Assistant Commissioner City Peshawar") && shows(add, "Revenue"));
        // Selects the deliverable at index 0 directly, without going through the dialog.
        add.onItemClickDialog("Progress report", 0, "deliverables");
        // Months are zero-based, so these are 5 January and 10 February 2030. The second date is
        // the one stored as due_date.
        add.new datePickerListener().onDateSet(null, 2030, 0, 5);
        add.new datePickerListener2().onDateSet(null, 2030, 1, 10);
        // The count before the click is also the index the new record will take.
        int before = backEnd.store.table("ats_activities").size();
        add.findViewById(R.id.btn_add_task).performClick();

        Intent subTasks = nextStarted(add);
        // 2 sub-tasks: the one this user already gave plus the new one.
        assertEquals(2, subTasks.getIntExtra("total_subtasks", 0));
        JsonObject stored = backEnd.store.table("ats_activities").get(before);
        assertEquals("Survey the bazaar encroachments", stored.get("title").getAsString());
        assertEquals("[2,3]", stored.get("tags").toString());
        // The picked assignee is stored as user 505.
        assertEquals(505, stored.getAsJsonArray("users").get(0).getAsJsonObject().get("user_id").getAsInt());
        assertEquals("2030-02-10 00:00:00", stored.get("due_date").getAsString());
        SubTaskActivity sub = open(SubTaskActivity.class, subTasks);
        waitUntil(() -> shows(sub, "Survey the bazaar encroachments"));
    }

    @Test
    @Config(qualifiers = TALL)
    public void addSubTaskClosesItsDialogWhenTheTaskIsStoredButTheSubTasksFailToLoad() throws Exception {
        signIn("amina", "secret1");
        TaskListActivity list = open(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501"));
        waitUntil(() -> shows(list, "Submit encroachment report"));
        list.findViewById(R.id.fab_btn_new_subtask).performClick();
        AddSubTaskActivity add = open(AddSubTaskActivity.class, nextStarted(list));
        waitUntil(() -> add.findViewById(R.id.layout_add_subtask).isShown());
        ((EditText) add.findViewById(R.id.txt_task_title)).setText("Survey the bazaar encroachments");
        ((EditText) add.findViewById(R.id.txt_task_detail)).setText("Count the stalls on Saddar road");
        add.findViewById(R.id.btn_add_tags).performClick();
        pick(add, "Revenue");
        add.findViewById(R.id.btn_add_users).performClick();
        pick(add, "Assistant Commissioner City Peshawar");
        add.onItemClickDialog("Progress report", 0, "deliverables");
        add.new datePickerListener().onDateSet(null, 2030, 0, 5);
        add.new datePickerListener2().onDateSet(null, 2030, 1, 10);
        // The dashboard route fails with 500 after the task is saved, so only the later load goes
        // wrong.
        backEnd.on("/api/employees/portal/v1/dashboard", req -> BackEnd.Reply.json(500, Map.of("error", true)));
        add.findViewById(R.id.btn_add_task).performClick();
        // The task must be stored and the progress dialog closed.
        waitUntil(() -> !backEnd.store.where("ats_activities", "title", "Survey the bazaar encroachments").isEmpty()
                && add.getSupportFragmentManager().findFragmentByTag("add_task_dialog") == null);
        // The form stays open when the sub-tasks cannot be loaded.
        assertFalse(add.isFinishing());
    }

    @Test
    public void addSubTaskRefusesAnEmptyTitle() throws Exception {
        signIn("amina", "secret1");
        AddSubTaskActivity add = open(AddSubTaskActivity.class, intent(AddSubTaskActivity.class));
        waitUntil(() -> add.findViewById(R.id.layout_add_subtask).isShown());
        int before = backEnd.store.table("ats_activities").size();
        add.findViewById(R.id.btn_add_task).performClick();
        assertEquals("Task title required", ((TextInputLayout) add.findViewById(R.id.inputLayout_task_title)).getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());
        // An empty title stops the request, so the store is unchanged.
        assertEquals(before, backEnd.store.table("ats_activities").size());
    }

    @Test
    public void multiCheckListSearchesAndReturnsTheChecked() throws Exception {
        // No sign-in is needed: the choices come as a JSON string in the intent, with "tag" naming
        // their kind.
        MultiCheckListActivity picker = open(MultiCheckListActivity.class, intent(MultiCheckListActivity.class,
                "list", "[{\"tag_id\": \"1\", \"tag_title\": \"Health\"}, {\"tag_id\": \"2\", \"tag_title\": \"Revenue\"}]",
                "tag", "tags", "is_prev", false));
        waitUntil(() -> shows(picker, "Health") && shows(picker, "Revenue"));
        ((EditText) picker.findViewById(R.id.txt_search_item)).setText("rev");
        waitUntil(() -> shows(picker, "Revenue") && !shows(picker, "Health"));
        clickRow(picker, "Revenue");
        picker.findViewById(R.id.btn_menu_action_actionBar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The checked ids come back as a string list.
        assertEquals("[2]", shadowOf(picker).getResultIntent().getStringArrayListExtra("result").toString());
    }

    // --- TaskDetailActivity, TaskAttachmentActivity, AttachmentActivity, EditSubTaskActivity

    @Test
    public void taskDetailShowsTheTask() throws Exception {
        signIn("amina", "secret1");
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent("3"));
        waitUntil(() -> shows(detail, "Submit encroachment report"));
        // The reference number contains the task id in the form "T3S".
        assertTrue(text(detail, R.id.txt_task_ref_no).contains("T3S"));
        assertEquals("Commissioner Mardan Division", text(detail, R.id.txt_task_created_by));
        // The due date is shown as full month name, day and year.
        assertEquals("March 31, 2030", text(detail, R.id.txt_task_due_date));
        assertTrue(shows(detail, "Revenue") && shows(detail, "Law and Order"));
        assertEquals("1 Attachment", text(detail, R.id.txt_attachments_counts));
        assertTrue(shows(detail, "Please share the progress by Friday"));
        assertTrue(detail.findViewById(R.id.btn_complete).isShown() && detail.findViewById(R.id.layout_write_comment).isShown());
        // A task due in the future shows the expires-in countdown, after the data has loaded.
        waitUntil(() -> detail.findViewById(R.id.layout_task_expires_in).isShown());

        clickRow(detail, "Revenue");
        // Tapping a tag shows its name in a toast.
        assertEquals("Revenue", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btn_show_attachments).performClick();
        Intent viewer = nextStarted(detail);
        assertEquals("[encroachment_guidelines.pdf]", viewer.getStringArrayListExtra("paths").toString());
        AttachmentActivity attachments = open(AttachmentActivity.class, viewer);
        // The viewer's toolbar shows the attachment's title, not its file name.
        assertEquals("Encroachment guidelines", ((androidx.appcompat.widget.Toolbar) attachments.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void expiredTaskShowsTheExpiredNote() throws Exception {
        signIn("amina", "secret1");
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent("5"));
        waitUntil(() -> detail.findViewById(R.id.layout_task_expired).isShown());
        // Expiry is shown with the time in 12-hour form.
        assertEquals("Task expired on June 30, 2024 11:59 PM", text(detail, R.id.txt_task_expired_on));
    }

    @Test
    public void countdownEndsInTheExpiredNoteAtTheDueTime() throws Exception {
        signIn("amina", "secret1");
        // Due six seconds from now, so the countdown runs out while the test waits.
        String id = task(backEnd, 502, 501, "Reply to the assembly question", due(6)).get("id").getAsString();
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent(id));
        waitUntil(() -> detail.findViewById(R.id.layout_task_expires_in).isShown());
        waitUntil(() -> detail.findViewById(R.id.layout_task_expired).isShown());
        // Once expired, the countdown must be hidden.
        assertFalse(detail.findViewById(R.id.layout_task_expires_in).isShown());
    }

    @Test
    public void completeTaskMarksItDone() throws Exception {
        signIn("amina", "secret1");
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent("3"));
        waitUntil(() -> shows(detail, "Submit encroachment report"));
        detail.findViewById(R.id.btn_complete).performClick();
        // Runs pending transactions so the confirm fragment is attached before the lookup.
        detail.getSupportFragmentManager().executePendingTransactions();
        MaterialDialog confirm = (MaterialDialog) ((androidx.fragment.app.DialogFragment)
                detail.getSupportFragmentManager().findFragmentByTag("task_complete")).getDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> detail.findViewById(R.id.layout_completed_on).isShown());
        JsonObject assignment = backEnd.store.byId("ats_activities", 3).getAsJsonArray("users").get(0).getAsJsonObject();
        // Completion sets the assignee's status_id to 2 in the store.
        assertEquals(2, assignment.get("status_id").getAsInt());
        // A new detail screen must show the task as completed, which it can only learn from the
        // back end.
        TaskDetailActivity again = open(TaskDetailActivity.class, detailIntent("3"));
        waitUntil(() -> again.findViewById(R.id.layout_completed_on).isShown());
    }

    @Test
    public void commentsWithTextAndWithAFileShowUnderTheTask() throws Exception {
        // The file picker needs permission to read external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("amina", "secret1");
        // Clears the receivers so only this detail receives the upload events.
        clearUploadReceivers();
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent("3"));
        waitUntil(() -> shows(detail, "Submit encroachment report"));
        ((EditText) detail.findViewById(R.id.txt_comment)).setText("Survey done in two tehsils");
        detail.findViewById(R.id.btn_action_send).performClick();
        waitUntil(() -> shows(detail, "Survey done in two tehsils"));

        detail.findViewById(R.id.btn_action_attach).performClick();
        // The attach button must have opened the picker before the file is picked.
        pickFile("progress_report.pdf");
        detail.findViewById(R.id.btn_action_send).performClick();
        waitUntil(() -> shows(detail, "progress_report.pdf") && !detail.findViewById(R.id.layout_progress).isShown());
        // Index 2 is the third stored comment, the one sent with the file.
        assertEquals("progress_report.pdf", backEnd.store.table("ats_comments").get(2).getAsJsonArray("attachments")
                .get(0).getAsJsonObject().get("file").getAsString());

        // a text comment after one with a file goes as a plain comment again
        ((EditText) detail.findViewById(R.id.txt_comment)).setText("Report attached above");
        detail.findViewById(R.id.btn_action_send).performClick();
        detail.getSupportFragmentManager().executePendingTransactions();
        // The "comment" fragment, not "attachments", shows that the plain text send path ran.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("comment"));
        waitUntil(() -> shows(detail, "Report attached above"));
    }

    @Test
    public void commentWithAFileOnATaskRemovedMeanwhileIsNotReportedAsAdded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("amina", "secret1");
        clearUploadReceivers();
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent("3"));
        waitUntil(() -> shows(detail, "Submit encroachment report"));
        // Task 3 is removed after the detail has loaded, so the upload targets a missing task.
        backEnd.store.table("ats_activities").remove(backEnd.store.byId("ats_activities", 3));
        detail.findViewById(R.id.btn_action_attach).performClick();
        pickFile("progress_report.pdf");
        detail.findViewById(R.id.btn_action_send).performClick();
        detail.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("attachments"));
        // The upload dialog is shown and then closed even though the upload fails.
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("attachments") == null);
        // A failed upload must not report success.
        assertFalse(ShadowToast.showedToast("Comment added successfully!"));
    }

    @Test
    public void attachmentIsUploadedToTheTaskAndListed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("amina", "secret1");
        clearUploadReceivers();
        TaskAttachmentActivity attach = open(TaskAttachmentActivity.class, intent(TaskAttachmentActivity.class, "activity_id", "3"));
        attach.findViewById(R.id.btn_submit_attachment).performClick();
        // Submitting without a title shows the error before any file is picked.
        assertEquals("Title required", ((TextInputLayout) attach.findViewById(R.id.inputLayout_attachment_title)).getError().toString());

        ((EditText) attach.findViewById(R.id.txt_attachment_title)).setText("Site photos list");
        attach.findViewById(R.id.btn_attachment).performClick();
        pickFile("site_photos.pdf");
        // The picked file's name appears on the form.
        assertTrue(shows(attach, "site_photos.pdf"));
        attach.findViewById(R.id.btn_submit_attachment).performClick();
        waitUntil(attach::isFinishing);
        // On success the screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
        // The second attachment stored for task 3 is the new one, so the detail then counts 2.
        assertEquals("Site photos list", backEnd.store.where("ats_attachments", "activity_id", 3).get(1).get("title").getAsString());
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent("3"));
        waitUntil(() -> shows(detail, "2 Attachments"));
    }

    @Test
    public void attachmentWithABlankTitleIsNotUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("amina", "secret1");
        TaskAttachmentActivity attach = attachmentScreen("6").get();
        ((EditText) attach.findViewById(R.id.txt_attachment_title)).setText("   ");
        attach.findViewById(R.id.btn_attachment).performClick();
        pickFile("site_photos.pdf");
        attach.findViewById(R.id.btn_submit_attachment).performClick();
        attach.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Title required", ((TextInputLayout) attach.findViewById(R.id.inputLayout_attachment_title)).getError().toString());
        // A blank title means no upload dialog is opened.
        assertNull(attach.getSupportFragmentManager().findFragmentByTag("attachments"));
    }

    @Test
    public void attachmentUploadFinishingWhileTheScreenIsPausedClosesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        signIn("amina", "secret1");
        ActivityController<TaskAttachmentActivity> controller = attachmentScreen("6");
        TaskAttachmentActivity attach = controller.get();
        ((EditText) attach.findViewById(R.id.txt_attachment_title)).setText("Vaccination team list");
        attach.findViewById(R.id.btn_attachment).performClick();
        pickFile("team_list.pdf");
        attach.findViewById(R.id.btn_submit_attachment).performClick();
        // The screen is paused right after submit, and the finished upload must still close it.
        controller.pause();
        waitUntil(attach::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(attach).getResultCode());
    }

    @Test
    public void editedTaskShowsInItsDetailOnReturnFromTheEdit() throws Exception {
        signIn("amina", "secret1");
        TaskDetailActivity detail = open(TaskDetailActivity.class, subTaskDetailIntent("6"));
        waitUntil(() -> shows(detail, "Vaccination teams in Peshawar"));
        detail.findViewById(R.id.btn_edit).performClick();
        Intent toEdit = nextStarted(detail);
        EditSubTaskActivity edit = open(EditSubTaskActivity.class, toEdit);
        waitUntil(() -> edit.findViewById(R.id.layout_add_subtask).isShown());
        ((EditText) edit.findViewById(R.id.txt_task_title)).setText("Vaccination teams in every union council");
        edit.findViewById(R.id.btn_add_task).performClick();
        waitUntil(edit::isFinishing);
        // Hands the edit's result to the detail as onActivityResult would, which makes the detail
        // reload.
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> shows(detail, "Vaccination teams in every union council"));
    }

    /** The edit form, opened with the edit button of the task's detail once the detail shows the title. */
    static EditSubTaskActivity editForm(String taskId, String title) throws Exception {
        // The detail's title must show before the edit button is tapped, so the form gets a loaded
        // task.
        TaskDetailActivity detail = open(TaskDetailActivity.class, detailIntent(taskId));
        waitUntil(() -> shows(detail, title));
        detail.findViewById(R.id.btn_edit).performClick();
        return open(EditSubTaskActivity.class, nextStarted(detail));
    }

    @Test
    public void editTaskSavesTheSameTask() throws Exception {
        signIn("amina", "secret1");
        EditSubTaskActivity edit = editForm("6", "Vaccination teams in Peshawar");
        waitUntil(() -> edit.findViewById(R.id.layout_add_subtask).isShown());
        // The form opens pre-filled with the stored deliverable and due date.
        assertEquals("Progress report", text(edit, R.id.txt_deliverable));
        assertEquals("May 31, 2030", text(edit, R.id.txt_due_date));
        ((EditText) edit.findViewById(R.id.txt_task_title)).setText("Vaccination teams in every union council");
        int before = backEnd.store.table("ats_activities").size();
        edit.findViewById(R.id.btn_add_task).performClick();
        SubTaskActivity sub = open(SubTaskActivity.class, nextStarted(edit));
        waitUntil(() -> shows(sub, "Vaccination teams in every union council"));
        // Editing updates task 6 in place, and the row count stays the same.
        assertEquals(before, backEnd.store.table("ats_activities").size());
        assertEquals("Vaccination teams in every union council", backEnd.store.byId("ats_activities", 6).get("title").getAsString());
    }

    @Test
    public void editTaskWithoutADeliverableAsksForOneAndOpensAgain() throws Exception {
        signIn("amina", "secret1");
        String id = task(backEnd, 501, 505, "Count the stalls", "2030-04-30 00:00:00").get("id").getAsString();
        EditSubTaskActivity edit = editForm(id, "Count the stalls");
        waitUntil(() -> edit.findViewById(R.id.layout_add_subtask).isShown());
        // A task made by task() has no deliverable, so the form asks for one.
        assertEquals("Select deliverable", text(edit, R.id.txt_deliverable));
        // Index 1 is "Meeting held".
        edit.onItemClickDialog("Meeting held", 1, "deliverables");
        ((EditText) edit.findViewById(R.id.txt_task_title)).setText("Count the stalls on Saddar road");
        ((EditText) edit.findViewById(R.id.txt_task_detail)).setText("Every stall on the road");
        edit.findViewById(R.id.btn_add_task).performClick();
        SubTaskActivity sub = open(SubTaskActivity.class, nextStarted(edit));
        waitUntil(() -> shows(sub, "Count the stalls on Saddar road"));
        clickRow(sub, "Count the stalls on Saddar road");
        TaskDetailActivity again = open(TaskDetailActivity.class, nextStarted(sub));
        waitUntil(() -> shows(again, "Count the stalls on Saddar road"));
    }

    @Test
    public void editTaskWithoutAnyExtrasShowsTheErrorInsteadOfTheForm() throws Exception {
        signIn("amina", "secret1");
        // With no tags, deliverables or CS tasks, the form shows the error and its retry button
        // instead of the fields.
        backEnd.on("/api/activities/sub_task_extra_mobile", req -> Map.of("tags", List.of(), "deliverables", List.of(), "cs_tasks", List.of()));
        EditSubTaskActivity edit = editForm("6", "Vaccination teams in Peshawar");
        waitUntil(() -> edit.findViewById(R.id.layout_error).isShown());
        assertTrue(edit.findViewById(R.id.error_retry).isShown());
        assertFalse(edit.findViewById(R.id.layout_add_subtask).isShown());
    }

    @Test
    public void editTaskClosesItsDialogWhenTheTaskIsStoredButTheSubTasksFailToLoad() throws Exception {
        signIn("amina", "secret1");
        EditSubTaskActivity edit = editForm("6", "Vaccination teams in Peshawar");
        waitUntil(() -> edit.findViewById(R.id.layout_add_subtask).isShown());
        ((EditText) edit.findViewById(R.id.txt_task_title)).setText("Vaccination teams in every union council");
        // The dashboard route fails only after the edit is saved.
        backEnd.on("/api/employees/portal/v1/dashboard", req -> BackEnd.Reply.json(500, Map.of("error", true)));
        edit.findViewById(R.id.btn_add_task).performClick();
        waitUntil(() -> backEnd.store.byId("ats_activities", 6).get("title").getAsString().equals("Vaccination teams in every union council")
                && edit.getSupportFragmentManager().findFragmentByTag("add_task_dialog") == null);
        // The form stays open when the sub-tasks cannot be loaded.
        assertFalse(edit.isFinishing());
    }
}
