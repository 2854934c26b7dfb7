/*
 * Tests of the screens for overseeing tasks across departments and officers: counts by department
 * type and by department, the district lookup of officers, who a task is given to, notifications,
 * the activity tracker and the new-activity form. Helpers come from TaskTest (intent, shows,
 * clickRow, task, due) and from AppTest. A typical test signs in, opens a screen with an explicit
 * intent, waits for a known text, then reads a count from the row that shows a given title. Some
 * tests add tasks or remove records in backEnd.store before a screen loads, so what the store
 * holds decides what each screen must list.
 */
package com.allelor.kpgov;

import static com.allelor.kpgov.TaskTest.clickRow;
import static com.allelor.kpgov.TaskTest.due;
import static com.allelor.kpgov.TaskTest.intent;
import static com.allelor.kpgov.TaskTest.shows;
import static com.allelor.kpgov.TaskTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

public class TaskOversightTest extends AppTest {

    /** The text of a view in the row that shows this title. */
    static String inRow(Activity activity, String title, int id) {
        // If the title is not shown, TaskTest.shown returns null and the lookup below throws.
        View row = TaskTest.shown(activity, title);
        while (row.findViewById(id) == null) row = (View) row.getParent();
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void taskCountsGoFromDepartmentTypesToDepartmentsToTheirTasks() throws Exception {
        signIn("saima", "secret3");
        // Department types are the first level of this screen.
        TaskCountActivity counts = open(TaskCountActivity.class, intent(TaskCountActivity.class));
        waitUntil(() -> shows(counts, "District Administrations"));
        // For this type: 7 tasks in total, 3 of them completed.
        assertEquals("7", inRow(counts, "District Administrations", R.id.txt_task_total));
        assertEquals("3", inRow(counts, "District Administrations", R.id.txt_task_completed));
        assertEquals("1", inRow(counts, "Provincial Departments", R.id.txt_task_over_due));
        // Tapping a type drills down within the same activity. The next wait is on this screen,
        // and no intent is read.
        clickRow(counts, "District Administrations");
        waitUntil(() -> shows(counts, "District Administration Peshawar"));
        assertEquals("District administrations", text(counts, R.id.subtitle_actionBar));
        assertEquals("2", inRow(counts, "District Administration Mardan", R.id.txt_task_total));
        clickRow(counts, "District Administration Peshawar");
        Intent list = shadowOf(counts).getNextStartedActivity();
        assertEquals(TaskListCSActivity.class.getName(), list.getComponent().getClassName());
        // department_id goes as an int; 11 is the department tapped.
        assertEquals(11, list.getIntExtra("department_id", 0));

        TaskListCSActivity tasks = open(TaskListCSActivity.class, list);
        // The row and the total are waited on together, since the total can be bound separately
        // from the rows.
        waitUntil(() -> shows(tasks, "Submit encroachment report") && text(tasks, R.id.txt_total_task_2).equals("5"));
        // The flood-relief task belongs to another department of the same type, so this
        // department's list must not show it.
        assertTrue(shows(tasks, "Vaccination teams in Peshawar") && !shows(tasks, "Set up flood relief camps"));
        clickRow(tasks, "Submit encroachment report");
        Intent detail = shadowOf(tasks).getNextStartedActivity();
        assertEquals("3", detail.getStringExtra("task_id"));
        // The sub-task menu item starts SubTaskActivity.
        shadowOf(tasks).clickMenuItem(R.id.action_subtask);
        assertEquals(SubTaskActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void departmentTasksListEveryDepartmentOfTheType() throws Exception {
        // No sign-in is done here. With department_type_id 4 the list covers every department of
        // the type, so it shows both departments' tasks, and the total 7 matches the type's total
        // asserted above.
        TaskListCSActivity tasks = open(TaskListCSActivity.class, intent(TaskListCSActivity.class,
                "title", "District Administrations", "department_type_id", 4));
        waitUntil(() -> shows(tasks, "Set up flood relief camps") && text(tasks, R.id.txt_total_task_2).equals("7"));
        assertTrue(shows(tasks, "Submit encroachment report"));
    }

    @Test
    @Config(qualifiers = TaskTest.TALL)
    public void districtLookupOpensTheOfficersOwnTasks() throws Exception {
        // TALL is needed here so the officer rows below the header are laid out and can be found
        // by text.
        signIn("bilal", "secret2");
        DistrictLookupActivity lookup = open(DistrictLookupActivity.class, intent(DistrictLookupActivity.class));
        waitUntil(() -> shows(lookup, "Deputy Commissioner Peshawar"));
        assertEquals("2", inRow(lookup, "Deputy Commissioner Peshawar", R.id.txt_task_total));
        assertEquals("1", inRow(lookup, "Deputy Commissioner Peshawar", R.id.txt_task_over_due));
        assertEquals("1", inRow(lookup, "Deputy Commissioner Mardan", R.id.txt_task_completed));
        clickRow(lookup, "Deputy Commissioner Peshawar");
        Intent officer = shadowOf(lookup).getNextStartedActivity();
        // The officer's user_id goes as the string "501".
        assertEquals("501", officer.getStringExtra("user_id"));
        TaskListActivity list = open(TaskListActivity.class, officer);
        // This officer's list shows 3 tasks in total, including ones from more than one creator.
        waitUntil(() -> shows(list, "Submit encroachment report") && text(list, R.id.txt_total_task_1).equals("3"));
        assertTrue(shows(list, "Clear pending revenue cases"));
    }

    @Test
    public void userListShowsWhoTheTaskIsGivenTo() throws Exception {
        signIn("amina", "secret1");
        TaskDetailActivity detail = open(TaskDetailActivity.class, TaskTest.detailIntent("6"));
        waitUntil(() -> shows(detail, "Vaccination teams in Peshawar"));
        // Tapping the created-by area opens the list of users the task is given to.
        detail.findViewById(R.id.layout_task_created_by).performClick();
        UserListActivity users = open(UserListActivity.class, shadowOf(detail).getNextStartedActivity());
        // Each assignee row shows that user's own status.
        assertEquals("Pending", inRow(users, "Assistant Commissioner City Peshawar", R.id.txt_task_status));
        assertEquals("Completed", inRow(users, "Inspection Officer Peshawar", R.id.txt_task_status));
    }

    @Test
    public void notificationsShowTheSectionsAndOpenATask() throws Exception {
        // Due 20 days ahead (20 × 24 × 3600 = 1,728,000 seconds), with today as the assignment
        // date, so it belongs under NEW TASKS.
        task(backEnd, 502, 501, "Brief the minister", due(20 * 24 * 3600)).addProperty("assignment_date", due(0));
        // Keeps only the date part of now ("yyyy-MM-dd") and adds midnight, so the task falls due
        // today.
        task(backEnd, 502, 501, "Send the daily situation report", due(0).substring(0, 10) + " 00:00:00");
        signIn("amina", "secret1");
        NotificationATSActivity notifications = open(NotificationATSActivity.class, intent(NotificationATSActivity.class));
        waitUntil(() -> shows(notifications, "NEW TASKS"));
        assertTrue(shows(notifications, "Brief the minister") && shows(notifications, "EXPIRING TODAY"));
        assertTrue(shows(notifications, "OVERDUE TASKS") && shows(notifications, "Clear pending revenue cases"));
        // A task that is neither new, expiring today nor overdue must not appear among the
        // notifications.
        assertFalse(shows(notifications, "Submit encroachment report"));
        clickRow(notifications, "Clear pending revenue cases");
        Intent detail = shadowOf(notifications).getNextStartedActivity();
        assertEquals("5", detail.getStringExtra("task_id"));
        // A task opened from a notification gets the complete button.
        assertTrue(detail.getBooleanExtra("show_complete", false));
    }

    @Test
    @Config(qualifiers = TaskTest.TALL)
    public void activityTrackerOpensFromMyTasksAndListsMyActivities() throws Exception {
        signIn("amina", "secret1");
        TaskListActivity list = open(TaskListActivity.class, intent(TaskListActivity.class, "user_id", "501"));
        // The activities menu item of my task list opens the activity tracker.
        shadowOf(list).clickMenuItem(R.id.action_activities);
        ActivityTrackerActivity tracker = open(ActivityTrackerActivity.class, shadowOf(list).getNextStartedActivity());
        waitUntil(() -> shows(tracker, "Polio campaign") && shows(tracker, "Field sub-tasks"));
        // The creator is read from the row of that activity, not from the first row.
        assertEquals("Chief Secretary", inRow(tracker, "Field sub-tasks", R.id.txt_activity_created_by));
        clickRow(tracker, "Polio campaign");
        // activity_id travels as a string.
        assertEquals("2", shadowOf(tracker).getNextStartedActivity().getStringExtra("activity_id"));
        tracker.findViewById(R.id.fab_btn_new_activity).performClick();
        assertEquals(AddNewActivity.class.getName(), shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taskActivityShowsTheActivityItsAttachmentsAndTasks() throws Exception {
        signIn("amina", "secret1");
        TaskActivity activity = open(TaskActivity.class, intent(TaskActivity.class, "activity_id", "2"));
        waitUntil(() -> shows(activity, "Vaccination teams in Peshawar"));
        assertEquals("Polio campaign", text(activity, R.id.txt_activity_title));
        assertEquals("Deputy Commissioner Peshawar", text(activity, R.id.txt_activity_created_by));
        // Both the tag and the tasks of the activity are listed.
        assertTrue(shows(activity, "Health") && shows(activity, "Hold polio review meeting"));
        // The count label is singular for one attachment.
        assertEquals("1 Attachment", text(activity, R.id.txt_attachments_counts));
        activity.findViewById(R.id.btn_show_attachments).performClick();
        // The attachment viewer receives the file names in a "paths" string list.
        assertEquals("[campaign_plan.pdf]", shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("paths").toString());
        clickRow(activity, "Hold polio review meeting");
        TaskDetailActivity detail = open(TaskDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        waitUntil(() -> shows(detail, "Hold polio review meeting"));
        assertTrue(shows(detail, "Deputy Commissioner Peshawar") && shows(detail, "Deputy Commissioner Mardan"));
    }

    @Test
    public void taskActivityOfAnActivityRemovedMeanwhileShowsTheErrorView() throws Exception {
        signIn("amina", "secret1");
        ActivityTrackerActivity tracker = open(ActivityTrackerActivity.class, intent(ActivityTrackerActivity.class));
        waitUntil(() -> shows(tracker, "Polio campaign"));
        // The activity is removed after the tracker has listed it, so the detail's request finds
        // nothing.
        backEnd.store.table("ats_activities").remove(backEnd.store.byId("ats_activities", 2));
        clickRow(tracker, "Polio campaign");
        TaskActivity activity = open(TaskActivity.class, shadowOf(tracker).getNextStartedActivity());
        waitUntil(() -> shown(activity, R.id.layout_error));
        // Once the error view shows, the progress view must be gone, not left spinning under it.
        assertFalse(shown(activity, R.id.layout_progress));
    }

    /** Clicks the tag row at this position in TagsActivity, opened from the form, and returns to the form. */
    static void clickTag(ActivityController<AddNewActivity> form, int row) throws Exception {
        // Each call opens a new TagsActivity from the form's tag button, so the previous one's
        // selection does not carry over inside the picker.
        form.get().findViewById(R.id.layout_btn_add_tag).performClick();
        TagsActivity tags = open(TagsActivity.class, shadowOf(form.get()).getNextStartedActivity());
        waitUntil(() -> shows(tags, "Education"));
        ListView list = tags.findViewById(R.id.list_tags);
        // The position and the id passed are both the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(tags).clickMenuItem(R.id.action_done);
        // pause().resume() runs the form through a lifecycle pass before the test reads the tag
        // label.
        form.pause().resume();
    }

    @Test
    public void newActivityWithItsTagsShowsInTheTracker() throws Exception {
        signIn("amina", "secret1");
        ActivityController<AddNewActivity> controller =
                Robolectric.buildActivity(AddNewActivity.class, intent(AddNewActivity.class)).setup();
        AddNewActivity add = controller.get();
        // Row 3 is "Education". The same row is picked three times: on, off (the label goes back
        // to "Add tags") and on again.
        clickTag(controller, 3);
        assertEquals("Education", text(add, R.id.txt_tags));
        clickTag(controller, 3);
        assertEquals("Add tags", text(add, R.id.txt_tags));
        clickTag(controller, 3);

        ((EditText) add.findViewById(R.id.txt_activity_title)).setText("School enrolment drive");
        ((EditText) add.findViewById(R.id.txt_activity_desc)).setText("Enrol every child in the district");
        add.findViewById(R.id.txt_activity_due_date).performClick();
        add.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) add.getFragmentManager().findFragmentByTag("date_dialog");
        // The month is zero-based: (2030, 4, 20) is 20 May, stored as "2030-05-20 00:00:00".
        picker.onDayOfMonthSelected(2030, 4, 20);
        // Setting the day alone does not reach the form; the listener call hands the date over.
        picker.notifyOnDateListener();
        add.findViewById(R.id.btn_create_activity).performClick();
        // Creation finishes the form once the back end has stored the activity.
        waitUntil(add::isFinishing);

        List<JsonObject> stored = backEnd.store.where("ats_activities", "title", "School enrolment drive");
        assertEquals("2030-05-20 00:00:00", stored.get(0).get("due_date").getAsString());
        // Tag row 3 is stored as tag id 4.
        assertEquals("[4]", stored.get(0).get("tags").toString());
        // An activity made from this form has no parent.
        assertTrue(stored.get(0).get("parent_id").isJsonNull());
        ActivityTrackerActivity tracker = open(ActivityTrackerActivity.class, shadowOf(add).getNextStartedActivity());
        waitUntil(() -> shows(tracker, "School enrolment drive"));
    }

    @Test
    public void newActivityRefusesAnEmptyTitle() throws Exception {
        signIn("amina", "secret1");
        AddNewActivity add = open(AddNewActivity.class, intent(AddNewActivity.class));
        // The row count is taken before the click, so an unchanged size afterwards shows that
        // nothing was stored.
        int before = backEnd.store.table("ats_activities").size();
        add.findViewById(R.id.btn_create_activity).performClick();
        assertEquals("Activity title required", ((TextInputLayout) add.findViewById(R.id.inputLayout_activity_title)).getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(before, backEnd.store.table("ats_activities").size());
    }
}
