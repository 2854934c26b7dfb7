/*
 * Pages through a list of attachments passed in the launching intent. Each page is a MyFragment,
 * and a row of dots marks the current page. Titles and paths arrive as parallel lists, and a base
 * URL chosen from the extras turns bare file names into full URLs. One menu item switches between
 * Download and Open. checkFile sets the shared fileExist flag by looking for the file name in the
 * public Downloads folder and then rebuilds the menu. Download hands the file's URL to a viewing
 * app, while Open launches the copy already in Downloads through a chooser.
 */
package com.allelor.kpgov;

import android.Manifest;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.allelor.adapters.MyPageAdapter;
import com.allelor.fragments.InfoDialogFragment;
import com.allelor.fragments.MyFragment;
import com.allelor.main.AppController;
import com.allelor.others.Utils;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentActivity extends AppCompatActivity implements InfoDialogFragment.InfoDialogListener {

    private RelativeLayout crouton_view;
    private Crouton crouton;
    private ViewPager pager;
    private MyPageAdapter pageAdapter;
    /**
     * Taken from the title count; it sizes the dot row and bounds the loop in selectDot.
     */
    private int NUM_PAGES = 0;
    private ArrayList<String> files_path, files_title;
    private Menu menu;
    private Toolbar toolbar;
    private TextView txt_pager_counter;
    private List<ImageView> dots;
    private DownloadManager downloadManager;
    private long myDownloadReference;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverDownloadComplete;
    private BroadcastReceiver receiverNotificationClicked;
    /**
     * Written only by checkFile, and read when the menu is prepared and when the download item is
     * tapped.
     */
    private boolean fileExist = false;
    private boolean isCommentAttachment = false;
    /**
     * Base URL placed before bare file names in fileUrl; it is replaced by the "path" extra when
     * "kb" or "cp" is set.
     */
    private String file_path = "";
    private int index = 0;
    private boolean cp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        crouton_view = (RelativeLayout) findViewById(R.id.crouton_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            files_title = new ArrayList<>();
            files_path = new ArrayList<>();
            // Titles and paths must line up index by index: page i shows titles[i] and uses
            // paths[i].
            files_title = bundle.getStringArrayList("titles");
            files_path = bundle.getStringArrayList("paths");
            isCommentAttachment = bundle.getBoolean("is_comment");

            // The base URL depends on is_comment. If the "kb" or "cp" extra is set, the "path"
            // extra replaces it, and "kb" or "cp" also changes how the fragments are built.
            if (isCommentAttachment)
                file_path = "https://portal.example/uploads/activity_tracking/comment_attachments/";
            else
                file_path = "https://portal.example/uploads/activity_tracking/activity_attachments/";

            // "kb" is checked before "cp", and both read the same "path" extra, so setting both
            // gives the same base URL.
            if (bundle.getBoolean("kb"))
                file_path = bundle.getString("path");
            if (bundle.getBoolean("cp")) {
                cp = true;
                file_path = bundle.getString("path");
            }

            // Without an "index" extra the pager opens on the first page.
            if (bundle.containsKey("index"))
                index = bundle.getInt("index");
            NUM_PAGES = files_title.size();
        }

        // The dots have to exist before selectDot touches them; page 0 is marked first, and the
        // page listener moves the mark after that.
        addDots();
        selectDot(0);

        getSupportActionBar().setTitle(files_title.get(0));
        Log.i("title", files_title.get(0));
        List<Fragment> fragments = null;
        // The three-argument overload gives fragments full URLs and the cp flag; the other passes
        // the raw path entries.
        if (cp || bundle.getBoolean("kb"))
            fragments = getFragments(files_title.size(), isCommentAttachment, true);
        else
            fragments = getFragments(files_title.size(), isCommentAttachment);
        pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pageAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                getSupportActionBar().setTitle(files_title.get(position));
                // Each page change rechecks Downloads for that page's file, so the menu item
                // switches between Download and Open per page.
                checkFile(files_path.get(position));
                selectDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setCurrentItem(index);

        // Sets fileExist and the menu for the page shown first, without relying on the page
        // listener to run for it.
        checkFile(files_path.get(pager.getCurrentItem()));
    }

    private void addDots() {
        dots = new ArrayList< ImageView>();
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.dots);
        // Each dot is 8dp square with 3dp on each side, converted to pixels for this screen.
        for (int i = 0; i < NUM_PAGES; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.indicator_default));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utils.convertDpToPixel(8,this),(int) Utils.convertDpToPixel(8,this));
            params.leftMargin = (int) Utils.convertDpToPixel(3,this);
            params.rightMargin = (int) Utils.convertDpToPixel(3,this);
            dotsLayout.addView(dot, params);
            dots.add(dot);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_download:
                // With no local copy the item downloads; otherwise it opens the file already
                // stored in Downloads.
                if (!fileExist)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        TedPermission.with(this)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                .setPermissionListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        downloadAttachment_new();

                                    }

                                    @Override
                                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                                        // Shows the name of the first denied permission in an info
                                        // dialog.
                                        InfoDialogFragment.newInstance("Permission",deniedPermissions.get(0)).show(getSupportFragmentManager(),"permission");

                                    }
                                })
                                .check();
                    } else
                        downloadAttachment_new();
                else {

                    Log.i("path", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                            + "/" + files_path.get(pager.getCurrentItem())).getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds Downloads plus the path entry, the same location checkFile tests.
                    File file_new = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + files_path.get(pager.getCurrentItem()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri apkURI = FileProvider.getUriForFile(this,"kpemployeeportal.provider", file_new);
                        intent.setDataAndType(apkURI,Utils.getMimeType(apkURI.getPath()));
                    } else {
                        intent.setDataAndType(Uri.fromFile(file_new),Utils.getMimeType(file_new.getAbsolutePath()));
                    }

                    // A chooser lets the user pick the viewer each time, and the catch covers a
                    // type that no installed app can handle.
                    Intent intentChooser = Intent.createChooser(intent,"Choose an application to open with:");
                    try {
                        startActivity(intentChooser);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "No app installed for this type of file.", Toast.LENGTH_LONG).show();
                    }

                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Here the current file's URL is handed to whatever app views its MIME type.
     */
    private void downloadAttachment_new() {
        // fileUrl turns a bare name into a full URL before AppController resolves it.
        Uri uri = Uri.parse(AppController.resolveUrl(fileUrl(pager.getCurrentItem())));

        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // setDataAndType replaces the data from the constructor and adds the MIME type, so only
        // apps registered for that type are offered.
        intent.setDataAndType(uri , Utils.getMimeType(uri.getPath()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No app installed for this type of file.", Toast.LENGTH_LONG).show();
        }

    }

    private void showCrouton(int id, String message) {
        final View cstView = getLayoutInflater().inflate(R.layout.crouton_text_info, null);
        LinearLayout layout = (LinearLayout) cstView.findViewById(R.id.layoutCroutonText);
        layout.setBackgroundColor(getResources().getColor(id));
        TextView text = (TextView) cstView.findViewById(R.id.txtInfoCrouton);
        text.setText(message);
        // Cancels the crouton already showing, so only one is visible at a time.
        if (crouton != null)
            crouton.cancel();
        crouton = Crouton.make(AttachmentActivity.this, cstView, crouton_view);
        crouton.show();

    }

    /**
     * Wi-Fi is checked only when mobile is not connected or connecting.
     */
    public boolean isConnected() {
        boolean result = false;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null
                && netInfo.isConnectedOrConnecting()) {
            result = true;
        } else {
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null
                    && netInfo.isConnectedOrConnecting()) {
                result = true;
            }


        }
        return result;
    }

    /**
     * Saves the file under Downloads with the path entry as its name, so checkFile finds it there
     * once the download completes.
     */
    public void downloadAttachment() {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri Download_Uri = Uri.parse(files_path.get(pager.getCurrentItem()));
        DownloadManager.Request request = new DownloadManager.Request(Download_Uri);


        request.setTitle(files_path.get(pager.getCurrentItem()));


        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, files_path.get(pager.getCurrentItem()));


        //Restrict the types of networks over which this download may proceed.
        request.setVisibleInDownloadsUi(true);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        //Enqueue a new download and save the referenceId
        myDownloadReference = downloadManager.enqueue(request);

        IntentFilter intentFilter_complete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // The completion broadcast fires for every download on the device, so only the one
                // enqueued here is handled.
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (myDownloadReference == referenceId) {
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AttachmentActivity.this);
                    mBuilder.setSmallIcon(R.mipmap.logo_kp_gov);
                    Intent notificationIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                    startActivity(notificationIntent);
                    PendingIntent contentIntent = PendingIntent.getActivity(AttachmentActivity.this, 0, notificationIntent, 0);
                    mBuilder.setContentIntent(contentIntent);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.logo_kp_gov));
                    mBuilder.setContentTitle(files_path.get(pager.getCurrentItem()));
                    mBuilder.setContentText("Download completed!");
                    mBuilder.setSubText("Click to open the Downloads Folder!");
                    NotificationManager mNotificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed notification id 0 means each completion replaces the previous
                    // notification.
                    mNotificationManager.notify(0, mBuilder.build());
                    // Rechecks the current page so the menu flips to Open now that the file
                    // exists.
                    checkFile(files_path.get(pager.getCurrentItem()));
                    // The receiver unregisters itself after handling its single download.
                    unregisterReceiver(receiver);

                }
            }
        };
        registerReceiver(receiver, intentFilter_complete);
    }

    private void checkFile(String filename) {
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(root, filename);
        if (file.exists()) {
            fileExist = true;

            // invalidateOptionsMenu triggers onPrepareOptionsMenu, which reads fileExist to choose
            // the icon and title.
            invalidateOptionsMenu();
            Log.i("status File", "found");
        } else {
            fileExist = false;

            invalidateOptionsMenu();
            Log.i("status File", "not found");

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_download);
        if (!fileExist) {
            menuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_download));
            menuItem.setTitle("Download");

        } else {
            menuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_eye_open));
            menuItem.setTitle("Open");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private List<Fragment> getFragments(int num, boolean isCommentAttachment) {
        List<Fragment> fragmentList = new ArrayList<>();

        for (int i = 0; i < num; i++) {
            // Passes the raw path entry, not the full URL, together with the comment flag.
            fragmentList.add(MyFragment.newInstance(files_path.get(i), isCommentAttachment));
        }

        return fragmentList;
    }

    /**
     * Same as above, but passes each file's full URL and the cp flag to each fragment.
     */
    private List<Fragment> getFragments(int num, boolean isCommentAttachment, boolean cp) {
        List<Fragment> fragmentList = new ArrayList<>();

        for (int i = 0; i < num; i++) {
            fragmentList.add(MyFragment.newInstance(fileUrl(i), isCommentAttachment, cp));
        }

        return fragmentList;
    }

    /**
     * A path that is already a full URL stays as it is; a file name is taken under file_path.
     */
    private String fileUrl(int i) {
        // "report.pdf" becomes file_path + "report.pdf", while an entry starting with "http",
        // including "https", is used unchanged.
        return files_path.get(i).startsWith("http") ? files_path.get(i) : file_path + files_path.get(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_attachment, menu);
        this.menu = menu;
        return true;
    }

    public void selectDot(int idx) {
        Resources res = getResources();
        // Every dot is reset on each call, so only the dot at idx shows as selected; an idx
        // outside the range leaves none selected.
        for (int i = 0; i < NUM_PAGES; i++) {
            int drawableId = 0;
            if (i == idx) {
                drawableId = R.drawable.indicator_selected;
            } else {
                drawableId = R.drawable.indicator_default;
            }
            Drawable drawable = res.getDrawable(drawableId);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    @Override
    public void onInfoDialogOkClick() {

    }
}
