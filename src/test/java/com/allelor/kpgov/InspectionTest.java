/*
 * Tests the inspection feature: the officer's own dashboard and a district dashboard, the
 * provincial counts with division and district drill-down, the bazar and market lists, an
 * inspection's detail page, and the three-step form for adding an inspection. Static helpers find
 * views by their text and click the nearest clickable ancestor, choose entries in whichever dialog
 * is showing, and press OK on date and time pickers, so the tests act through the screens rather
 * than calling handlers. Results are checked on screen and in the back end's store tables. Step
 * one's saved id is read back from shared preferences, where steps two and three are set up to
 * find it.
 */
package com.allelor.kpgov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allelor.others.UserDetails;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.BackEnd;

public class InspectionTest extends AppTest {

    /** Every text shown under the view, in order. */
    static List<String> texts(View v) {
        // Unlike the helper in FileTrackingTest, this one does not check isShown, so the texts of
        // hidden views are included too.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    static View withText(View v, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text, or null if none does.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row that shows the text: its nearest clickable ancestor. */
    static void tapRow(View root, String text) {
        // The text must exist under root and some ancestor must have a click listener. Otherwise
        // withText returns null, or the climb leaves the view tree and the cast throws.
        View v = withText(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Chooses the entry in the open dialog: an item of a search dialog's list, or a row of a choice dialog. */
    static void choose(String title) throws InterruptedException {
        // Polls the showing dialogs newest first, so the dialog opened last is searched before any
        // older one still on screen. Returning false keeps waitUntil polling until the dialog and
        // its entry appear.
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (!shown.get(i).isShowing()) continue;
                View decor = shown.get(i).getWindow().getDecorView();
                List<ListView> lists = new ArrayList<>();
                collect(decor, lists);
                for (ListView list : lists) for (int p = 0; p < list.getCount(); p++) {
                    // Items are compared through String.valueOf, so an item works if its toString
                    // gives the title. The "|| true" makes the match end the wait even when
                    // performItemClick reports no listener.
                    if (String.valueOf(list.getItemAtPosition(p)).equals(title)) return list.performItemClick(null, p, p) || true;
                }
                // The text fallback is used only for a dialog that has no ListView, such as a
                // choice dialog built from rows.
                if (lists.isEmpty() && withText(decor, title) != null) {
                    tapRow(decor, title);
                    return true;
                }
            }
            return false;
        });
    }

