/*
 * Runs a two-step regulatory inspection form in one activity, swapping RegulatoryStepOne and
 * RegulatoryStepTwo into R.id.content_frame as a step counter advances. The field step is 0 before
 * any fragment is shown, 1 while step one is shown and 2 while step two is shown.
 * add_next_fragment moves it forward after validation, and the back button moves it back. Each
 * fragment is added with its class name as tag, so later calls can look it up and ask it to
 * validate. Finishing step two sets RESULT_OK before closing, so a caller started for result can
 * tell a completed inspection from a cancelled one.
 */
package com.allelor.kpgov;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.allelor.fragments.RegulatoryStepOne;
import com.allelor.fragments.RegulatoryStepTwo;
import com.allelor.others.UserDetails;

import org.json.JSONArray;

public class NewRegulatoryInspectionActivity extends AppCompatActivity{

    private SharedPreferences pref;
    private LinearLayout layout_btns_step_one,layout_btns_step_two;
    private AppCompatButton btn_save_step_one;
    private AppCompatButton btn_back_step_two,btn_save_next_step_one;
    private AppCompatButton btn_save_finish_step_two;
    /**
     * 0 means no step is shown yet; add_next_fragment raises it to 1 or 2 and the back button
     * lowers it. It survives recreation through onSaveInstanceState and the restore in onCreate.
     */
    private int step=0;
    /**
     * fragment and tag keep the last pair chosen by add_next_fragment between calls.
     */
    Fragment fragment=null;
    String tag="";
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_regulatory_inspection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref=getSharedPreferences(UserDetails.USER_PREFERENCES,MODE_PRIVATE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        layout_btns_step_one=(LinearLayout)findViewById(R.id.layout_btns_step_one);
        layout_btns_step_two=(LinearLayout)findViewById(R.id.layout_btns_step_two);
        btn_save_step_one=(AppCompatButton)findViewById(R.id.btn_save_regulatory_inspection);
        btn_save_next_step_one=(AppCompatButton)findViewById(R.id.btn_save_next_regulatory_inspection);
        // All three save buttons share this listener, so what a press does depends only on the
        // current step, not on which button was pressed.
        View.OnClickListener save = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_next_fragment();
            }
        };
        btn_save_step_one.setOnClickListener(save);
        btn_save_next_step_one.setOnClickListener(save);

        btn_back_step_two=(AppCompatButton) findViewById(R.id.btn_back_regulatory_inspection);
        btn_back_step_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From step 2 this lands on 1 and rebuilds step one; from step 1 it lands on 0 and
                // closes the screen.
                step--;
                if (step==1) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // A new RegulatoryStepOne instance is created here, so input from the earlier
                    // step one is kept only if that fragment restores it itself.
                    transaction.replace(R.id.content_frame, new RegulatoryStepOne(),RegulatoryStepOne.class.getName());
                    transaction.commit();

                    layout_btns_step_one.setVisibility(View.VISIBLE);
                    layout_btns_step_two.setVisibility(View.GONE);
                }else if (step==0){
                    finish();
                }
            }
        });
        btn_save_finish_step_two=(AppCompatButton)findViewById(R.id.btn_save_finish_regulatory_inspection);
        btn_save_finish_step_two.setOnClickListener(save);
        // On recreation the fragment manager restores the shown fragment by itself, so only the
        // step and the matching button row are restored here; calling add_next_fragment instead
        // would put another fragment in the frame.
        if (savedInstanceState!=null){
            step=savedInstanceState.getInt("step",0);
            if (step==2) show_step_two_btns(); else show_step_one_btns();
        }else {
            add_next_fragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("step",step);
    }

    public void show_step_one_btns(){
        layout_btns_step_one.setVisibility(View.VISIBLE);
        layout_btns_step_two.setVisibility(View.GONE);
    }

    public void show_step_two_btns(){
        layout_btns_step_one.setVisibility(View.GONE);
        layout_btns_step_two.setVisibility(View.VISIBLE);
    }

    private void add_next_fragment() {

        // Step 0 needs no validation and just shows step one; the first call from onCreate moves
        // step from 0 to 1.
        if (step==0){
            fragment= new RegulatoryStepOne();
            tag=RegulatoryStepOne.class.getName();
            step++;
        }else if (step==1){
            // The lookup works because step one was added with its class name as tag.
            // validate_fields gates moving on, and a false result leaves step unchanged so the
            // same step stays on screen.
            RegulatoryStepOne obj=(RegulatoryStepOne)getSupportFragmentManager().findFragmentByTag(RegulatoryStepOne.class.getName());
            if (obj.validate_fields()) {
                fragment= new RegulatoryStepTwo();
                tag=RegulatoryStepTwo.class.getName();
                step++;
            }
        }else if (step==2){
            RegulatoryStepTwo obj=(RegulatoryStepTwo)getSupportFragmentManager().findFragmentByTag(RegulatoryStepTwo.class.getName());
            if (obj.validate_fields()) {
                // RESULT_OK is set only when step two validates.
                setResult(RESULT_OK);
                finish();
            }
        }
        if (fragment!=null){
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.content_frame, fragment,tag);
            transaction.commit();
        }
    }

    public void openOfficerList(JSONArray array){

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen at any step, without validating and without
        // setting a result.
        if (item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
