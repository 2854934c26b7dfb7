/*
 * Drives the app's regulatory-inspection, shop, bazar and market screens and its map picker under
 * Robolectric against an in-process stub back end, checking both what each screen shows and which
 * rows the back end stores. Each test signs in, opens an activity, taps views and answers pickers
 * through helpers shared with InspectionTest, then follows each started intent either by opening
 * the next activity or by feeding a result back with receiveResult. The back-end tables read
 * through rows() are live lists, so tests find new rows by index and can add seed rows before a
 * screen loads, while backEnd.on swaps a route's reply to force failures. The map test hands the
 * screen a map built over reflective proxies that record every call, and uses that record to reach
 * the click listener the screen registers.
 */
package com.allelor.kpgov;

import static com.allelor.kpgov.InspectionTest.choose;
import static com.allelor.kpgov.InspectionTest.dialogTexts;
import static com.allelor.kpgov.InspectionTest.pickerOk;
import static com.allelor.kpgov.InspectionTest.tapRow;
import static com.allelor.kpgov.InspectionTest.texts;
import static com.allelor.kpgov.InspectionTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.location.Address;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.allelor.fragments.RegulatoryStepTwo;
import com.allelor.others.UserDetails;
import com.allelor.services.GeocodeAddressIntentService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.BackEnd;

public class RegulatoryInspectionTest extends AppTest {

    /**
     * Returns the stub store's list for the table itself, so callers can read rows the app just
     * wrote and also add or remove rows before a screen loads them.
     */
    private List<JsonObject> rows(String table) {
        return backEnd.store.table(table);
    }

    /**
     * Opens the list with an empty intent and returns only once a known seeded inspection has been
     * bound, so callers can tap rows without racing the load.
     */
    private RegulatoryFunctionListActivity list() throws InterruptedException {
        RegulatoryFunctionListActivity list = open(RegulatoryFunctionListActivity.class, new Intent());
        waitUntil(() -> texts(list.findViewById(R.id.regulatory_inspection_recycler_view)).contains("Price control drive"));
        return list;
    }

    /** Opens step two by "add more" on the first inspection of the list, and waits for its form. */
    private RegulatoryInspectionStepTwoActivity stepTwo(RegulatoryFunctionListActivity list) throws InterruptedException {
        ((ViewGroup) list.findViewById(R.id.regulatory_inspection_recycler_view)).getChildAt(0).findViewById(R.id.btn_add_more).performClick();
        // The "add more" tap only records a started intent; opening it here is what actually
        // creates step two, and the wait covers its asynchronous form load.
        RegulatoryInspectionStepTwoActivity two = open(RegulatoryInspectionStepTwoActivity.class, nextStarted(list));
        waitUntil(() -> two.findViewById(R.id.layout_main_step_two).getVisibility() == View.VISIBLE);
        return two;
    }

    /**
     * Picks go bazar, then market, then shop, each by the label passed in, so the three names must
     * match entries the stub data offers for that parent.
     */
    private static void pickShop(Activity a, String bazar, String market, String shop) throws InterruptedException {
        a.findViewById(R.id.layout_bazar).performClick();
        choose(bazar);
        a.findViewById(R.id.layout_market).performClick();
        choose(market);
        a.findViewById(R.id.layout_shop).performClick();
        choose(shop);
    }

    /** Fills the visit's violation, time and remarks, submits it and waits for the screen to close. */
    private static void submitVisit(RegulatoryInspectionStepTwoActivity two) throws InterruptedException {
        two.findViewById(R.id.layout_violation).performClick();
        choose("Adulteration");
        two.findViewById(R.id.layout_inspection_time).performClick();
        pickerOk(two, "time_dialog");
        type(two, R.id.txt_inspection_remarks, "Oil samples taken");
        // Submitting finishes the screen only after the back-end call returns, so the wait on
        // isFinishing is what makes the stored visit readable afterwards.
        two.findViewById(R.id.btn_submit_regulatory_inspection).performClick();
        waitUntil(two::isFinishing);
    }

    /** Opens the new-shop form by the shop list's add button. */
    private AddShopActivity addShop() throws InterruptedException {
        // The form is reached the way a user reaches it, through the shop list's add button, and
        // the returned activity is built from that button's started intent.
        ShopListActivity shops = open(ShopListActivity.class, new Intent());
        shops.findViewById(R.id.fab_btn_new_shop).performClick();
        return open(AddShopActivity.class, nextStarted(shops));
    }