    /** The texts of the dialogs showing. */
    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // Dismissed dialogs are skipped, so an empty result means every dialog has closed; tests
        // wait on that between choices.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) out.addAll(texts(d.getWindow().getDecorView()));
        return out;
    }

    static void collect(View v, List<ListView> lists) {
        // Collects every ListView in the tree, including ListViews nested inside other ListViews,
        // in depth-first order.
        if (v instanceof ListView) lists.add((ListView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), lists);
    }

    /** Presses OK on the date or time picker shown under the tag. */
    static void pickerOk(Activity a, String tag) throws InterruptedException {
        // A one-element array carries the found fragment out of the lambda, which can only capture
        // effectively final locals. The framework FragmentManager is used because the picker is an
        // android.app.DialogFragment.
        DialogFragment[] picker = new DialogFragment[1];
        // The fragment can exist before its dialog is created, so both must be present before OK
        // is clicked.
        waitUntil(() -> (picker[0] = (DialogFragment) a.getFragmentManager().findFragmentByTag(tag)) != null && picker[0].getDialog() != null);
        picker[0].getDialog().findViewById(R.id.ok).performClick();
    }

    static String pref(String key) {
        // Mode 0 is MODE_PRIVATE. A key that is not set reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, 0).getString(key, "");
    }

    static Intent extras(Class<?> type, String... pairs) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Arguments alternate between key and value, so an odd count throws on the last key when
        // it looks for a value.
        for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        return intent;
    }

    @Test
    public void ownDashboardShowsTheOfficersCountsAndItsDrawerOpensTheLists() throws Exception {
        signIn("amina", "secret1");
        InspectionActivity a = open(InspectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), InspectionActivity.class));
        waitUntil(() -> a.findViewById(R.id.layout_dashboard_inspection).getVisibility() == View.VISIBLE);
        // These counts belong to the signed-in officer, since no user_id extra is passed.
        assertEquals("2 Inspections", text(a, R.id.txt_total_inspections));
        assertEquals("2", text(a, R.id.txt_af_entities));
        assertEquals("1", text(a, R.id.txt_af_action_taken));
        assertEquals("1", text(a, R.id.txt_rf_firs));
        assertEquals("1", text(a, R.id.txt_rf_sealed));
        assertEquals("3 Total Shops", text(a, R.id.txt_total_shops));
        assertEquals("3", text(a, R.id.txt_market_total));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_setting_actionBar).getVisibility());
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_markets, 0);
        // The drawer's markets item opens the extra list with the market flag set.
        Intent next = nextStarted(a);
        assertEquals(InspectionExtraListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("market", false));
    }

    @Test
    public void districtDashboardShowsItsOfficersCountsWithoutTheDrawer() throws Exception {
        signIn("saima", "secret3");
        // Passing user_id and title switches the screen to a district dashboard. The label
        // upper-cases the title, the settings button is hidden, and the user id is passed on to
        // the lists.
        InspectionActivity a = open(InspectionActivity.class, extras(InspectionActivity.class, "user_id", "505", "title", "Nowshera"));
        waitUntil(() -> a.findViewById(R.id.layout_dashboard_inspection).getVisibility() == View.VISIBLE);
        assertEquals("DISTRICT DASHBOARD (NOWSHERA)", text(a, R.id.lbl_inspection));
        assertEquals("1 Total Inspections", text(a, R.id.txt_all_af));
        assertEquals(View.GONE, a.findViewById(R.id.btn_setting_actionBar).getVisibility());
        a.findViewById(R.id.btn_administrative_functions).performClick();
        Intent next = nextStarted(a);
        assertEquals("505", next.getStringExtra("user_id"));
        FacilityInspectionListActivity list = open(FacilityInspectionListActivity.class, next);
        waitUntil(() -> texts(list.findViewById(R.id.facility_inspection_recycler_view)).contains("Veterinary services review"));
        // When the list is opened for another officer's id, its add menu is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.fab_menu_facility_inspection).getVisibility());
    }

    @Test
    public void provincialCountsDrillIntoDivisionsAndTheirDistricts() throws Exception {
        signIn("saima", "secret3");
        InspectionDashboardCSActivity cs = open(InspectionDashboardCSActivity.class, new Intent());
        waitUntil(() -> text(cs, R.id.txt_total_inspections).equals("5"));
        assertEquals("3", text(cs, R.id.txt_administrative_inspections));
        View divisional = cs.findViewById(R.id.layout_main_divisional);
        // The divisional row reads its label, then a total of 4, then its two parts of 2 each.
        assertEquals(List.of("Divisional inspections", "4", "2", "2"), texts(divisional));
        tapRow(divisional, "Divisional inspections");
        InspectionCountActivity counts = open(InspectionCountActivity.class, nextStarted(cs));
        View rows = counts.findViewById(R.id.layout_main_inspection_counter);
        List<String> divisions = List.of("Peshawar division", "3", "2", "1", "Mardan division", "1", "0", "1");
        assertEquals(divisions, texts(rows));
        // Tapping a division replaces the rows in place with its districts instead of starting
        // another screen.
        tapRow(rows, "Peshawar division");
        waitUntil(() -> texts(rows).contains("District Peshawar"));
        assertEquals(List.of("District Peshawar", "2", "1", "1", "District Nowshera", "1", "1", "0"), texts(rows));
        tapRow(rows, "District Peshawar");
        Intent next = nextStarted(counts);
        assertEquals(InspectionActivity.class.getName(), next.getComponent().getClassName());
        // A district row opens that district's dashboard through the user_id and title extras
        // checked in the district dashboard test.
        assertEquals("501", next.getStringExtra("user_id"));
        assertEquals("Peshawar", next.getStringExtra("title"));
        // Back from the district level restores the division rows rather than closing the screen.
        counts.onBackPressed();
        assertEquals(divisions, texts(rows));
    }

    @Test
    public void provincialDashboardRefreshDrawsTheRingAgainInsteadOfAddingToIt() throws Exception {
        signIn("saima", "secret3");
        InspectionDashboardCSActivity cs = open(InspectionDashboardCSActivity.class, new Intent());
        waitUntil(() -> text(cs, R.id.txt_total_inspections).equals("5"));
        SwipeRefreshLayout swipe = pull(cs);
        // Waiting for the spinner to stop ensures the refresh has finished before the ring is
        // counted; 3 series means it was redrawn, not added to.
        waitUntil(() -> !swipe.isRefreshing());
        assertEquals(3, series(cs.findViewById(R.id.inspection_decorview)));
    }

    @Test
    public void pullingTheDivisionListStopsTheSpinner() throws Exception {
        signIn("saima", "secret3");
        InspectionDashboardCSActivity cs = open(InspectionDashboardCSActivity.class, new Intent());
        waitUntil(() -> text(cs, R.id.txt_total_inspections).equals("5"));
        tapRow(cs.findViewById(R.id.layout_main_divisional), "Divisional inspections");
        InspectionCountActivity counts = open(InspectionCountActivity.class, nextStarted(cs));
        // Checked straight after the pull, with no wait, so the spinner must already be stopped
        // when pull returns.
        assertFalse(pull(counts).isRefreshing());
    }

    @Test
    public void bazarsAndMarketsListAndOpenTheAddForm() throws Exception {
        signIn("amina", "secret1");
        Intent bazars = new Intent(RuntimeEnvironment.getApplication(), InspectionExtraListActivity.class).putExtra("bazar", true);
        InspectionExtraListActivity a = open(InspectionExtraListActivity.class, bazars);
        View list = a.findViewById(R.id.inspection_recycler_view);
        // Four texts are two bazars, each a name followed by a count.
        waitUntil(() -> texts(list).size() == 4);
        assertEquals(List.of("Qissa Khwani Bazar", "2", "Karkhano Bazar", "0"), texts(list));
        a.findViewById(R.id.fab_btn_new_bazar).performClick();
        Intent add = nextStarted(a);
        assertEquals(AddBazarMarketActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("bazar", false));
        Intent markets = new Intent(RuntimeEnvironment.getApplication(), InspectionExtraListActivity.class).putExtra("market", true);
        InspectionExtraListActivity m = open(InspectionExtraListActivity.class, markets);
        View marketList = m.findViewById(R.id.inspection_recycler_view);
        waitUntil(() -> texts(marketList).size() == 9);
        // Nine texts are three markets of three texts each; the last market shows "N/A" in its
        // middle text and a count of 0.
        assertEquals(List.of("Hayatabad Market", "N/A", "0"), texts(marketList).subList(6, 9));
    }

    @Test
    public void inspectionOpensWithItsEntitiesRemarksAndAttachments() throws Exception {
        signIn("amina", "secret1");
        FacilityInspectionListActivity list = open(FacilityInspectionListActivity.class, new Intent());
        View rows = list.findViewById(R.id.facility_inspection_recycler_view);
        waitUntil(() -> texts(rows).contains("Surprise visit to health facilities"));
        tapRow(rows, "Surprise visit to health facilities");
        Intent next = nextStarted(list);
        // Tapping the row passes the officers' names on to the detail screen as a string extra.
        assertEquals("Inspection Officer Peshawar", next.getStringExtra("officers"));
        FacilityFunctionDetailActivity detail = open(FacilityFunctionDetailActivity.class, next);
        assertEquals("12-Mar-2024", text(detail, R.id.txt_inspection_date));
        assertEquals("Show cause notices to absent staff", text(detail, R.id.txt_inspection_action_details));
        assertEquals("Deputy Commissioner Peshawar", text(detail, R.id.txt_inspection_action_officers));
        View entities = detail.findViewById(R.id.layout_inspection_shops);
        // The first four texts of the entities section are an index, the entity name, its function
        // type, and the inspection time.
        assertEquals(List.of("1", "DHQ Hospital Peshawar", "Health", "Mar 12, 2024 at 10:30 AM"), texts(entities).subList(0, 4));
        tapRow(entities, "Dispensary Pabbi");
        // Tapping an entity that has no remarks opens a dialog saying so.
        waitUntil(() -> dialogTexts().contains("No remarks found"));
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.layout_attachments)).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.txt_no_attachments).getVisibility());
    }

    @Test
    public void stepOneSavesTheInspectionWhichThenShowsInTheList() throws Exception {
        signIn("amina", "secret1");
        FacilityInspectionListActivity list = open(FacilityInspectionListActivity.class, new Intent());
        View rows = list.findViewById(R.id.facility_inspection_recycler_view);
        waitUntil(() -> texts(rows).contains("Surprise visit to health facilities"));
        list.findViewById(R.id.fab_btn_new_facility_function).performClick();
        Intent toStepOne = nextStarted(list);
        FacilityInspectionStepOneActivity one = open(FacilityInspectionStepOneActivity.class, toStepOne);
        waitUntil(() -> one.findViewById(R.id.layout_main_step_one).getVisibility() == View.VISIBLE);
        one.findViewById(R.id.btn_save_next_facility_inspection).performClick();
        // With an empty title, saving sets the error on the TextInputLayout and no step-two intent
        // is started.
        assertEquals("Title required", String.valueOf(((TextInputLayout) one.findViewById(R.id.inputLayout_inspection_title)).getError()));

        type(one, R.id.txt_inspection_title, "Hospital cleanliness drive");
        one.findViewById(R.id.layout_inspection_date).performClick();
        // OK accepts whatever date the picker preselected. The expected stored date below is
        // derived from the shown text, so the check does not depend on the run date.
        pickerOk(one, "inspection_date_dialog");
        one.findViewById(R.id.btn_add_officers).performClick();
        Intent toOfficers = nextStarted(one);
        assertEquals("officers", toOfficers.getStringExtra("tag"));
        assertTrue(toOfficers.getStringExtra("list").contains("Inspection Officer Peshawar"));
        // This plays the officer picker returning ids 504 and 502; their names are listed in that
        // same order.
        shadowOf(one).receiveResult(toOfficers, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", new ArrayList<>(List.of("504", "502"))));
        assertEquals(List.of("Inspection Officer Peshawar", "Commissioner Mardan Division"), texts(one.findViewById(R.id.layout_items_officers)));
        type(one, R.id.txt_inspection_desc, "Wards and washrooms");
        one.findViewById(R.id.btn_save_next_facility_inspection).performClick();
        Intent toStepTwo = nextStarted(one);
        assertEquals(FacilityInspectionStepTwoActivity.class.getName(), toStepTwo.getComponent().getClassName());
        // Step one keeps the saved inspection's id in preferences under
        // INSPECTION_FACILITY_ID_STEP_ONE, and the row is looked up by that id.
        JsonObject saved = backEnd.store.byId("adm_inspections", pref(UserDetails.INSPECTION_FACILITY_ID_STEP_ONE));
        assertEquals("Hospital cleanliness drive", saved.get("title").getAsString());
        // Officers are stored as a JSON array of numbers, in the order they were picked.
        assertEquals("[504,502]", saved.get("officers").toString());
        assertEquals(com.allelor.others.Utils.formattedDateFromString("MMMM dd, yyyy", "yyyy-MM-dd", text(one, R.id.txt_inspection_date)),
                saved.get("inspection_date").getAsString());

        // Step two returning refresh=true must close step one. Its own result is then passed on to
        // the list, which must reload and show the new title.
        shadowOf(one).receiveResult(toStepTwo, Activity.RESULT_OK, new Intent().putExtra("refresh", true));
        assertTrue(one.isFinishing());
        shadowOf(list).receiveResult(toStepOne, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
        waitUntil(() -> texts(rows).contains("Hospital cleanliness drive"));
        assertEquals("Hospital cleanliness drive", texts(rows).get(3));
    }

    /** Opens step two from the first inspection's add button in the list, as a user would. */
    private static FacilityInspectionStepTwoActivity stepTwoFromTheList() throws Exception {
        FacilityInspectionListActivity list = open(FacilityInspectionListActivity.class, new Intent());
        View rows = list.findViewById(R.id.facility_inspection_recycler_view);
        waitUntil(() -> texts(rows).contains("Surprise visit to health facilities"));
        ((ViewGroup) rows).getChildAt(0).findViewById(R.id.btn_add_more).performClick();
        FacilityInspectionStepTwoActivity two = open(FacilityInspectionStepTwoActivity.class, nextStarted(list));
        waitUntil(() -> two.findViewById(R.id.layout_main_step_two).getVisibility() == View.VISIBLE);
        return two;
    }

    @Test
    public void stepTwoAddsTheEntityOfTheChosenFunctionType() throws Exception {
        signIn("amina", "secret1");
        FacilityInspectionStepTwoActivity two = stepTwoFromTheList();
        two.findViewById(R.id.btn_save_next_facility_inspection).performClick();
        // Saving before choosing a function type must stop with a toast and start nothing.
        assertEquals("Select function type", ShadowToast.getTextOfLatestToast());

        two.findViewById(R.id.layout_function_type).performClick();
        choose("Health");
        waitUntil(() -> dialogTexts().isEmpty());
        two.findViewById(R.id.layout_function_type).performClick();
        // The type is chosen twice, so the entities offered afterwards must come from the second
        // type, not the first.
        choose("Livestock");
        waitUntil(() -> dialogTexts().isEmpty());
        two.findViewById(R.id.layout_entities).performClick();
        choose("Dispensary Pabbi");
        two.findViewById(R.id.layout_inspection_time).performClick();
        pickerOk(two, "time_dialog");
        type(two, R.id.txt_inspection_remarks, "Vaccines in stock");
        two.findViewById(R.id.btn_save_next_facility_inspection).performClick();
        Intent toStepThree = nextStarted(two);
        assertEquals(FacilityInspectionStepThreeActivity.class.getName(), toStepThree.getComponent().getClassName());
        // get(4) reads the fifth row, the one appended after the table's seeded rows.
        JsonObject added = backEnd.store.table("adm_inspected").get(4);
        assertEquals("31", added.get("entity_id").getAsString());
        // created_at joins the inspection's date, 2024-03-12, with the time exactly as the picker
        // showed it.
        assertEquals("2024-03-12 " + text(two, R.id.txt_inspection_time), added.get("created_at").getAsString());
    }

    @Test
    public void stepTwoOffersNoEntitiesOfTheEarlierTypeWhenTheNewTypesFetchFails() throws Exception {
        signIn("amina", "secret1");
        FacilityInspectionStepTwoActivity two = stepTwoFromTheList();
        two.findViewById(R.id.layout_function_type).performClick();
        choose("Health");
        waitUntil(() -> dialogTexts().isEmpty());
        // After Health's entities have loaded, the entities endpoint is made to answer 500. When
        // the switch to Livestock fails, tapping entities must open no dialog, rather than
        // offering the Health entities.
        backEnd.on("/api/inspectionsv2/administrative/inspections/adm_entities", req -> BackEnd.Reply.json(500, Map.of("error", true)));
        two.findViewById(R.id.layout_function_type).performClick();
        choose("Livestock");
        waitUntil(() -> dialogTexts().isEmpty());
        two.findViewById(R.id.layout_entities).performClick();
        assertTrue(dialogTexts().isEmpty());
    }

    @Test
    public void stepTwosToolbarBackReturnsLikeTheBackKey() throws Exception {
        signIn("amina", "secret1");
        FacilityInspectionStepTwoActivity two = open(FacilityInspectionStepTwoActivity.class, new Intent());
        // The toolbar's menu button must finish the form with RESULT_OK, as the back key does.
        two.findViewById(R.id.btn_menu_actionBar).performClick();
        assertTrue(two.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
    }

    @Test
    public void lastStepStoresTheActionPerformed() throws Exception {
        signIn("amina", "secret1");
        RuntimeEnvironment.getApplication().getSharedPreferences(UserDetails.USER_PREFERENCES, 0).edit()
                .putString(UserDetails.INSPECTION_FACILITY_ID_STEP_ONE, "1").commit();
        // The field is removed first, so the value checked at the end can only come from this
        // form.
        backEnd.store.byId("adm_inspections", 1).remove("action_performed");
        FacilityInspectionStepThreeActivity three = open(FacilityInspectionStepThreeActivity.class, new Intent());
        three.findViewById(R.id.btn_save_finish_facility_inspection).performClick();
        assertEquals("Action performed required", String.valueOf(((TextInputLayout) three.findViewById(R.id.inputLayout_action_performed)).getError()));
        type(three, R.id.txt_action_performed, "Staff warned");
        three.findViewById(R.id.btn_save_finish_facility_inspection).performClick();
        // Waits until the save completes and the activity finishes, before its result code is
        // read.
        waitUntil(three::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(three).getResultCode());
        assertEquals("Staff warned", backEnd.store.byId("adm_inspections", 1).get("action_performed").getAsString());
    }
}
