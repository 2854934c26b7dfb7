package com.allelor.kpgov;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Calendar;
import java.util.Date;

/**
 * Form screen for a new activity: title, description, a due date chosen from a date picker, and a
 * link to the tags screen.
 */
public class AddNewActivity extends AppCompatActivity {
    private TextInputLayout inputLayout_activity_title, inputLayout_activity_desc;
    private TextView txt_tags;
    private EditText txt_activity_title, txt_activity_desc,txt_activity_due_date;
    private AppCompatButton btn_create_activity;
    private ImageButton btn_drop_due_date;
    private LinearLayout layout_btn_add_tag;
    private String[] months = { "January", "February", "March",
            "April", "May", "June", "July", "August", "September",
            "October", "November", "December" };
    private DatePickerDialog datePickerDialog;
    private Crouton crouton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the soft keyboard closed when the screen opens, so it does not cover the form
        // until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //getting instance of views
        inputLayout_activity_title =  findViewById(R.id.inputLayout_activity_title);
        inputLayout_activity_desc = findViewById(R.id.inputLayout_activity_desc);
        txt_activity_title = findViewById(R.id.txt_activity_title);
        txt_activity_desc = findViewById(R.id.txt_activity_desc);
        txt_activity_due_date =  findViewById(R.id.txt_activity_due_date);
        // The due date field and the drop button both open the same picker.
        txt_activity_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendar();

            }
        });
        btn_drop_due_date = findViewById(R.id.btn_drop_due_date);
        btn_drop_due_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendar();
            }
        });
        txt_tags = findViewById(R.id.txt_tags);
        layout_btn_add_tag = findViewById(R.id.layout_btn_add_tag);
        layout_btn_add_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(
                        AddNewActivity.this , TagsActivity.class);

                startActivity(intent);
            }
        });
        btn_create_activity = (AppCompatButton) findViewById(R.id.btn_create_activity);
        btn_create_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


    }
    //display calendar to set due date
    public void showCalendar(){
        // The picker opens on today's date.
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        datePickerDialog = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                        // Calendar months are zero-based, so month indexes months directly. For
                        // example, month 2 and day 14 give "March 14, " followed by the year.
                        String date = months[month]+" " + day +", "+year;
                        txt_activity_due_date.setText(date);
                        // Moves focus off the date field and onto the drop button.
                        btn_drop_due_date.requestFocus();
                    }
                },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Initial day selection
        );
        datePickerDialog.setAccentColor(getResources().getColor(R.color.colorPrimary));
        datePickerDialog.vibrate(false);
        // Today is the earliest date the picker allows, so no past due date can be chosen.
        datePickerDialog.setMinDate(now);
        datePickerDialog.show(getFragmentManager(), "date_dialog");

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
