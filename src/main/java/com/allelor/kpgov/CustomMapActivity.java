/*
 * Lets the user pick a point on a Google map and returns its latitude and longitude to the calling
 * activity as a RESULT_OK result. onCreate reads the starting point and title from the intent
 * extras and requests the map asynchronously. onMapReady then centres on that point and installs a
 * tap listener. Each tap stores the tapped coordinates in the latitude and longitude fields and
 * starts GeocodeAddressIntentService. The service reports back through AddressResultReceiver,
 * which shows a confirm dialog; pressing yes returns the stored coordinates and finishes.
 */
package com.allelor.kpgov;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.allelor.fragments.ConfirmDialogFragment;
import com.allelor.fragments.CustomProgressDialogFragment;
import com.allelor.services.GeocodeAddressIntentService;

public class CustomMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The most recently placed tap marker; the receiver retitles it with the geocoded address, so
     * it must be set before a result arrives.
     */
    private Marker marker;
    private MapFragment map;;
    /**
     * Start out as the coordinates passed in and are overwritten by every map tap; these are the
     * values sent to the geocoder and returned on confirmation.
     */
    public double latitude,longitude;
    /**
     * Point the camera opens on and where the titled marker is placed.
     */
    private LatLng LOCATION;
    private String title;

    private CustomProgressDialogFragment progressDialogFragment;
    private static final String TAG = "MAIN_ACTIVITY_ASYNC";
    boolean fetchAddress;
    /**
     * Sent unchanged to the geocode service under the fetch-type extra.
     */
    int fetchType = 2;
    AddressResultReceiver mResultReceiver;
    private ConfirmDialogFragment confirmDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_map);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select location");

        // A null Handler means onReceiveResult runs on whichever thread sends the result, which is
        // why the receiver posts all UI work with runOnUiThread.
        mResultReceiver = new AddressResultReceiver(null);

        map = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        if (map != null) {
            map.getMapAsync(this);
        }
        // LOCATION and title are set only when the launching intent carries extras; onMapReady
        // later reads both.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            latitude=extras.getDouble("latitude");
            longitude=extras.getDouble("longitude");
            LOCATION=new LatLng(latitude,longitude);
            title=extras.getString("title");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        map.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        map.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // The fixed marker is added before the permission check, so it appears even when location
        // permission is missing.
        map.addMarker(new MarkerOptions().position(new LatLng(7.0722, 125.6131)).title("Marker"));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);


        // Without fine or coarse location permission the method stops here, so no My Location
        // layer, no marker for LOCATION and no tap listener are set up.
        if (ActivityCompat.checkSelfPermission(CustomMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(CustomMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;

        }

        map.setMyLocationEnabled(true);
        map.setIndoorEnabled(true);
        map.setBuildingsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        map.addMarker(new MarkerOptions().position(LOCATION).title(title));

        // Jumps straight to zoom 12 on LOCATION, then runs a 2000 ms zoom animation to the same
        // level 12.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LOCATION, 12));
        map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Clearing first removes every earlier marker, including the fixed and starting
                // ones, so only the latest pick is shown.
                map.clear();
                marker = map.addMarker(new MarkerOptions().position(latLng).title(title));
                latitude=latLng.latitude;
                longitude=latLng.longitude;

                show_confirm_dialog();

            }
        });


    }




    /** Starts reverse geocoding of the picked point and shows a progress dialog **/
    private void show_confirm_dialog()
    {

        fetchAddress = true;

        fetchType = 2;


        // The receiver rides in the intent so the service can post its result back to
        // AddressResultReceiver.onReceiveResult.
        Intent intent = new Intent(CustomMapActivity.this, GeocodeAddressIntentService.class);

        intent.putExtra("com.sample.foo.simplelocationapp.RECEIVER", mResultReceiver);

        intent.putExtra("com.sample.foo.simplelocationapp.FETCH_TYPE_EXTRA", fetchType);

        intent.putExtra("com.sample.foo.simplelocationapp.LOCATION_LATITUDE_DATA_EXTRA", latitude);

        intent.putExtra("com.sample.foo.simplelocationapp.LOCATION_LONGITUDE_DATA_EXTRA", longitude);
        progressDialogFragment=CustomProgressDialogFragment.newInstance("Please wait...");
        // Not cancelable, so the user can't dismiss the wait dialog and tap again while a lookup
        // is running; each result branch dismisses it.
        progressDialogFragment.setCancelable(false);
        progressDialogFragment.show(getSupportFragmentManager(),"loading");


        Log.e(TAG, "Starting Service");

        startService(intent);


    }

    /**
     * Turns the geocode result into a confirm dialog: result code 0 means an Address was found,
     * and any other code falls back to showing only the raw coordinates.
     */
    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, final Bundle resultData) {

            // get address
            if (resultCode == 0) {

               final Address address = resultData.getParcelable("com.sample.foo.simplelocationapp.RESULT_ADDRESS");
               runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       progressDialogFragment.dismiss();
                       String addresstext=address.getAddressLine(0).toString();
                       for(int i=1;i<=address.getMaxAddressLineIndex();i++){
                           addresstext=addresstext+", "+address.getAddressLine(i);
                       }
                       marker.setTitle(addresstext);
                       // Coordinates are shown with six decimals, so 7.0722 appears as 7.072200;
                       // the request code "location" is checked in onConfirmYes.
                       ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("Use this place?", addresstext+"\nLATITUDE: "+String.format("%.6f", latitude)+"\nLONGITUDE: "+String.format("%.6f",longitude) +"", "location",false);
                       dialog.setOnYesClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                           @Override
                           public void onConfirmYes(String requestCode) {
                               if(requestCode.equals("location")){
                                   Intent returnIntent = new Intent();
                                   Bundle conBundle = new Bundle();
                                   // Uses the same "latitude" and "longitude" keys that onCreate
                                   // reads, so the caller can pass the result straight back in as
                                   // a new starting point.
                                   conBundle.putDouble("latitude",latitude);
                                   conBundle.putDouble("longitude",longitude);
                                   returnIntent.putExtras(conBundle);
                                   setResult(Activity.RESULT_OK,returnIntent);
                                   finish();
                               }
                           }

                           @Override
                           public void onConfirmNo(String requestCode) {

                           }
                       });
                       dialog.show(CustomMapActivity.this.getSupportFragmentManager(),"location");
                   }
               });

            }
            // get address error
            else {
                  runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                          progressDialogFragment.dismiss();
                          // This branch prints the doubles with their default string form rather
                          // than six fixed decimals.
                          ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("Use this place?",  "LATITUDE: "+latitude+"\nLONGITUDE: "+longitude+"", "location",false);
                          dialog.setOnYesClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                              @Override
                              public void onConfirmYes(String requestCode) {
                                  if(requestCode.equals("location")){
                                      Intent returnIntent = new Intent();
                                      Bundle conBundle = new Bundle();
                                      conBundle.putDouble("latitude",latitude);
                                      conBundle.putDouble("longitude",longitude);
                                      returnIntent.putExtras(conBundle);
                                      setResult(Activity.RESULT_OK,returnIntent);
                                      finish();
                                  }
                              }

                              @Override
                              public void onConfirmNo(String requestCode) {

                              }
                          });
                          dialog.show(CustomMapActivity.this.getSupportFragmentManager(),"location");
                      }
                  });


            }


        }
    }
}