    /**
     * The row tap is checked twice: first the extras it passes on, then the detail screen built
     * from that same intent, whose shop rows, history dialog and attachment tile are exercised in
     * turn.
     */
    @Test
    public void listOpensAnInspectionWithItsShopsAndAttachment() throws Exception {
        signIn("amina", "secret1");
        RegulatoryFunctionListActivity list = list();
        tapRow(list.findViewById(R.id.regulatory_inspection_recycler_view), "Price control drive");
        Intent next = nextStarted(list);
        assertEquals("Inspection Officer Peshawar", next.getStringExtra("officers"));
        // The default 0 makes the assertion fail when the extra is missing, rather than pass on a
        // default that happens to equal 1.
        assertEquals(1, next.getIntExtra("total_fir", 0));
        RegulatoryFunctionDetailActivity detail = open(RegulatoryFunctionDetailActivity.class, next);
        View shops = detail.findViewById(R.id.layout_inspection_shops);
        waitUntil(() -> texts(shops).contains("Khyber Dry Fruits"));
        assertTrue(texts(shops).containsAll(List.of("Afridi Cloth House", "5000")));
        tapRow(shops, "Khyber Dry Fruits");
        waitUntil(() -> dialogTexts().contains("PS Khan Raziq"));
        assertTrue(dialogTexts().contains("N/A"));
        // The dialog is closed by its CLOSE row, so the attachment tile below is tapped with no
        // earlier dialog still on top.
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CLOSE");
        // The third child of the shops layout holds the attachment row used here, and its first
        // tile is the one tapped.
        View tile = ((ViewGroup) ((ViewGroup) shops).getChildAt(2).findViewById(R.id.layout_attachments)).getChildAt(0);
        tile.findViewById(R.id.layout_file).performClick();
        // Opening a file is expected to show a new dialog, and getLatestDialog returns that one
        // rather than the closed history dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Covers validation, the officer picker round trip, the saved row and the result chain that
     * makes the list reload.
     */
    @Test
    public void stepOneCreatesTheInspectionWhichThenShowsInTheList() throws Exception {
        signIn("amina", "secret1");
        RegulatoryFunctionListActivity list = list();
        list.findViewById(R.id.fab_btn_new_regulatory_function).performClick();
        Intent toStepOne = nextStarted(list);
        RegulatoryInspectionStepOneActivity one = open(RegulatoryInspectionStepOneActivity.class, toStepOne);
        waitUntil(() -> one.findViewById(R.id.layout_main_step_one).getVisibility() == View.VISIBLE);
        type(one, R.id.txt_inspection_title, "Milk quality drive");
        one.findViewById(R.id.btn_save_next_regulatory_inspection).performClick();
        // Saving with only a title must stop at the date check, so no step-two intent is started
        // yet.
        assertEquals("Select date of inspection", ShadowToast.getTextOfLatestToast());

        one.findViewById(R.id.layout_inspection_date).performClick();
        pickerOk(one, "inspection_date_dialog");
        one.findViewById(R.id.btn_add_officers).performClick();
        Intent toOfficers = nextStarted(one);
        assertTrue(toOfficers.getStringExtra("list").contains("Deputy Commissioner Mardan"));
        // The officer screen is never opened: its result is fed straight back, holding the one
        // chosen id as a string list under "result".
        shadowOf(one).receiveResult(toOfficers, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", new ArrayList<>(List.of("504"))));
        type(one, R.id.txt_inspection_desc, "Dairy shops");
        one.findViewById(R.id.btn_save_next_regulatory_inspection).performClick();
        Intent toStepTwo = nextStarted(one);
        assertEquals(RegulatoryInspectionStepTwoActivity.class.getName(), toStepTwo.getComponent().getClassName());
        // Index 2 is the third stored inspection, the row this save is expected to have added
        // after the seeded ones.
        JsonObject saved = rows("reg_inspections").get(2);
        assertEquals("Milk quality drive", saved.get("title").getAsString());
        // Step one is expected to keep the new inspection's id in user preferences, presumably for
        // the later step, and it must equal the stored row's id.
        assertEquals(saved.get("id").getAsString(), InspectionTest.pref(UserDetails.INSPECTION_ID_STEP_ONE));

        // Step two's refresh result goes to step one first; step one's own result code and intent
        // are then forwarded to the list, as the real chain of finishing screens would do.
        shadowOf(one).receiveResult(toStepTwo, Activity.RESULT_OK, new Intent().putExtra("refresh", true));
        shadowOf(list).receiveResult(toStepOne, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
        waitUntil(() -> texts(list.findViewById(R.id.regulatory_inspection_recycler_view)).contains("Milk quality drive"));
    }

    /**
     * Submits a full visit, with a checked item, a violation, a time, remarks and an FIR with its
     * police station, and then checks the stored row and the list refresh.
     */
    @Test
    public void stepTwoRecordsTheShopVisitWithItsChecklist() throws Exception {
        signIn("amina", "secret1");
        RegulatoryFunctionListActivity list = list();
        RegulatoryInspectionStepTwoActivity two = stepTwo(list);
        two.findViewById(R.id.btn_submit_regulatory_inspection).performClick();
        // With nothing picked, the first check to fail is the bazar one, so an empty submit shows
        // that toast.
        assertEquals("Select bazar", ShadowToast.getTextOfLatestToast());

        pickShop(two, "Qissa Khwani Bazar", "Dry Fruit Market", "Khyber Dry Fruits");
        View items = two.findViewById(R.id.layout_business_items), history = two.findViewById(R.id.layout_inspection_shops);
        waitUntil(() -> texts(items).contains("Cooking oil"));
        // The history row tapped here is the one showing "1", and its dialog is expected to list
        // the officer and a "NO" answer.
        tapRow(history, "1");
        waitUntil(() -> dialogTexts().contains("Inspection Officer Peshawar"));
        assertTrue(dialogTexts().contains("NO"));
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "CLOSE");
        ((ViewGroup) items).getChildAt(0).findViewById(R.id.img_cbx).performClick();
        two.findViewById(R.id.layout_violation).performClick();
        choose("Adulteration");
        two.findViewById(R.id.layout_inspection_time).performClick();
        pickerOk(two, "time_dialog");
        type(two, R.id.txt_inspection_remarks, "Oil samples taken");
        // Choosing FIR yes brings in the police-station picker, whose choice is then sent as
        // police_station_id.
        two.findViewById(R.id.rbtnFirYes).performClick();
        two.findViewById(R.id.layout_police_station).performClick();
        choose("PS Kabuli");
        two.findViewById(R.id.btn_submit_regulatory_inspection).performClick();
        waitUntil(two::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
        // Index 3 is the fourth stored visit; shop_id and police_station_id are compared as
        // strings because the stub keeps whatever the app sent.
        JsonObject visit = rows("reg_visits").get(3);
        assertEquals("2", visit.get("shop_id").getAsString());
        assertEquals("2", visit.get("police_station_id").getAsString());
        // Only the id of the checked item is sent, so the stored array holds a single object with
        // item_id 1 and no other keys.
        assertEquals("[{\"item_id\":1}]", visit.get("business_items").toString());

        // A fresh intent stands for the launch of step two, since receiveResult only needs an
        // intent to match; step two's result intent is what makes the list reload.
        Intent toStepTwo = new Intent(list, RegulatoryInspectionStepTwoActivity.class);
        shadowOf(list).receiveResult(toStepTwo, Activity.RESULT_OK, shadowOf(two).getResultIntent());
        waitUntil(() -> texts(list.findViewById(R.id.regulatory_inspection_recycler_view)).contains("3"));
    }

    /**
     * Checks that changing shop drops the first shop's checklist and history, and that the
     * attachment picked through the in-app file browser is uploaded with the visit.
     */
    @Test
    public void stepTwoUploadsThePickedPhotoWithTheLastPickedShopsVisit() throws Exception {
        signIn("amina", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file picker starts in Downloads only when that lies under its root, /mnt, as with /mnt/sdcard.
        ShadowEnvironment.setExternalStoragePublicDirectory(Files.createTempDirectory("storage").resolve("mnt/sdcard"));
        // The Downloads folder under the temporary root is created and given a three-byte file, so
        // the picker has exactly one known entry to find.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "shop-front.jpg").toPath(), new byte[]{1, 2, 3});
        RegulatoryInspectionStepTwoActivity two = stepTwo(list());
        pickShop(two, "Qissa Khwani Bazar", "Dry Fruit Market", "Khyber Dry Fruits");
        View items = two.findViewById(R.id.layout_business_items);
        // Both the checklist and the previous-history panel must have loaded for the first shop
        // before the shop is switched.
        waitUntil(() -> texts(items).contains("Cooking oil") && shown(two, R.id.layout_previous_history));
        ((ViewGroup) items).getChildAt(0).findViewById(R.id.img_cbx).performClick();
        two.findViewById(R.id.layout_shop).performClick();
        choose("Frontier Sweets");
        // Switching shop hides the history panel and empties the checklist, so the item checked
        // above for the first shop is not carried over.
        waitUntil(() -> !shown(two, R.id.layout_previous_history));
        assertEquals(List.of(), texts(items));
        two.findViewById(R.id.layout_violation).performClick();
        choose("Overpricing");
        two.findViewById(R.id.layout_inspection_time).performClick();
        pickerOk(two, "time_dialog");
        type(two, R.id.txt_inspection_remarks, "Rate list missing");
        two.findViewById(R.id.btn_add_attachment).performClick();
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.fileList);
        // List rows are not laid out in the test, so each row view is built from the adapter and
        // clicked when its text holds the file name.
        for (int p = 0; p < files.getCount(); p++) {
            View file = files.getAdapter().getView(p, null, files);
            if (texts(file).contains("shop-front.jpg")) files.performItemClick(file, p, p);
        }
        // The picker's select button confirms the choice, and one attachment tile must then appear
        // on the form.
        ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
        assertEquals(1, ((ViewGroup) two.findViewById(R.id.layout_items_attachment)).getChildCount());
        two.findViewById(R.id.btn_submit_regulatory_inspection).performClick();
        waitUntil(two::isFinishing);
        // The stored attachment is the address the stub returned for the uploaded file; shop_id
        // follows the last picked shop, and business_items is empty because the checklist was
        // cleared.
        JsonObject visit = rows("reg_visits").get(3);
        assertEquals("https://inspections.example/uploads/regulatory/shop-front.jpg", visit.get("attachment").getAsString());
        assertEquals("4", visit.get("shop_id").getAsString());
        assertEquals("[]", visit.get("business_items").toString());
    }

    /**
     * With the checklist request answering 500, the visit must still be submitted, carrying an
     * empty business_items array.
     */
    @Test
    public void stepTwoSubmitsTheVisitWhenThePickedShopsChecklistFailsToLoad() throws Exception {
        signIn("amina", "secret1");
        backEnd.on("/api/inspectionsv2/regulatory/inspections/business_items_history", req -> BackEnd.Reply.json(500, Map.of("error", true)));
        RegulatoryInspectionStepTwoActivity two = stepTwo(list());
        pickShop(two, "Qissa Khwani Bazar", "Dry Fruit Market", "Khyber Dry Fruits");
        // The loading dialog has to close after the failed request before the rest of the form can
        // be filled.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        submitVisit(two);
        JsonObject visit = rows("reg_visits").get(3);
        assertEquals("2", visit.get("shop_id").getAsString());
        assertEquals("[]", visit.get("business_items").toString());
    }

    /**
     * Checking an item, picking a lab, then unchecking and checking it again must reset the lab,
     * so the stored item carries no lab.
     */
    @Test
    public void stepTwoSendsNoLabForAnItemUncheckedAndCheckedAgain() throws Exception {
        signIn("amina", "secret1");
        RegulatoryInspectionStepTwoActivity two = stepTwo(list());
        pickShop(two, "Qissa Khwani Bazar", "Dry Fruit Market", "Khyber Dry Fruits");
        View items = two.findViewById(R.id.layout_business_items);
        waitUntil(() -> texts(items).contains("Cooking oil"));
        View item = ((ViewGroup) items).getChildAt(0);
        item.findViewById(R.id.img_cbx).performClick();
        item.findViewById(R.id.layout_lab).performClick();
        choose("FSL");
        item.findViewById(R.id.img_cbx).performClick();
        item.findViewById(R.id.img_cbx).performClick();
        // After the second check the lab field shows its prompt again instead of the lab picked
        // earlier.
        assertTrue(texts(item).contains("Select lab"));
        submitVisit(two);
        assertEquals("[{\"item_id\":1}]", rows("reg_visits").get(3).get("business_items").toString());
    }

    /**
     * A markets reply that is a JSON object without a list must end on the error layout with its
     * retry, not on the form.
     */
    @Test
    public void stepTwoOffersARetryWhenTheMarketsReplyHasNoList() throws Exception {
        signIn("amina", "secret1");
        // The reply is a plain map with only the error flag, which the stub sends as JSON without
        // the markets list the screen expects.
        backEnd.on("/api/inspectionsv2/markets", req -> Map.of("error", true));
        RegulatoryFunctionListActivity list = list();
        ((ViewGroup) list.findViewById(R.id.regulatory_inspection_recycler_view)).getChildAt(0).findViewById(R.id.btn_add_more).performClick();
        RegulatoryInspectionStepTwoActivity two = open(RegulatoryInspectionStepTwoActivity.class, nextStarted(list));
        waitUntil(() -> shown(two, R.id.layout_error));
        assertEquals("Unable to connect", text(two, R.id.error_text));
    }

    /**
     * Retrying after a failed first load must not show the violation entries twice in the picker.
     */
    @Test
    public void retryListsEachViolationOnce() throws Exception {
        signIn("amina", "secret1");
        // A shop row whose market_id matches no seeded market is added to the shops table so the
        // first load ends on the error layout, as the wait below requires.
        JsonObject broken = new JsonObject();
        broken.addProperty("id", 99);
        broken.addProperty("district_id", 1);
        broken.addProperty("market_id", 99);
        rows("shops").add(broken);
        RegulatoryInspectionStepTwoActivity two = open(RegulatoryInspectionStepTwoActivity.class, new Intent());
        waitUntil(() -> two.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        // The row is removed before the retry, so the second load can succeed and reach the form.
        rows("shops").remove(broken);
        two.findViewById(R.id.error_retry).performClick();
        waitUntil(() -> two.findViewById(R.id.layout_main_step_two).getVisibility() == View.VISIBLE);
        two.findViewById(R.id.layout_violation).performClick();
        waitUntil(() -> dialogTexts().contains("Select Violation"));
        List<ListView> lists = new ArrayList<>();
        // collect gathers the ListViews in the dialog's view tree; the first one is the violation
        // list, whose count must stay at three after the retry.
        InspectionTest.collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lists);
        assertEquals(3, lists.get(0).getCount());
    }

    /**
     * The detail button on a shop row opens a dialog with the owner, the description in brackets,
     * the location names and the service.
     */
    @Test
    public void shopDetailsShowTheOwnerAndTheAddFormOpens() throws Exception {
        signIn("amina", "secret1");
        // The "shop" extra set to true opens the list in the mode whose rows carry the detail
        // button.
        ShopListActivity shops = open(ShopListActivity.class, new Intent().putExtra("shop", true));
        View list = shops.findViewById(R.id.inspection_recycler_view);
        waitUntil(() -> texts(list).contains("Afridi Cloth House"));
        ((ViewGroup) list).getChildAt(0).findViewById(R.id.btn_shop_detail).performClick();
        waitUntil(() -> dialogTexts().contains("Gul Afridi"));
        assertTrue(dialogTexts().containsAll(List.of("(Wholesale cloth)", "Qissa Khwani Bazar", "Cloth Market", "Cloth", "Shah Wali")));
        shops.findViewById(R.id.fab_btn_new_shop).performClick();
        assertEquals(AddShopActivity.class.getName(), nextStarted(shops).getComponent().getClassName());
    }

    /**
     * Builds a shop through every picker, the services screen and the map, then checks the stored
     * row and that the shop appears in the list.
     */
    @Test
    public void newShopIsSentWithOneFieldPerServiceAndListed() throws Exception {
        signIn("amina", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AddShopActivity add = open(AddShopActivity.class, new Intent());
        waitUntil(() -> add.findViewById(R.id.layout_add_shop).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.btn_add_shop).performClick();
        // Submitting an empty form fails on the bazar first, so no shop row is written.
        assertEquals("Bazar required", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.layout_bazar).performClick();
        choose("Karkhano Bazar");
        // A bazar that offers no single market leaves the market field at its prompt, while the
        // next bazar fills its market in, as the two assertions show.
        assertEquals("Select market", text(add, R.id.txt_market));
        add.findViewById(R.id.layout_bazar).performClick();
        choose("Qissa Khwani Bazar");
        assertEquals("Cloth Market", text(add, R.id.txt_market));
        add.findViewById(R.id.layout_ownership).performClick();
        choose("Rented");
        add.findViewById(R.id.layout_shop_category).performClick();
        choose("Retail");
        add.findViewById(R.id.layout_service_type).performClick();
        choose("Cloth");
        add.findViewById(R.id.btn_add_services).performClick();
        Intent toServices = nextStarted(add);
        assertEquals("services", toServices.getStringExtra("tag"));
        // The services screen's result lists the chosen ids as strings; the form shows their names
        // and later sends them as the numbers 1 and 3.
        shadowOf(add).receiveResult(toServices, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", new ArrayList<>(List.of("1", "3"))));
        assertEquals(List.of("Tailoring", "Packing"), texts(add.findViewById(R.id.layout_items_services)));
        type(add, R.id.txt_owner_shopkeeper_name, "Zahid Ullah");
        type(add, R.id.txt_owner_shopkeeper_cnic, "1730155555551");
        // The typed 13 digits are grouped 5, 7 and 1 with dashes, so 1730155555551 becomes
        // 17301-5555555-1, and that dashed form is what is stored as tenant_cnic.
        assertEquals("17301-5555555-1", text(add, R.id.txt_owner_shopkeeper_cnic));
        type(add, R.id.txt_shop_name, "Zahid Tailors");
        add.findViewById(R.id.btn_get_location).performClick();
        Intent toMap = nextStarted(add);
        // With no location chosen yet, the map intent carries the default point and title,
        // compared to within 1e-9.
        assertEquals(34.015137, toMap.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals("Peshawar", toMap.getStringExtra("title"));
        shadowOf(add).receiveResult(toMap, Activity.RESULT_OK, new Intent().putExtra("latitude", 34.0081).putExtra("longitude", 71.5702));
        // The returned latitude 34.0081 is written with six decimals as 34.008100.
        assertEquals("34.008100", text(add, R.id.txt_latitude));
        add.findViewById(R.id.btn_add_shop).performClick();
        waitUntil(add::isFinishing);
        // Index 4 is the fifth stored shop, the one this form is expected to have added.
        JsonObject shop = rows("shops").get(4);
        assertEquals("[1,3]", shop.get("service_types").toString());
        assertEquals("17301-5555555-1", shop.get("tenant_cnic").getAsString());

        ShopListActivity shops = open(ShopListActivity.class, new Intent());
        RecyclerView listed = shops.findViewById(R.id.inspection_recycler_view);
        // A RecyclerView binds only rows that fit in view, so each poll scrolls to position 3
        // before reading texts, until the new shop's name is bound.
        waitUntil(() -> { listed.scrollToPosition(3); return texts(listed).contains("Zahid Tailors"); });
    }

    /**
     * The form's markets load failing with an object that has no list must show the retry layout
     * with its connect message.
     */
    @Test
    public void newShopFormOffersARetryWhenTheMarketsReplyHasNoList() throws Exception {
        signIn("amina", "secret1");
        backEnd.on("/api/inspectionsv2/markets", req -> Map.of("error", true));
        AddShopActivity add = addShop();
        waitUntil(() -> shown(add, R.id.layout_error));
        assertEquals("Unable to connect, try again", text(add, R.id.error_text));
    }

    /**
     * An empty bazar list is a different failure from a refused request, and shows its own message
     * on the same retry layout.
     */
    @Test
    public void newShopFormOffersARetryWhenTheDistrictHasNoBazar() throws Exception {
        signIn("amina", "secret1");
        backEnd.on("/api/inspectionsv2/bazars", req -> Map.of("error", false, "bazars", List.of()));
        AddShopActivity add = addShop();
        waitUntil(() -> shown(add, R.id.layout_error));
        assertEquals("No bazar found", text(add, R.id.error_text));
    }

    /**
     * Under a German default locale, where 34.0081 would print as 34,008100, the coordinates must
     * still be written with a decimal point.
     */
    @Test
    public void newShopLocationIsWrittenWithADecimalPointUnderACommaLocale() throws Exception {
        signIn("amina", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            AddShopActivity add = addShop();
            waitUntil(() -> shown(add, R.id.layout_add_shop));
            add.findViewById(R.id.btn_get_location).performClick();
            shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("latitude", 34.0081).putExtra("longitude", 71.5702));
            assertEquals("34.008100", text(add, R.id.txt_latitude));
            assertEquals("71.570200", text(add, R.id.txt_longitude));
        } finally {
            // The default locale is put back even when an assertion fails, so tests run later do
            // not inherit the German format.
            Locale.setDefault(locale);
        }
    }

    /**
     * Creates a bazar, then a market under that new bazar, and checks the stored tehsil and the
     * bazar list showing the new entry.
     */
    @Test
    public void newBazarAndMarketAreStoredAndListed() throws Exception {
        signIn("amina", "secret1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        AddBazarMarketActivity bazar = open(AddBazarMarketActivity.class, new Intent().putExtra("bazar", true));
        waitUntil(() -> bazar.findViewById(R.id.layout_add_bazar_market).getVisibility() == View.VISIBLE);
        type(bazar, R.id.txt_bazar_title, "Hashtnagri Bazar");
        bazar.findViewById(R.id.btn_add_bazar_market).performClick();
        // With a title but no tehsil, saving stops at the tehsil check.
        assertEquals("Select tehsil", ShadowToast.getTextOfLatestToast());
        bazar.findViewById(R.id.layout_tehsil).performClick();
        choose("Mathra");
        assertEquals("Mathra", text(bazar, R.id.txt_tehsil));
        bazar.findViewById(R.id.btn_get_location).performClick();
        shadowOf(bazar).receiveResult(nextStarted(bazar), Activity.RESULT_OK, new Intent().putExtra("latitude", 34.0107).putExtra("longitude", 71.5869));
        bazar.findViewById(R.id.btn_add_bazar_market).performClick();
        waitUntil(bazar::isFinishing);
        // The fourth stored bazar is the new one, and its tehsil_id is the id behind the tehsil
        // picked above.
        assertEquals("2", rows("bazars").get(3).get("tehsil_id").getAsString());

        AddBazarMarketActivity market = open(AddBazarMarketActivity.class, new Intent().putExtra("market", true));
        waitUntil(() -> market.findViewById(R.id.layout_add_bazar_market).getVisibility() == View.VISIBLE);
        market.findViewById(R.id.layout_bazar).performClick();
        // The market form's bazar picker must already offer the bazar created a moment earlier in
        // this test.
        choose("Hashtnagri Bazar");
        market.findViewById(R.id.layout_tehsil).performClick();
        choose("Peshawar City");
        type(market, R.id.txt_bazar_title, "Shoe Market");
        market.findViewById(R.id.btn_get_location).performClick();
        shadowOf(market).receiveResult(nextStarted(market), Activity.RESULT_OK, new Intent().putExtra("latitude", 34.0111).putExtra("longitude", 71.5871));
        market.findViewById(R.id.btn_add_bazar_market).performClick();
        waitUntil(market::isFinishing);

        InspectionExtraListActivity bazars = open(InspectionExtraListActivity.class, new Intent().putExtra("bazar", true));
        View rows = bazars.findViewById(R.id.inspection_recycler_view);
        waitUntil(() -> texts(rows).contains("Hashtnagri Bazar"));
        // Texts at positions 4 and 5 of the bound rows belong to the new bazar's row: its title,
        // then the value 1.
        assertEquals(List.of("Hashtnagri Bazar", "1"), texts(rows).subList(4, 6));
    }

    /**
     * When the bazar list request is refused, the market form opened from the market list must
     * show the retry layout.
     */
    @Test
    public void newMarketFormOffersARetryWhenTheBazarListIsRefused() throws Exception {
        signIn("amina", "secret1");
        backEnd.on("/api/inspectionsv2/bazar/list", req -> Map.of("error", true));
        InspectionExtraListActivity markets = open(InspectionExtraListActivity.class, new Intent().putExtra("market", true));
        markets.findViewById(R.id.fab_btn_new_market).performClick();
        AddBazarMarketActivity market = open(AddBazarMarketActivity.class, nextStarted(markets));
        waitUntil(() -> shown(market, R.id.layout_error));
        assertEquals("Unable to connect", text(market, R.id.error_text));
    }

    /** A stand-in for a play-services interface: records each call and answers with another stand-in or a default. */
    private static Object fake(Class<?> type, List<Object[]> calls) {
        // Methods declared by Object are answered locally without being recorded: equals by
        // identity, hashCode by identity hash, and toString with the interface name.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            // Every other call is recorded by name with its arguments, all into the same list, so
            // calls made on nested proxies are recorded in it too.
            calls.add(new Object[]{m.getName(), args});
            Class<?> r = m.getReturnType();
            // An interface return gets a new proxy over the same list; boolean, int and float get
            // false, 0 and 0f; any other return type gets null.
            return r.isInterface() ? fake(r, calls) : r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == float.class ? (Object) 0f : null;
        });
    }

    /** Taps the map at the point and returns the geocoding request it starts. */
    private static Intent tap(Object clicks, LatLng point) throws Exception {
        // The listener is reached by reflection because the test only has it as an Object taken
        // from a recorded call, and setAccessible lets the call go through when the listener's
        // class is not public.
        Method onMapClick = clicks.getClass().getMethod("onMapClick", LatLng.class);
        onMapClick.setAccessible(true);
        onMapClick.invoke(clicks, point);
        // A tap is expected to start the geocoding service, and its intent is returned so the
        // caller can either run the service or use the receiver it carries.
        Intent geocode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GeocodeAddressIntentService.class.getName(), geocode.getComponent().getClassName());
        return geocode;
    }

    @Test
    public void mapPointIsConfirmedWithItsAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // play-services' meta-data, which its own manifest adds to an app's (not merged here: see the report).
        ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // A fresh ApplicationInfo may have no metaData bundle, and the version is set only when
        // absent, so a value that is already there is kept.
        if (info.metaData == null) info.metaData = new Bundle();
        if (!info.metaData.containsKey("com.google.android.gms.version")) {
            info.metaData.putInt("com.google.android.gms.version", RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.google_play_services_version));
        }
        // The map is opened at a given point and title, the same extras the shop form sends.
        CustomMapActivity map = open(CustomMapActivity.class, new Intent().putExtra("latitude", 34.015137).putExtra("longitude", 71.524915).putExtra("title", "Peshawar"));
        // Under Robolectric the MapFragment never delivers a map: hand the screen one over recording stand-ins.
        List<Object[]> calls = new ArrayList<>();
        // The camera-update factory and the map each get a recording proxy over the same calls
        // list, so calls made through either one land in that list.
        CameraUpdateFactory.zza((ICameraUpdateFactoryDelegate) fake(ICameraUpdateFactoryDelegate.class, calls));
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class, calls)));
        // The first recorded setOnMapClickListener call holds the screen's listener as its first
        // argument.
        Object clicks = ((Object[]) calls.stream().filter(c -> c[0].equals("setOnMapClickListener")).findFirst().get()[1])[0];

        // Robolectric's Geocoder knows no address: the service replies without one, and the raw point is offered.
        Robolectric.buildIntentService(GeocodeAddressIntentService.class, tap(clicks, new LatLng(34.0081, 71.5702))).create().handleIntent();
        // With no address found, the dialog shows the raw point as given, 34.0081 with no padding.
        waitUntil(() -> dialogTexts().contains("LATITUDE: 34.0081\nLONGITUDE: 71.5702"));
        // Answering NO closes the dialog, and the test waits until no dialog text remains before
        // the next tap.
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "NO");
        waitUntil(() -> dialogTexts().isEmpty());

        // The reply the service sends when the Geocoder finds the address.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Qissa Khwani Bazar");
        address.setAddressLine(1, "Peshawar");
        Bundle found = new Bundle();
        // The address goes under the bundle key, and the receiver is read from the intent under
        // the extra key; both keys must match the ones the service and screen use, or nothing
        // reaches the dialog.
        found.putParcelable("com.sample.foo.simplelocationapp.RESULT_ADDRESS", address);
        ResultReceiver receiver = tap(clicks, new LatLng(34.0107, 71.5869)).getParcelableExtra("com.sample.foo.simplelocationapp.RECEIVER");
        receiver.send(0, found);
        // With an address the point is written with six decimals, so 34.0107 shows as 34.010700
        // ahead of the address lines; the expected text is formatted the same way, in the current
        // locale.
        String detail = String.format("Qissa Khwani Bazar, Peshawar\nLATITUDE: %.6f\nLONGITUDE: %.6f", 34.0107, 71.5869);
        waitUntil(() -> dialogTexts().contains(detail));
        tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES");
        // Answering YES finishes the screen at once with the confirmed point in its result intent.
        assertTrue(map.isFinishing());
        assertEquals(34.0107, shadowOf(map).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }

    /**
     * A planned inspection's step one must not move on to the shop fragment until a date is
     * chosen.
     */
    @Test
    public void plannedInspectionMovesOnToTheShopOnlyWithADate() throws Exception {
        signIn("amina", "secret1");
        // This screen is built directly with buildActivity and setup, and its form is awaited
        // before anything is tapped.
        NewRegulatoryInspectionActivity plan = Robolectric.buildActivity(NewRegulatoryInspectionActivity.class).setup().get();
        waitUntil(() -> shown(plan, R.id.layout_main_step_one));
        plan.findViewById(R.id.btn_save_next_regulatory_inspection).performClick();
        // Fragment transactions commit later, so pending ones are run first; otherwise the lookup
        // below could return null even when the next step had been started.
        plan.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Select inspection date", ShadowToast.getTextOfLatestToast());
        assertNull(plan.getSupportFragmentManager().findFragmentByTag(RegulatoryStepTwo.class.getName()));
        plan.findViewById(R.id.layout_inspection_date).performClick();
        pickerOk(plan, "inspection_date_dialog");
        plan.findViewById(R.id.btn_save_next_regulatory_inspection).performClick();
        plan.getSupportFragmentManager().executePendingTransactions();
        // Once a date is picked, the same save adds the step-two fragment under its class name as
        // the tag.
        assertNotNull(plan.getSupportFragmentManager().findFragmentByTag(RegulatoryStepTwo.class.getName()));
    }
}
