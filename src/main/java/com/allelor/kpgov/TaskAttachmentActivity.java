/*
 * Lets the user pick one file from device storage, give it a title, and send both as a multipart
 * POST for the activity whose id came in the launch intent. The picker callback stores the chosen
 * file in selectedAttachment and adds a row for it. The row's remove button clears the list and
 * the rows. The submit button checks the title and the selection before send_upload builds and
 * starts the request and shows a progress dialog. The upload receiver registered in onCreate
 * updates that dialog and dismisses it on error or completion. When the server reply has no error
 * flag set, the activity returns RESULT_OK with a "refresh" extra and finishes.
 */
package com.allelor.kpgov;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.alexbbb.uploadservice.AbstractUploadServiceReceiver;
import com.alexbbb.uploadservice.UploadRequest;
import com.alexbbb.uploadservice.UploadService;
import com.bumptech.glide.Glide;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.allelor.data.Attachment;
import com.allelor.fragments.ConfirmDialogFragment;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.others.UserDetails;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAttachmentActivity extends AppCompatActivity {
    private EditText txt_attachment_title;
    private TextInputLayout inputLayout_attachment_title;
    private AppCompatButton btn_attachment, btn_submit_attachment;
    private LinearLayout layout_attachment, layout_attachment_parent;
    /**
     * Files chosen for upload. The picker callback refuses a second entry, so the list holds at
     * most one element, and confirming removal empties it.
     */
    private ArrayList<Attachment> selectedAttachment = new ArrayList<>();

    /**
     * Sent as the activity_id form field. It stays empty when the intent has no extras, and
     * becomes null when extras exist without that key, because Bundle.getString returns null for a
     * missing key.
     */
    private String activity_id = "";
    /**
     * The crouton now on screen, kept so showCrouton can cancel it before showing the next
     * message.
     */
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private SharedPreferences pref;

    /**
     * Created again by each send_upload call. The upload receiver reaches the dialog only through
     * this field, so its callbacks act on the dialog of the latest submit.
     */
    private CustomProgressDialogFragment progressDialogFragment;

    private UploadRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_attachment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Private preferences file for user details. send_upload reads the stored user id from it
        // and falls back to an empty string when none is stored.
        pref = getSharedPreferences(UserDetails.USER_PREFERENCES, MODE_PRIVATE);

        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            activity_id = bundle.getString("activity_id");
        }

        inputLayout_attachment_title = (TextInputLayout) findViewById(R.id.inputLayout_attachment_title);
        txt_attachment_title = (EditText) findViewById(R.id.txt_attachment_title);

        btn_attachment = (AppCompatButton) findViewById(R.id.btn_attachment);
        btn_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePicker();
            }
        });

        btn_submit_attachment = (AppCompatButton) findViewById(R.id.btn_submit_attachment);
        btn_submit_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title check comes first. An empty or whitespace-only title shows "Title
                // required" even when no file is selected. A title with no file shows a toast. For
                // example, a title of "  " with a file still fails, because trim turns it into "".
                if (selectedAttachment.size() <= 0 || txt_attachment_title.getText().toString().trim().equals("")) {
                    if (txt_attachment_title.getText().toString().trim().equals("")) {
                        inputLayout_attachment_title.setError("Title required");
                    } else {
                        Toast.makeText(getApplicationContext(), "Select attachment to upload", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Clears an earlier "Title required" error before the upload starts.
                    inputLayout_attachment_title.setErrorEnabled(false);
                    send_upload(selectedAttachment);

                }
            }
        });

        layout_attachment = (LinearLayout) findViewById(R.id.layout_attachment);
        layout_attachment_parent = (LinearLayout) findViewById(R.id.layout_attachment_parent);

        // Upload events reach this activity for its whole lifetime, including while it is in the
        // background, so the progress dialog is updated or dismissed by those events.
        uploadReceiver.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so upload events stop reaching this activity
        // once it is destroyed.
        uploadReceiver.unregister(this);
    }

    /**
     * Shows a blocking progress dialog, builds one POST request with the auth, user, activity and
     * title fields plus the attachment files, and hands it to the upload service. The result
     * arrives later through uploadReceiver.
     */
    private void send_upload(ArrayList<Attachment> attachments) {
        progressDialogFragment = CustomProgressDialogFragment.newInstance("Please wait...");
        // Not cancelable, so the user stays in the waiting state. Only a receiver callback or a
        // failed start dismisses it.
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.show(getSupportFragmentManager(), "attachments");

        // A random UUID is the upload id, so each submit is a separate upload. The receiver
        // callbacks get this id but never compare it.
        request = new UploadRequest(getApplicationContext(), UUID.randomUUID().toString(), "https://portal.example/api/atrack/activities/add_file");

        request.setMethod("POST");
        request.addParameter("public_key", UserDetails.PUBLIC_KEY);
        request.addParameter("hash", UserDetails.HASH);
        // The user id is read at submit time, so it reflects the current login stored in
        // preferences.
        request.addParameter("user_id", pref.getString(UserDetails.USER_ID_ATS, ""));
        request.addParameter("activity_id", activity_id);
        request.addParameter("title", txt_attachment_title.getText().toString());

        // Each file's form field name and MIME type come from its extension. Images go under
        // "activity_attachments" and all other handled types under "comment_attachment". An
        // extension that matches no branch adds no file, so the request then carries only the text
        // fields. For example, "report.xlsx" goes out as the spreadsheetml type, "photo.png" as
        // image/png and "photo.jpg" as image/jpeg. The equals checks match only the lowercase
        // spellings listed.
        for (int a = 0; a < attachments.size(); a++) {
            String ext = Utils.getFileExt(attachments.get(a).getAttachment_file());

            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")) {
                request.addFileToUpload(attachments.get(a).getAttachment_file(), "activity_attachments", attachments.get(a).getAttachment_title(), ext.equals("png") ? "image/png" : "image/jpeg");
            }
            if (ext.equals("pdf")) {
                request.addFileToUpload(attachments.get(a).getAttachment_file(), "comment_attachment", attachments.get(a).getAttachment_title(), "application/pdf");
            }

            if (ext.equals("doc") || ext.equals("docx")) {
                request.addFileToUpload(attachments.get(a).getAttachment_file(), "comment_attachment", attachments.get(a).getAttachment_title(), ext.equals("docx") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/msword");
            }
            if (ext.equals("pptx") || ext.equals("ppt")) {
                request.addFileToUpload(attachments.get(a).getAttachment_file(), "comment_attachment", attachments.get(a).getAttachment_title(), ext.equals("pptx") ? "application/vnd.openxmlformats-officedocument.presentationml.presentation" : "application/vnd.ms-powerpoint");
            }
            if (ext.equals("xlsx") || ext.equals("xls")) {
                request.addFileToUpload(attachments.get(a).getAttachment_file(), "comment_attachment", attachments.get(a).getAttachment_title(), ext.equals("xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : "application/vnd.ms-excel");
            }
            if (ext.equals("zip")) {
                request.addFileToUpload(attachments.get(a).getAttachment_file(), "comment_attachment", attachments.get(a).getAttachment_title(), "application/zip");
            }
        }

        // Texts for the upload service's notification: the app name as title, then the
        // in-progress, success and error messages.
        request.setNotificationConfig(R.mipmap.logo_kp_gov,
                getString(R.string.app_name),
                "Uploading Attachment",
                "Attachment Uploaded Successfully!",
                "Error during Uploading Attachment",
                false);

        // If starting the upload throws, this dismisses the dialog here and shows the exception's
        // message in a toast.
        try {
            UploadService.startUpload(request);
        } catch (Exception exc) {
            progressDialogFragment.dismiss();
            Toast.makeText(getApplicationContext(), "Upload Request. " + exc.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives upload service events for as long as it is registered. The field is initialised
     * before onCreate runs, so the register call there always finds it.
     */
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

        @Override
        public void onProgress(String uploadId, int progress) {
            // Shows the percentage on a second line. For example, a progress of 42 gives
            // "Uploading...\n42%".
            progressDialogFragment.setProgressText("Uploading...\n" + progress + "%");
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            exception.printStackTrace();
            // dismissAllowingStateLoss is used because these events can arrive after the activity
            // has saved its state in the background. A plain dismiss would throw
            // IllegalStateException there.
            progressDialogFragment.dismissAllowingStateLoss();
            Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCompleted(String uploadId, int serverResponseCode, String serverResponseBody) {
            progressDialogFragment.dismissAllowingStateLoss();

            Log.i("AndroidUploadService", "Upload with ID " + uploadId + " has been completed with HTTP "
                    + serverResponseCode + ". Response from server: " + serverResponseBody);

            // An HTTP completion is not treated as success by itself. If the body's "error" flag
            // is true, the server's message is shown in a crouton and the activity stays open. A
            // body that is not JSON, or has no boolean "error", throws JSONException, and the
            // parser's message is shown instead. Only a false flag reaches the success path.
            try {
                JSONObject jsonObject = new JSONObject(serverResponseBody);
                if (jsonObject.getBoolean("error")) {
                    showCrouton(R.color.not_connected, jsonObject.getString("message"));
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showCrouton(R.color.not_connected, e.getMessage());
                return;
            }

            // Returns RESULT_OK with refresh=true so the caller can reload its data, then closes
            // this screen.
            Toast.makeText(getApplicationContext(), "Attachment uploaded successfully!", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("refresh", true);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Opens a file picker for one file with one of the listed extensions, starting in the public
     * Downloads directory. The properties are filled in after the dialog is built, and
     * setProperties then applies them before the dialog is shown.
     */
    private void openFilePicker() {
        DialogProperties properties = new DialogProperties();
        FilePickerDialog dialog = new FilePickerDialog(TaskAttachmentActivity.this, properties);
        dialog.setPositiveBtnName("Select");
        dialog.setNegativeBtnName("Cancel");
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.extensions = new String[]{"pdf", "doc", "docx", "jpg", "jpeg", "png", "pptx", "ppt", "xlsx", "zip"};

        properties.offset = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

        dialog.setProperties(properties);
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // While one file is held, a further selection is rejected with a toast. The user
                // must remove the current file first.
                if (selectedAttachment.size() > 0) {
                    Toast.makeText(getApplicationContext(), "Only 1 file can be attached", Toast.LENGTH_LONG).show();
                } else {
                    // In single-selection mode the chosen path is the first array element.
                    File file = new File(files[0]);

                    Attachment attachment = new Attachment();
                    attachment.setAttachment_file(file.getAbsolutePath());
                    // The title is the text after the last slash. For example,
                    // "/storage/emulated/0/Download/plan.pdf" gives "plan.pdf". send_upload passes
                    // this title as the uploaded file's name.
                    attachment.setAttachment_title(file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/") + 1));

                    selectedAttachment.add(attachment);

                    // Adds the row for the file, then shows the attachment area and the divider
                    // line that removal hides again.
                    layout_attachment_parent.addView(getFileLayout(TaskAttachmentActivity.this, attachment));
                    layout_attachment.setVisibility(View.VISIBLE);
                    findViewById(R.id.line_title).setVisibility(View.VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Inflates one attachment row showing the file name, full path and a thumbnail, and wires its
     * remove button to the confirm dialog. The row is inflated without a parent, and the caller
     * attaches it.
     */
    private View getFileLayout(Context context, final Attachment file) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_file = infalInflater.inflate(R.layout.layout_task_file_attached, null);

        LinearLayout layout_file = (LinearLayout) view_file.findViewById(R.id.layout_file);
        ImageView image_file = (ImageView) layout_file.findViewById(R.id.image_attachment);
        TextView txt_file_name = (TextView) layout_file.findViewById(R.id.txt_file_name);
        TextView txt_file_path = (TextView) layout_file.findViewById(R.id.txt_file_path);

        txt_file_name.setText(file.getAttachment_title());
        txt_file_path.setText(file.getAttachment_file());

        // The extension picks the thumbnail. Images are loaded from the file path through Glide
        // and cropped to fill the view. Document types with a case get a fixed icon. Any other
        // extension, such as pptx, gets the generic file icon.
        String ext = Utils.getFileExt(file.getAttachment_file());

        // set file thumbnail
        switch (ext) {
            case "doc":
                image_file.setImageResource(R.drawable.doc);
                image_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "pdf":
                image_file.setImageResource(R.drawable.pdf);
                image_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "ppt":
                image_file.setImageResource(R.drawable.ppt);
                image_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "zip":
                image_file.setImageResource(R.drawable.zip);
                image_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "jpg":
            case "png":
            case "jpeg":
                Glide.with(context)
                        .load(file.getAttachment_file())
                        .crossFade()
                        .into(image_file);
                image_file.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case "docx":
                image_file.setImageResource(R.drawable.docx);
                image_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case "xlsx":
                image_file.setImageResource(R.drawable.xlsx);
                image_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            default:
                txt_file_name.setText(file.getAttachment_title());
                image_file.setImageResource(R.drawable.file);
                image_file.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }

        // delete attachment
        ImageButton btn_remove_attachment = (ImageButton) layout_file.findViewById(R.id.btn_remove_attachment);
        // After the user confirms, everything is cleared: all rows, the area and divider
        // visibility, and the list. This matches the single-file limit, where the one row is the
        // whole selection.
        btn_remove_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
                        "Delete",
                        "The attachment will be removed, continue?",
                        "att_dialog",
                        true);
                fragment.setOnYesClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                    @Override
                    public void onConfirmYes(String tag) {
                        // The listener receives the tag given to newInstance, and only
                        // "att_dialog" triggers the removal.
                        if (tag.equals("att_dialog")) {
                            findViewById(R.id.line_title).setVisibility(View.GONE);
                            layout_attachment_parent.removeAllViews();
                            layout_attachment.setVisibility(View.GONE);
                            selectedAttachment.clear();
                        }
                    }

                    @Override
                    public void onConfirmNo(String tag) {

                    }
                });
                fragment.show(getSupportFragmentManager(), "att_dialog");
            }
        });

        return view_file;
    }

    // crouton with custom view
    private void showCrouton(int colorId, String info) {
        // Inflates a message view whose background comes from the given color resource. Any
        // crouton still on screen is cancelled first so messages don't stack, and the new one is
        // shown inside crouton_view.
        View mView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layoutCroutonText = (LinearLayout) mView.findViewById(R.id.layoutCroutonText);
        layoutCroutonText.setBackgroundColor(getResources().getColor(colorId));
        TextView txtInfoCrouton = (TextView) mView.findViewById(R.id.txtInfoCrouton);
        txtInfoCrouton.setText(info);
        if (crouton != null) {
            crouton.cancel();
        }
        crouton = Crouton.make(this, mView, crouton_view);
        crouton.show();
    }

    public boolean isConnected() {
        // Returns true when either the mobile or the wifi network is connected or connecting. The
        // null checks cover devices where getNetworkInfo returns null because that network type is
        // absent.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, closes the screen without calling
        // setResult. The caller then gets the default RESULT_CANCELED and no refresh extra.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
