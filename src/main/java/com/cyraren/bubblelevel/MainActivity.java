/*
 * Runs a bubble level that turns accelerometer readings into tilt angles shown as moving pointers
 * and degree labels. onCreate sizes every gauge view from the screen width, wires the hold and
 * calibrate buttons, and registers the activity for accelerometer events; onPause and onResume
 * stop and restart that delivery. Each event reaches onSensorChanged, which computes the tilt in
 * radians, subtracts the calibration offsets, and moves the pointers and rewrites the labels,
 * swapping or flipping axes by the display rotation. The hold flag freezes all of this, and the
 * calibrate dialog copies the last raw tilt into the offsets.
 */
package com.cyraren.bubblelevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity implements SensorEventListener {

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    private ImageView pointerX, pointerY, pointerXY, XbarView, YbarView, RadarView, CenterView;
    private ImageView borderLeft, borderRight, borderTop, borderBottom;
    private TextView xDegreeView, yDegreeView;

    /**
     * Pixel sizes set once in onCreate; every gauge view, pointer, border offset and the text size
     * are derived from these two.
     */
    private int barWidth;
    private int barHeight;

    /**
     * Pixels of pointer travel per radian of tilt, used as the scale in onSensorChanged.
     */
    private double aspect;

    private Button mHoldButton, mCalibrateButton;
    /**
     * Toggled by the hold button; while true, onSensorChanged skips everything, so the pointers,
     * labels and mLastX/mLastY all stay frozen.
     */
    private boolean isHold = false;

    /**
     * Calibration offsets in radians, subtracted from each raw tilt before display; zero means
     * tilt is measured against gravity alone.
     */
    private double mCalibrateX = 0;
    private double mCalibrateY = 0;
    /**
     * Raw, uncalibrated tilt in radians from the latest processed event, read by the dialog's
     * positive button.
     */
    private double mLastX, mLastY;
    private int rotation;
    private AlertDialog.Builder ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // Read only once. onSensorChanged uses it to map the device axes onto the screen's.
        rotation = disp.getRotation();
        Log.d("Rotation", String.valueOf(rotation));

        ad = new AlertDialog.Builder(this);
        ad.setTitle(getResources().getString(R.string.calibrate_title));
        ad.setMessage(getResources().getString(R.string.calibrate_massage));
        ad.setPositiveButton(getResources().getString(R.string.calibrate_positive), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Takes the current raw tilt as the new zero, so a surface that reads 2° at this
                // moment then reads 0°.
                mCalibrateX = mLastX;
                mCalibrateY = mLastY;
            }
        });

        ad.setNegativeButton(getResources().getString(R.string.calibrate_negative), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Drops any calibration so readings are again relative to gravity.
                mCalibrateX = 0;
                mCalibrateY = 0;
            }
        });

        ad.setCancelable(true);
        // Cancelling the dialog leaves the existing offsets as they were.
        ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // For a 1080 px wide screen, barWidth is 720 and barHeight is 720/7 = 102 after integer
        // division.
        barWidth = 2*width/3;
        barHeight = barWidth/7;

        pointerX =(ImageView)findViewById(R.id.pointerX);
        pointerX.getLayoutParams().height = barHeight*2/3;
        pointerX.getLayoutParams().width = barWidth/5;

        pointerY =(ImageView)findViewById(R.id.pointerY);
        pointerY.getLayoutParams().height = barWidth/5;
        pointerY.getLayoutParams().width = barHeight*2/3;

        pointerXY =(ImageView)findViewById(R.id.pointerXY);
        pointerXY.getLayoutParams().height = barHeight*2/3;
        pointerXY.getLayoutParams().width = barHeight*2/3;

        XbarView =(ImageView)findViewById(R.id.Xbar);
        XbarView.getLayoutParams().height = barHeight;
        XbarView.getLayoutParams().width = barWidth;

        YbarView =(ImageView)findViewById(R.id.Ybar);
        YbarView.getLayoutParams().height = barWidth;
        YbarView.getLayoutParams().width = barHeight;

        RadarView =(ImageView)findViewById(R.id.Radar);
        RadarView.getLayoutParams().height = barWidth;
        RadarView.getLayoutParams().width = barWidth;

        CenterView =(ImageView)findViewById(R.id.center);
        CenterView.getLayoutParams().height = barWidth/5;
        CenterView.getLayoutParams().width = barWidth/5;

        borderLeft = (ImageView)findViewById(R.id.border_left);
        borderLeft.getLayoutParams().height = barHeight;
        // Shifts the border by half the center marker's width (barWidth/10), less barHeight/6, so
        // it sits at the marker's edge; with barWidth 720 and barHeight 102 that is 17 - 72 = -55
        // px, and the right and bottom borders use the opposite sign.
        borderLeft.setTranslationX(barHeight/6 - barWidth/10);

        borderRight = (ImageView)findViewById(R.id.border_right);
        borderRight.getLayoutParams().height = barHeight;
        borderRight.setTranslationX(barWidth/10 - barHeight/6);

        borderTop = (ImageView)findViewById(R.id.border_top);
        borderTop.getLayoutParams().width = barHeight;
        borderTop.setTranslationY(barHeight/6 - barWidth/10);

        borderBottom = (ImageView)findViewById(R.id.border_bottom);
        borderBottom.getLayoutParams().width = barHeight;
        borderBottom.setTranslationY(barWidth/10 - barHeight/6);

        mHoldButton = (Button)findViewById(R.id.hold_button);
        mHoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the flag, so a second press resumes live updates.
                if (!isHold) {
                    isHold = true;
                } else {
                    isHold = false;
                }
            }
        });

        mCalibrateButton = (Button)findViewById(R.id.calibrate_button);
        mCalibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.show();
            }
        });

        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // SENSOR_DELAY_FASTEST asks for the highest event rate the sensor offers.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);

        // The right side is evaluated in integer arithmetic before widening to double: with
        // barWidth 720 it is 16560/105 = 157, so a 0.1 rad tilt moves a pointer about 15.7 px.
        aspect = barWidth * 23 / (5 * 21);

        xDegreeView = (TextView)findViewById(R.id.xdegree);
        xDegreeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight*2/3);
        yDegreeView = (TextView)findViewById(R.id.ydegree);
        yDegreeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight*2/3);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops event delivery while the activity is not in the foreground; onResume registers
        // again.
        mSensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        double ax, ay, az, totAcc;
        double angleX, angleY;

        // While held, the event is discarded entirely, including the update of mLastX and mLastY.
        if(!isHold) {

            ax = x / SensorManager.GRAVITY_EARTH;
            ay = y / SensorManager.GRAVITY_EARTH;
            az = z / SensorManager.GRAVITY_EARTH;

            // Dividing each component by the vector's length keeps every ratio within [-1, 1], so
            // asin is defined; the division by GRAVITY_EARTH cancels out here.
            totAcc = Math.sqrt(ax * ax + ay * ay + az * az);

            // Example: x = 4.905 and z = 8.496 give ax/totAcc = 0.5, asin 0.5236 rad, so angleX is
            // 30° with no calibration; the offset is subtracted in radians before converting.
            angleX = Math.toDegrees(Math.asin(ax / totAcc) - mCalibrateX);
            angleY = Math.toDegrees(Math.asin(ay / totAcc) - mCalibrateY);
            // Stored without the offsets so that calibrating again replaces the old zero rather
            // than stacking on it.
            mLastX = Math.asin(ax / totAcc);
            mLastY = Math.asin(ay / totAcc);

            // The display turns against the device: at ROTATION_90 the device's X points up the
            // screen and its Y left, at ROTATION_270 X points down and Y right, and ROTATION_180
            // turns both round.
            int sign = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270) ? 1 : -1;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                // At ROTATION_180 sign is -1, so a positive device X tilt moves pointerX left and
                // pointerY's offset flips the same way.
                pointerX.setTranslationX((float) (sign * aspect * (Math.asin(ax / totAcc) - mCalibrateX)));
                pointerY.setTranslationY((float) (-sign * aspect * (Math.asin(ay / totAcc) - mCalibrateY)));
                pointerXY.setTranslationX((float) (sign * aspect * (Math.asin(ax / totAcc) - mCalibrateX)));
                pointerXY.setTranslationY((float) (-sign * aspect * (Math.asin(ay / totAcc) - mCalibrateY)));

                xDegreeView.setText("X: " + String.format("%.1f", sign * angleX) + " °");
                yDegreeView.setText("Y: " + String.format("%.1f", sign * angleY) + " °");
            } else {
                // In landscape the device axes are swapped relative to the screen
                pointerX.setTranslationX((float) (sign * aspect * (Math.asin(ay / totAcc) - mCalibrateY)));
                // At ROTATION_90 sign is -1, so screen-horizontal travel comes from the device Y
                // tilt and screen-vertical travel from the device X tilt, both negated.
                pointerY.setTranslationY((float) (sign * aspect * (Math.asin(ax / totAcc) - mCalibrateX)));
                pointerXY.setTranslationX((float) (sign * aspect * (Math.asin(ay / totAcc) - mCalibrateY)));
                pointerXY.setTranslationY((float) (sign * aspect * (Math.asin(ax / totAcc) - mCalibrateX)));

                // The labels follow the screen axes, so X shows the device Y angle and Y shows the
                // device X angle with the opposite sign.
                xDegreeView.setText("X: " + String.format("%.1f", sign * angleY) + " °");
                yDegreeView.setText("Y: " + String.format("%.1f", -sign * angleX) + " °");
            }
        }

    }
}
