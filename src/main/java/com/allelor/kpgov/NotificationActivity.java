/*
 * Shows a notifications screen made of four panes: progress, error, empty and list. Each show
 * method makes exactly one pane visible. As written, onCreate and the retry button both put the
 * screen into the empty state with a fixed message and the notifications icon. Nothing here loads
 * notifications or calls showProgress, showError or showList, so those methods are there for
 * callers to switch states.
 */
package com.allelor.kpgov;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allelor.others.UserDetails;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class NotificationActivity extends AppCompatActivity {

    private SharedPreferences pref;
    private LinearLayout layout_notifications_main,layout_error,layout_empty,layout_progress;
    private Crouton crouton;
    private RelativeLayout crouton_view;
    private Button btnRetry,btnRefresh;
    private TextView txtError,txtEmpty;
    private ImageView imgEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref=getSharedPreferences(UserDetails.USER_PREFERENCES,MODE_PRIVATE);

        // The list pane is looked up by the id layout_retirement_main, so the layout must define a
        // view with that id or later visibility calls will fail.
        layout_notifications_main=(LinearLayout)findViewById(R.id.layout_retirement_main);

        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_empty=(LinearLayout)findViewById(R.id.layout_empty);
        imgEmpty=(ImageView)findViewById(R.id.empty_icon);
        layout_progress = (LinearLayout) findViewById(R.id.layout_progress);

        //retry button
        btnRetry=(Button)findViewById(R.id.error_retry);
        //refresh button
        btnRefresh=(Button)findViewById(R.id.empty_refresh);
        // Retry does not fetch anything; it only re-shows the same empty state that onCreate sets.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showEmpty("No recent notifications",R.drawable.ic_notifications);
            }
        });
        txtError=(TextView)findViewById(R.id.error_text);
        txtEmpty=(TextView)findViewById(R.id.empty_text);
        crouton_view=(RelativeLayout)findViewById(R.id.crouton_layout);

        showEmpty("No recent notifications",R.drawable.ic_notifications);


    }

    /**
     * Each show method sets all four panes, so any one call fully replaces the previous state
     * whatever the order of earlier calls.
     */
    public void showProgress() {
        layout_progress.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
        layout_notifications_main.setVisibility(View.GONE);
    }

    public void showError(String txt) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        txtError.setText(txt);
        layout_notifications_main.setVisibility(View.GONE);
    }

    public void showList() {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.GONE);
        layout_notifications_main.setVisibility(View.VISIBLE);
    }

    /**
     * Takes both the message and a drawable resource id, so the same empty pane can be reused for
     * other empty states with their own text and icon.
     */
    public void showEmpty(String msg,int icon) {
        layout_progress.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        layout_empty.setVisibility(View.VISIBLE);
        txtEmpty.setText(msg);
        imgEmpty.setImageResource(icon);
        layout_notifications_main.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes the activity; other menu items go to the default handling.
        if (item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
