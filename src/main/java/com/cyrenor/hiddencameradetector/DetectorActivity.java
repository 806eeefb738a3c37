/*
 * Shows a live magnetometer reading, graphs it, and sorts its strength into bands that set a
 * status text, colors and an optional beep. onCreate wires the views, the sensor and the graph.
 * onStart shows a disclaimer until the user agrees. onSensorChanged runs for each reading and
 * drives the display. The listener is dropped in onPause and registered again in onResume, and the
 * player is released in onDestroy. The "mutekey" preference is read by onCreate and
 * onSensorChanged and toggled by onClick, so the sound icon and the beep follow one stored flag.
 */
package com.cyrenor.hiddencameradetector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.Viewport;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

public class DetectorActivity extends AppCompatActivity implements SensorEventListener,View.OnClickListener{

    TextView tv1,tv2;
    CardView cardView;
    SensorManager sensorManager;
    Sensor magnetometer;
    /**
     * Latest axis values from the sensor event, in microtesla as Android reports magnetic field
     * readings.
     */
    Float x,y,z;
    Double magnitude;
    MediaPlayer mediaPlayer;
    GraphView graph;
    LineGraphSeries<DataPoint> series;
    /**
     * X coordinate for the graph, raised by one per appended reading so points are evenly spaced.
     */
    long lastValue = 0;
    Button helpBtn,soundBtn;
    Boolean muted = false;

    @Override
    protected void onStart() {
        super.onStart();

        //Disclaimer
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("agree", "not agreed").equals("agreed")) {

        // Shown on every start until the stored "agree" value equals "agreed"; a missing key reads
        // as "not agreed".
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so the dialog closes only through the agree button, which also stores
        // the acceptance.
        alert.setCancelable(false);
        alert.setTitle("Disclaimer");
        alert.setMessage("This app usese your device's magnetometer sensor to detect cameras arround you. The results may vary due to sensor quality. The app beeps when the magnetic field matches with the usual magnetic field of a camera. It may been on metals also, so use as directed.");
        alert.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // commit writes synchronously, so the next onStart already sees the agreement.
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("agree", "agreed").commit();
                dialog.dismiss();
            }
        });
        alert.create();
        alert.show();
    }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detector);
        tv1 = findViewById(R.id.textView);
        tv2 = findViewById(R.id.textView2);
        // Created once here and reused for every beep until onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.beep);
        graph = findViewById(R.id.graph);
        cardView = findViewById(R.id.card_view);

        helpBtn = findViewById(R.id.help);
        soundBtn = findViewById(R.id.sound);
        helpBtn.setOnClickListener(this);
        soundBtn.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // Registers only when the device reports a magnetic field sensor; otherwise the user is
        // told and the screen backs out.
        if(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)!=null) {

            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // sampling period in microseconds
            sensorManager.registerListener(DetectorActivity.this, magnetometer, 1000);
        }
        else
        {
            Toast.makeText(this,"Your device doesn't have Magnetometer Sensor!",Toast.LENGTH_LONG).show();
            super.onBackPressed();
        }

        // The icon reflects the saved mute state, defaulting to sound on when the key is absent.
        if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey",false)) {
            soundBtn.setBackgroundResource(R.drawable.silent);
        }
        else {
            soundBtn.setBackgroundResource(R.drawable.general);
        }

        series = new LineGraphSeries<DataPoint>();
        graph.addSeries(series);

        Viewport viewport = graph.getViewport();

        // A fixed Y range of 0 to 180 leaves headroom above the 150 cap applied to plotted values.
        viewport.setYAxisBoundsManual(true);
        viewport.setScrollableY(true);
        viewport.setMinY(0);
        viewport.setMaxY(180);
        viewport.setScrollable(true);
        viewport.scrollToEnd();

        series.setDataPointsRadius(10);
        series.setThickness(3);
        series.setColor(ContextCompat.getColor(this, R.color.buttonColor));
        graph.getGridLabelRenderer().setHorizontalLabelsVisible(false);
        graph.getGridLabelRenderer().setVerticalLabelsVisible(false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    x = event.values[0];
    y = event.values[1];
    z = event.values[2];
    // Field strength is the Euclidean length of the three axes, e.g. x=30, y=40, z=0 gives 50,
    // which falls in the lowest band.
    magnitude = (Math.sqrt((x*x)+(y*y)+(z*z)));

        // The rounded value drives both the text and the band choice, so 119.6 becomes 120 and
        // selects "Potential Camera Found" rather than the band below.
        long mag = Math.round(magnitude);
        tv1.setText(String.valueOf(mag));

        if(series!=null) {
            lastValue++;
            // Values above 150 are drawn as 150; the series keeps at most 500 points, dropping the
            // oldest, and does not auto-scroll.
            series.appendData(new DataPoint(lastValue, magnitude > 150.00 ? 150.00  :  magnitude ), false, 500,false);
        } // append data method is used to add values in live graph

        // Bands are below 80, 80 to 119, 120 to 139, and 140 and up; only the two middle bands
        // turn red and may beep.
        if(mag < 80)
        {
            tv2.setText("No device Found");
            series.setColor(ContextCompat.getColor(this, R.color.buttonColor));
            cardView.setCardBackgroundColor(Color.WHITE);

        }
        else if(mag>=80 && mag<120)
        {
            tv2.setText("Camera or Speaker Detected");
            // The preference is read per reading, so a toggle in onClick takes effect on the next
            // sensor event.
            if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey",false)) {
                mediaPlayer.setVolume(0.4f, 0.4f);
                mediaPlayer.start();
            }


            series.setColor(Color.RED);
            cardView.setCardBackgroundColor(Color.RED);
        }

        else if(mag>=120&&mag<140)
        {
            tv2.setText("Potential Camera Found");
            series.setColor(Color.RED);
            cardView.setCardBackgroundColor(Color.RED);
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey", false)) {
                mediaPlayer.setVolume(0.4f, 0.4f);
                mediaPlayer.start();
            }
        }

        else if(mag >= 140)
        {
            tv2.setText("High Radiation Area");
            series.setColor(ContextCompat.getColor(this, R.color.buttonColor));
            cardView.setCardBackgroundColor(Color.WHITE);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the listener dropped in onPause, after every pause.
        sensorManager.registerListener(DetectorActivity.this,magnetometer,1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops readings while the screen is not in the foreground.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(this);
        // Frees the player created in onCreate; it must not be used after this.
        mediaPlayer.release();
    }
    @Override
    public void onClick(View view) {

        // Routes the two buttons registered in onCreate.
        switch (view.getId())
        {

            case R.id.help:

                Intent intent = new Intent(this,TipsActivity.class);
                startActivity(intent);
                // Zero animations make the switch to the tips screen immediate.
                overridePendingTransition(0,0);
                break;

            case R.id.sound:

                // Flips the stored mute flag and swaps the icon to match; commit saves it at once,
                // so onSensorChanged reads the new value.
                if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("mutekey",false))
                {
                    soundBtn.setBackgroundResource(R.drawable.silent);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mutekey",true).commit();
                }

                else
                {
                    soundBtn.setBackgroundResource(R.drawable.general);
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("mutekey",false).commit();

                }
                break;

            default:
                Toast.makeText(this,"Invalid Button Pressed",Toast.LENGTH_SHORT).show();

        }

    }
}
