/*
 * Robolectric tests that drive the upload flows screen by screen, as a driver would, against the
 * stub server that AppFixture starts. A flow starts from a home menu row or a deep link. The test
 * moves on by taking the next started intent, passing it through a parcel and building its
 * activity. Camera, gallery, scanner and preview results are fed back by hand with receiveResult
 * or newIntent. setUp gives each test a freshly registered, confirmed driver with ACME active and
 * a resumed home screen. Helpers idle the main looper before reading views so posted work has run,
 * and started() consumes starts in order, so each started intent must be read before the next one.
 */
package com.vellaria.transflonowplus.uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.helpers.BatchHelper;
import com.vellaria.transflonowplus.data.model.ondemand.TODBatchListWrapperObject;
import com.vellaria.transflonowplus.data.model.ondemand.TODBatchModel;
import com.vellaria.transflonowplus.data.provider.ExternalIntegrationHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.support.AppFixture;
import com.vellaria.transflonowplus.ui.activities.barcode.BarCodeScannerActivity;
import com.vellaria.transflonowplus.ui.activities.home.HomeActivity;
import com.vellaria.transflonowplus.ui.activities.home.IntegrationActivity;
import com.vellaria.transflonowplus.ui.activities.loads.LoadsScanListActivity;
import com.vellaria.transflonowplus.ui.activities.truckstop.TruckStopActivity;
import com.vellaria.transflonowplus.ui.activities.uploads.UploadSuccessfulActivity;
import com.vellaria.transflonowplus.ui.fragments.uploads.util.ChooseDoctypeDialogFragment;
import com.vellaria.transflonowplus.ui.widgets.TransField;
import com.vellaria.transflonowplus.ui.widgets.photo.ImageEditView;
import com.vellaria.transflonowplus.util.BehaviorHelper;
import com.vellaria.transflonowplus.util.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 10: jobs U1-U7, each driven from where the driver starts it, against the server stand-in; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadsJobsTest {

    /**
     * Built anew in setUp for each test; menu() clicks its rows to open a flow.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Throwable {
        // Integration data and the required-doc-type list outlive a test, so they are cleared
        // first; otherwise the types of a deep link opened earlier would still be offered first
        // and marked.
        ExternalIntegrationHelper.clearData();
        ExternalIntegrationHelper.ResetRequiredDocTypes();
        // Makes ACME the active recipient, so the menu, doc types and index fields are the ones
        // the stub server serves for ACME; registration stores Driver ID 2044.
        AppFixture.registeredUser("ACME");
        // setup() runs create, start and resume, so the list exists when menu() looks for a row.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** U1: scan a page, crop it to its corners, make it black and white, type it, index it, upload it. */
    @Test
    public void scanADocument() throws Exception {
        // The controller is kept, not just the activity, because pages come back to this list
        // through newIntent.
        ActivityController<? extends Activity> list = open(menu(home, "Scan documents"));
        // The list starts its instructions first; if they were not consumed here, the started()
        // below would return the instructions intent instead of the camera's.
        readInstructions(list.get());
        list.get().findViewById(R.id.btn_camera_scan).performClick();
        // The camera is given no result data, only the file behind EXTRA_OUTPUT, so the JPEG must
        // be written before the result is delivered.
        Intent camera = started(list.get());
        writeCameraJpeg(camera);
        shadowOf(list.get()).receiveResult(camera, Activity.RESULT_OK, null);

        Activity crop = open(started(list.get())).get();
        settle(crop);
        // The driver drags each corner of the frame onto the page's corners (10 % in from the edges).
        ImageEditView frame = (ImageEditView) crop.findViewById(R.id.iv_photo_edit_view);
        // Corners in the order top-left, top-right, bottom-right, bottom-left, matched by index to
        // getOffsetPoints; writeJpeg draws the white page from 10 % to 90 % of each side.
        float[][] page = {{0.1f, 0.1f}, {0.9f, 0.1f}, {0.9f, 0.9f}, {0.1f, 0.9f}};
        for (int i = 0; i < 4; i++) {
            drag(frame, frame.getOffsetPoints()[i], page[i]);
        }
        click(crop, "Next");
        settle(crop);

        Activity bitonal = open(started(crop)).get();
        settle(bitonal);
        // Cropping the 1200 x 900 image 10 % in on every side leaves 1200 x 0.8 = 960 by 900 x 0.8
        // = 720; the delta of 4 absorbs rounding in the touch-to-image mapping.
        Bitmap cropped = BitmapFactory.decodeFile(bitonal.getIntent().getStringExtra("croppedPath"));
        assertEquals(960, cropped.getWidth(), 4);
        assertEquals(720, cropped.getHeight(), 4);
        Bitmap bw = BitmapFactory.decodeFile(bitonal.getIntent().getStringExtra("bitonal"));
        // Pixel (10, 10) of the crop lies in the page's white margin, since the black bars start
        // 120 px further in, so the correction must make it pure white.
        assertEquals(Color.WHITE, bw.getPixel(10, 10));
        assertTrue(onlyBlackAndWhite(bw));

        click(bitonal, "Accept");
        // The asterisk marks a type the dialog shows as required; the row is found by its full
        // shown text.
        chooseInDialog(bitonal, "* BOL");
        settle(bitonal);
        // The black-and-white screen starts the list again with the typed page; handing it to the
        // existing list as a new intent keeps the pages it already holds.
        list.newIntent(parceled(started(bitonal)));
        assertEquals("BOL", rows(list.get()).get(0).get(1));

        click(list.get(), "Next");
        Activity fields = open(started(list.get())).get();
        type(fields, "Load number", "40211");
        click(fields, "Next");
        settle(fields);
        Activity confirm = open(started(fields)).get();
        // The confirmation screen counts pages and photos separately, e.g. "1 page" and "1 photo"
        // in the accident flow.
        assertShown(confirm, "1 page");
        String number = number(send(confirm));
        // Four groups of four digits joined by dashes, e.g. 7250-1010-0000-0002.
        assertTrue(number, number.matches("\\d{4}(-\\d{4}){3}"));
    }

    /** U2: an accident report (fields, a typed photo, a scanned page) sent; a claim's photo list takes its title. */
    @Test
    public void accidentAndClaimReports() throws Exception {
        Activity photos = accidentPhotoTyped("DAMAGE");
        // Column 1 of a photo row shows the type id and column 2 its name, by the order of the
        // row's text views.
        assertEquals("DAMAGE", rows(photos).get(0).get(1));
        assertEquals("Damage", rows(photos).get(0).get(2));

        click(photos, "Next");
        ActivityController<? extends Activity> pages = open(started(photos));
        scanPage(pages, "POLICE");
        click(pages.get(), "Next");
        Activity confirm = open(started(pages.get())).get();
        assertShown(confirm, "1 page");
        assertShown(confirm, "1 photo");
        // The viewer page lists the files of the uploaded zip: the PNG page, the JPEG photo and
        // the batch info file.
        String files = viewer(number(send(confirm)));
        assertTrue(files, files.contains("1.png") && files.contains("2.jpg") && files.contains("BatchInfo.json"));

        Activity claim = open(menu(home, "File a cargo claim")).get();
        readInstructions(claim);
        type(claim, "Load number", "40211");
        click(claim, "Next");
        // The claim's photo list shows the claim's title, checked on the screen after the claim's
        // fields.
        assertShown(open(started(claim)).get(), "Cargo claim");
    }

    /** U3: doc types a deep link requires are offered first and marked; one still missing stops the send. */
    @Test
    public void requiredDocTypesComeFirst() throws Exception {
        // The deep link names the recipient, the required doc types in lower case and a BOL number
        // to prefill.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("transflomobileplus://scan?recipientid=acme&doctypes=pod,lumper&BolNumber=B-77"));
        Activity integration = Robolectric.buildActivity(IntegrationActivity.class, link).setup().get();
        // IntegrationActivity handles the link and starts the documents list, which then starts
        // its instructions like the menu entry does.
        ActivityController<? extends Activity> list = open(started(integration));
        readInstructions(list.get());
        Activity bitonal = scanPageToTypes(list);
        List<String> offered = new ArrayList<>();
        for (List<String> row : dialogRows(bitonal)) offered.add(row.get(0));
        // Required types come first, in the link's order, upper-cased and marked with an asterisk;
        // the other ACME type follows unmarked.
        assertEquals(Arrays.asList("* POD", "* LUMPER", "BOL"), offered);
        chooseInDialog(bitonal, "* POD");
        settle(bitonal);
        list.newIntent(parceled(started(bitonal)));

        click(list.get(), "Next");
        Activity fields = open(started(list.get())).get();
        // BolNumber from the link prefills the field with the label "BOL number".
        assertEquals("B-77", field(fields, "BOL number").getValue());
        type(fields, "Load number", "40211");
        click(fields, "Next");
        settle(fields);
        Activity confirm = open(started(fields)).get();
        click(confirm, "Send all");
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        // Only POD was scanned, so the dialog names the one still missing, LUMPER, with its name.
        assertEquals("LUMPER Lumper receipt", shadowOf(missing).getMessage().toString().trim());
        // The negative button goes back to add pages instead of sending; the list gets the
        // add_more_pages intent and keeps its single page.
        missing.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent back = started(confirm);
        assertEquals("add_more_pages", back.getAction());
        list.newIntent(parceled(back));
        assertEquals(1, rows(list.get()).size());
    }

    /** U4 and a discard: a photo-scan photo picked from the gallery, then the batch discarded at confirmation. */
    @Test
    public void pickFromTheGalleryThenDiscard() throws Exception {
        // This flow starts at its index fields, before any photo.
        Activity fields = open(menu(home, "Trailer inspection")).get();
        readInstructions(fields);
        type(fields, "Trailer number", "T-5340");
        click(fields, "Next");
        Activity photos = open(started(fields)).get();
        click(photos, "Add existing");
        Intent pick = started(photos);
        // The gallery pick is expected to be a document-open request; its result carries a file
        // URI as data.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "trailer.jpg");
        // The public Pictures folder may not exist yet in the test's storage, so it is created
        // before writing.
        picked.getParentFile().mkdirs();
        writeJpeg(picked);
        shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        chooseInDialog(photos, "TIRES");
        settle(photos);
        assertEquals("TIRES", rows(photos).get(0).get(1));

        click(photos, "Next");
        Activity pages = open(started(photos)).get();
        // Unlike the documents list, which refuses Next with nothing scanned, this pages screen
        // goes on with no pages.
        click(pages, "Next");
        Activity confirm = open(started(pages)).get();
        assertShown(confirm, "1 photo");
        click(confirm, "Discard all");
        // The positive button confirms the discard: home is started and the confirmation screen
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(HomeActivity.class.getName(), started(confirm).getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    /** U5: a barcode fills the field whose button asked for it (the scanner's result, as it returns it). */
    @Test
    public void barcodeIntoAField() throws Exception {
        Activity fields = open(menu(home, "Trailer inspection")).get();
        readInstructions(fields);
        TransField trailer = field(fields, "Trailer number");
        // The field's image button starts the scanner, with the field's id in BarCodeFieldId so
        // the result can be routed back.
        trailer.getImageButton().performClick();
        Intent scanner = started(fields);
        assertEquals(BarCodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // What BarCodeScannerActivity.handleResult hands back for a decoded label.
        Intent result = new Intent().putExtra("BarCodeFieldId", scanner.getIntExtra("BarCodeFieldId", -1))
                .putExtra("BarCodeScannedResults", "T-5322");
        // The field with the returned id takes the scanned text as its value.
        shadowOf(fields).receiveResult(scanner, Activity.RESULT_OK, result);
        assertEquals("T-5322", trailer.getValue());
    }

    /** U6: a load's page sent: fields from the load, the zip with its page and batch info, the success screen's links. */
    @Test
    public void uploadForALoad() throws Exception {
        Activity loads = open(menu(home, "Scan for a load")).get();
        // row() waits until the server's loads list shows load 40233 before clicking it.
        ActivityController<? extends Activity> list = open(row(loads, "40233"));
        readInstructions(list.get());
        scanPage(list, "* BOL");
        click(list.get(), "Next");
        Activity fields = open(started(list.get())).get();
        // Load number, BOL number and destination zip come from the load record; Driver ID 2044
        // comes from the value stored at registration.
        assertEquals("40233", field(fields, "Load number").getValue());
        assertEquals("BOL-40233", field(fields, "BOL number").getValue());
        assertEquals("30316", field(fields, "Destination zip").getValue());
        assertEquals("2044", field(fields, "Driver ID").getValue());
        click(fields, "Next");
        settle(fields);
        Activity confirm = open(started(fields)).get();
        Activity success = send(confirm);
        String number = number(success);
        success.findViewById(R.id.rl_conf_viewer_link).performClick();
        Intent link = started(success);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        String url = link.getData().toString().trim();
        // The viewer link ends with the number without dashes: 7250-1010-0000-0002 becomes
        // 7250101000000002.
        assertTrue(url, url.endsWith("ConfNumber=" + number.replace("-", "")));
        String files = fetch(url);
        assertTrue(files, files.contains("1.png") && files.contains("BatchInfo.json"));
        click(success, "Close");
        // Close returns to the loads list, where this flow began.
        assertEquals(LoadsScanListActivity.class.getName(), started(success).getComponent().getClassName());
    }

    /** U7: on-demand batches listed from the server over the stale cache, which then holds them; one viewed, one searched for after a search that found none. */
    @Test
    public void onDemandBatches() throws Throwable {
        ProviderHelper cache = ProviderHelper.getInstance(AppFixture.app());
        // Seeds the ACME cache with one batch titled "Expired batch"; Gson's lenient parsing
        // accepts the unquoted keys and single quotes.
        cache.persistTODBatchList(new Gson().fromJson("{batchList:[{confirmationNumber:'1',title:'Expired batch'}]}",
                TODBatchListWrapperObject.class), "ACME");
        Activity list = open(menu(home, "On Demand")).get();
        // Done when the list has at least two rows and the first is no longer the cached batch,
        // i.e. the server's list has replaced the cache.
        AppFixture.await(() -> rows(list).size() >= 2 && !rows(list).get(0).get(0).equals("Expired batch"));
        List<String> first = rows(list).get(0);
        // Row columns are title, date, page count and expiry; the date is checked only by its
        // prefix, so whatever text follows it is ignored.
        assertEquals(Arrays.asList("Document 40244", "2 pages", "Expires in 28 days"), Arrays.asList(first.get(0), first.get(2), first.get(3)));
        assertTrue(first.get(1), first.get(1).startsWith("05/28/2025"));
        List<TODBatchModel> stored = cache.getTODBatchListByDivisionId("ACME");
        // Equal sizes show that the stored list is the server's alone, with the seeded batch gone;
        // its first entry matches the first row.
        assertEquals(rows(list).size(), stored.size());
        assertEquals("Document 40244", stored.get(0).getTitle());

        Activity viewer = open(row(list, "Accident report")).get();
        assertShown(viewer, "7250-1010-0000-0002");
        viewer.findViewById(R.id.rl_conf_viewer_link).performClick();
        // The viewer link is the viewer URI followed by the number without dashes.
        assertEquals(BehaviorHelper.getViewerUri() + "7250101000000002", started(viewer).getDataString());
        viewer.findViewById(R.id.rl_find_printer_link).performClick();
        Intent printers = started(viewer);
        assertEquals(TruckStopActivity.class.getName(), printers.getComponent().getClassName());
        // The printer link opens truck stops filtered to those with a printer.
        assertEquals(TruckStopActivity.TruckStopsFeaturesFilter.WITH_PRINTER, printers.getSerializableExtra("extra_feature"));

        click(list, "Search");
        Activity search = open(started(list)).get();
        type(search, "Confirmation number", "7250999999999999");
        click(search, "Submit");
        settle(search);
        // A number that matches nothing leaves the search open and shows this error dialog.
        assertEquals("No batch matches the search", errorMessage(search));
        // The confirmation number is emptied so that only the load number is searched; a match
        // opens the batch's screen.
        type(search, "Confirmation number", "");
        type(search, "Load number", "40244");
        click(search, "Submit");
        settle(search);
        assertShown(open(started(search)).get(), "7250-1010-0000-0001");
    }

    // ================================================================== the rules the jobs rest on

    // ------------------------------------------------------------------ required doc types

    /** A type the index validation names as required but absent from the pages is listed; the driver may send anyway. */
    @Test
    public void aRequiredTypeMissingIsListedButCanBeSentAnyway() throws Exception {
        ActivityController<? extends Activity> list = documentsList();
        addPage(list, "POD", "Proof of delivery");
        click(list.get(), "Next");
        Activity fields = open(started(list.get())).get();
        type(fields, "Load number", "40211");
        click(fields, "Next");
        settle(fields);
        Activity confirm = open(started(fields)).get();
        click(confirm, "Send all");
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        // Only POD was added, so the index validation names BOL as the missing required type.
        assertEquals("BOL Bill of lading", shadowOf(missing).getMessage().toString().trim());
        // The positive button sends anyway: the success screen is started despite the missing
        // type.
        missing.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(confirm);
        assertEquals(UploadSuccessfulActivity.class.getName(), started(confirm).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ the batch's contents

    /** An empty page list can't go on; a page removed leaves the list and the batch handed on. */
    @Test
    public void pagesRemovedLeaveTheBatch() throws Exception {
        ActivityController<? extends Activity> list = documentsList();
        click(list.get(), "Next");
        // With no pages, Next shows the error dialog and starts nothing.
        assertEquals("Scan at least one document.", errorMessage(list.get()));
        assertNull(shadowOf(list.get()).getNextStartedActivity());

        addPage(list, "BOL", "Bill of lading");
        addPage(list, "POD", "Proof of delivery");
        ListView pages = (ListView) list.get().findViewById(android.R.id.list);
        // getView builds a fresh row bound to item 0 (the BOL page); its remove button asks for
        // confirmation before removing.
        pages.getAdapter().getView(0, null, pages).findViewById(R.id.ib_upload_remove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, rows(list.get()).size());
        assertEquals("POD", rows(list.get()).get(0).get(1));

        click(list.get(), "Next");
        // The next screen gets the batch as a Parcelable in upload_model_extra; it holds only the
        // page left, POD.
        BatchHelper batch = started(list.get()).getParcelableExtra("upload_model_extra");
        assertEquals(1, batch.getBatchDocs().size());
        assertEquals("POD", batch.getBatchDocs().get(0).getName());
    }

    /** A photo's type changed in its preview replaces the type on the list. */
    @Test
    public void aPhotoTypeChangedInPreviewIsKept() throws Exception {
        Activity photos = accidentPhotoTyped("DAMAGE");
        ListView lv = (ListView) photos.findViewById(android.R.id.list);
        // Clicking the photo's row opens its preview.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent previewIntent = started(photos);
        Activity preview = open(previewIntent).get();
        click(preview, "Change photo type");
        chooseInDialog(preview, "SCENE");
        // The preview's result code and intent are handed back to the photo list by hand; the
        // intent goes through a parcel as a real result would.
        shadowOf(photos).receiveResult(previewIntent, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        idle();
        assertEquals("SCENE", rows(photos).get(0).get(1));
    }

    // ------------------------------------------------------------------ index-field errors

    /** Empty required fields stop at the screen; the server's reasons are listed per field; the corrected value alone is sent on. */
    @Test
    public void indexFieldErrorsAreShownAndCorrected() throws Exception {
        ActivityController<? extends Activity> list = documentsList();
        addPage(list, "BOL", "Bill of lading");
        click(list.get(), "Next");
        Activity fields = open(started(list.get())).get();
        click(fields, "Next");
        // An empty required field is reported by a toast and nothing is started.
        assertEquals("Load number field can't be empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fields).getNextStartedActivity());

        type(fields, "Load number", "99999");
        click(fields, "Next");
        settle(fields);
        AlertDialog invalid = ShadowAlertDialog.getLatestAlertDialog();
        // The server's reasons are listed one per line as "-<field label>: <reason>".
        assertEquals("-Load number: Load 99999 is not on file", shadowOf(invalid).getMessage().toString().trim());
        invalid.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button returns to the form with focus on the field that was rejected.
        assertNotNull(field(fields, "Load number").findFocus());

        type(fields, "Load number", "40211");
        click(fields, "Next");
        settle(fields);
        BatchHelper batch = started(fields).getParcelableExtra("upload_model_extra");
        // The batch carries ACME's four index fields, with Load number holding the corrected
        // 40211, not 99999.
        assertEquals(4, batch.getFields().size());
        assertEquals("40211", batch.getFieldById("LoadNumber").getValue());
    }

    // ------------------------------------------------------------------ helpers

    /** An accident's fields filled in and one photo taken and typed: its photo list. */
    Activity accidentPhotoTyped(String photoType) throws Exception {
        // Report an accident opens its fields first; a location is typed before its photo list is
        // reached.
        Activity fields = open(menu(home, "Report an accident")).get();
        readInstructions(fields);
        type(fields, "Accident location", "I-75 mile 160");
        click(fields, "Next");
        Activity photos = open(started(fields)).get();
        click(photos, "Take a photo");
        Intent camera = started(photos);
        writeCameraJpeg(camera);
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo's result opens the doc-type dialog, and the chosen type labels the photo's
        // row.
        chooseInDialog(photos, photoType);
        settle(photos);
        return photos;
    }

    /**
     * The Scan documents list with its instructions already dismissed, ready for pages.
     */
    ActivityController<? extends Activity> documentsList() throws Exception {
        ActivityController<? extends Activity> list = open(menu(home, "Scan documents"));
        readInstructions(list.get());
        return list;
    }

    /** A typed page back on the list, with the extras the black-and-white screen returns it with. */
    static void addPage(ActivityController<? extends Activity> list, String typeId, String typeName) throws Exception {
        // One JPEG file serves as the photo, cropped and bitonal image alike; only its path and
        // the typed doc type reach the list.
        File page = new File(StorageUtil.getExternalPhotoDir(list.get()), typeId + ".jpg_bitonal.png");
        writeJpeg(page);
        // An intent for the list's own class, parceled so the DocTypeModel extra arrives
        // unparceled as it would from another screen.
        list.newIntent(parceled(new Intent(list.get(), list.get().getClass())
                .putExtra("photo_image_extra", page.getPath()).putExtra("cropped_image_extra", page.getPath())
                .putExtra("bitonal_image_extra", page.getPath()).putExtra("chosen_doctype_extra", new DocTypeModel(typeId, typeName))
                .putExtra("thumb_extra", Uri.fromFile(page))));
        // Lets the list add the page before the caller reads its rows.
        idle();
    }

    static String errorMessage(Activity a) {
        // Idling first commits the fragment transaction that adds the error dialog under the tag
        // error_dialog.
        idle();
        DialogFragment error = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("error_dialog");
        return shadowOf((AlertDialog) error.getDialog()).getMessage().toString();
    }

    /** Clicks the home menu row showing the text and returns what it starts. */
    static Intent menu(HomeActivity home, String text) throws Exception {
        // The home menu is a list screen like any other, so the general row lookup serves.
        return row(home, text);
    }

    /** Waits (bounded) for a row of the screen's list showing the text, clicks it and returns what it starts. */
    static Intent row(Activity a, String text) throws Exception {
        ListView lv = (ListView) a.findViewById(android.R.id.list);
        // Waits because a list filled from the server may get its adapter or rows only later.
        AppFixture.await(() -> lv.getAdapter() != null && indexOf(lv, text) >= 0);
        int i = indexOf(lv, text);
        // Passes the adapter's own item id, as a real tap would, in case the screen's click
        // handler reads it.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
        return started(a);
    }

    /**
     * Builds each row afresh with getView and searches all of its text views, shown or not; -1
     * when no row has the text.
     */
    static int indexOf(ListView lv, String text) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (find(lv.getAdapter().getView(i, null, lv), text, false) != null) return i;
        }
        return -1;
    }

    /** The texts each row of the screen's list shows. */
    static List<List<String>> rows(Activity a) {
        // Idling first lets pending updates reach the adapter.
        idle();
        return rowsOf((ListView) a.findViewById(android.R.id.list));
    }

    /**
     * Texts in depth-first order of each row's views, hidden ones included, so column indices
     * follow the layout; a missing adapter gives an empty list.
     */
    static List<List<String>> rowsOf(ListView lv) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (View v : views(lv.getAdapter().getView(i, null, lv), new ArrayList<>())) {
                if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
            }
            rows.add(texts);
        }
        return rows;
    }

    /**
     * Pre-order walk that adds the root first, then each child's subtree in child order.
     */
    static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * contentEquals compares the text's characters, so styled text still matches; with shown set,
     * the view and all its ancestors must be visible.
     */
    static View find(View root, String text, boolean shown) {
        for (View v : views(root, new ArrayList<>())) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (!shown || v.isShown())) return v;
        }
        return null;
    }

    static void assertShown(Activity a, String text) {
        idle();
        // Searches the whole window, so a matching text in any view of the screen counts.
        assertNotNull("not shown: " + text, find(a.getWindow().getDecorView(), text, true));
    }

    static void click(Activity a, String text) {
        assertShown(a, text);
        // Clicks the first visible view with the text, after asserting that one exists.
        find(a.getWindow().getDecorView(), text, true).performClick();
        idle();
    }

    static Intent started(Activity a) {
        idle();
        // Each call consumes one start from the activity's queue, so a start read here can't be
        // read again and starts must be read in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started from " + a, i);
        return i;
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        // The target class comes from the intent's explicit component.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The intent goes through a parcel before the activity is built, so the screen reads
        // extras as it would on a device.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, parceled(intent)).setup();
        idle();
        return controller;
    }

    /** The intent as the started screen gets it: Android hands extras on through a parcel. */
    static Intent parceled(Intent intent) {
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The parcel must be rewound to its start before the intent is read back.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // Gives the copy the test's class loader so the app's Parcelable extras, such as
        // BatchHelper, can be unparceled when read.
        copy.setExtrasClassLoader(UploadsJobsTest.class.getClassLoader());
        return copy;
    }

    /** The first screen of a flow opens its scanning instructions; the driver reads them and taps OK. */
    static void readInstructions(Activity flow) throws Exception {
        Intent page = started(flow);
        Activity instructions = open(page).get();
        click(instructions, "OK");
        // The flow gets the instructions' own result code, with no data.
        shadowOf(flow).receiveResult(page, shadowOf(instructions).getResultCode(), null);
        idle();
    }

    /** A page through camera, crop and black-and-white correction, up to the doc-type dialog. */
    static Activity scanPageToTypes(ActivityController<? extends Activity> list) throws Exception {
        // The crop frame is left where it starts; only Next is clicked.
        list.get().findViewById(R.id.btn_camera_scan).performClick();
        Intent camera = started(list.get());
        writeCameraJpeg(camera);
        shadowOf(list.get()).receiveResult(camera, Activity.RESULT_OK, null);
        Activity crop = open(started(list.get())).get();
        settle(crop);
        click(crop, "Next");
        settle(crop);
        Activity bitonal = open(started(crop)).get();
        settle(bitonal);
        click(bitonal, "Accept");
        return bitonal;
    }

    /** A page scanned, typed and back on the list. */
    static void scanPage(ActivityController<? extends Activity> list, String type) throws Exception {
        Activity bitonal = scanPageToTypes(list);
        // The chosen type's text must match a dialog row exactly, asterisk included for a required
        // type.
        chooseInDialog(bitonal, type);
        settle(bitonal);
        list.newIntent(parceled(started(bitonal)));
        idle();
    }

    /** Sends the batch from the confirmation screen; returns the success screen. */
    static Activity send(Activity confirm) throws Exception {
        click(confirm, "Send all");
        settle(confirm);
        // Sending shows a progress dialog; the success screen is started once it has gone.
        return open(started(confirm)).get();
    }

    /** The confirmation number the success screen shows. */
    static String number(Activity success) {
        return ((TextView) success.findViewById(R.id.tv_confirmation_number)).getText().toString();
    }

    /** The stand-in's viewer page for a batch: the files its zip held. */
    static String viewer(String number) throws Exception {
        // The viewer URI takes the number's 16 digits without dashes.
        return fetch(BehaviorHelper.getViewerUri() + number.replace("-", ""));
    }

    static String fetch(String url) throws Exception {
        // Reads the whole response and decodes it as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits, bounded, until the screen's progress dialog has gone. */
    static void settle(Activity a) throws Exception {
        // A screen shows progress_dialog while it works; if the dialog was never added this
        // returns at once, so callers settle only after starting work.
        AppFixture.await(() -> ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
    }

    /** Drags a corner of the crop frame from one point to another (fractions of the image). */
    static void drag(ImageEditView view, float[] from, float[] to) {
        // The drawable's bounds mapped through the image matrix give the image's rectangle on
        // screen, so a fraction f becomes r.left + f x r.width.
        RectF r = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        view.getImageMatrix().mapRect(r);
        long t = SystemClock.uptimeMillis();
        // All three events share one down time so they form one gesture: down at the start point,
        // then move and up at the target.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.left + from[0] * r.width(), r.top + from[1] * r.height(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r.left + to[0] * r.width(), r.top + to[1] * r.height(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, r.left + to[0] * r.width(), r.top + to[1] * r.height(), 0));
    }

    /** The list of the doc-type dialog open on the screen. */
    static ListView dialogList(Activity a) {
        idle();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseDoctypeDialogFragment) {
                // The first ListView in the dialog's window is taken as its list of doc types.
                for (View v : views(((DialogFragment) f).getDialog().getWindow().getDecorView(), new ArrayList<>())) {
                    if (v instanceof ListView) return (ListView) v;
                }
            }
        }
        throw new AssertionError("no doc-type dialog on " + a);
    }

    static List<List<String>> dialogRows(Activity a) {
        return rowsOf(dialogList(a));
    }

    /** Taps the row of the open doc-type dialog whose type shows the text. */
    static void chooseInDialog(Activity a, String text) {
        ListView lv = dialogList(a);
        int i = indexOf(lv, text);
        assertTrue("no dialog row " + text, i >= 0);
        // The row position is also passed as its id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
    }

    static TransField field(Activity a, String label) {
        idle();
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<>())) {
            // Fields are matched by the name in their field config, not by any shown hint.
            if (v instanceof TransField && label.equals(((TransField) v).getFieldConfig().getFieldName())) return (TransField) v;
        }
        throw new AssertionError("no field " + label);
    }

    static void type(Activity a, String label, String value) {
        // Sets the text directly; an empty string clears the field.
        field(a, label).setText(value);
    }

    /** What the camera writes: a JPEG at the EXTRA_OUTPUT path the app gives it. */
    static void writeCameraJpeg(Intent camera) throws Exception {
        // The JPEG goes to the path of the EXTRA_OUTPUT URI the app put in the camera intent.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
    }

    /** A printed page (black lines on white) on a grey desk, 1200 x 900. */
    static void writeJpeg(File out) throws Exception {
        // On a grey 1200 x 900 desk, the white page runs from x 120 to 1080 and y 90 to 810.
        int w = 1200, h = 900;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.GRAY);
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        c.drawRect(w / 10f, h / 10f, w * 9 / 10f, h * 9 / 10f, p);
        p.setColor(Color.BLACK);
        // 5-px black bars every 12 px from y 180 up to 720 give (720 - 180) / 12 = 45 bars, from x
        // 240 to 960.
        for (int y = h / 5; y < h * 4 / 5; y += 12) {
            c.drawRect(w / 5f, y, w * 4 / 5f, y + 5, p);
        }
        try (OutputStream o = new FileOutputStream(out)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    static boolean onlyBlackAndWhite(Bitmap b) {
        // Samples every seventh pixel both ways; a pixel passes only if it is exactly opaque black
        // or white.
        for (int x = 0; x < b.getWidth(); x += 7) {
            for (int y = 0; y < b.getHeight(); y += 7) {
                int c = b.getPixel(x, y);
                if (c != Color.BLACK && c != Color.WHITE) return false;
            }
        }
        return true;
    }

    static void idle() {
        // Runs every task already due on the main looper, without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
