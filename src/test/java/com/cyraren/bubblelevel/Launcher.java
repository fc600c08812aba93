/*
 * Drives MainActivity under Robolectric as a scripted phone. start registers an accelerometer and
 * brings the activity up. step applies one action or sensor reading, lets the main looper run, and
 * reads back the two angle labels and three pointer offsets as one line. start must run before
 * step, because step's readings use the sensor that start stores. The run test prints the result
 * of each step in -Dsteps, and MainActivityTest calls the same two methods.
 */
package com.cyraren.bubblelevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

/**
 * The start: plays a phone with a 1080 px wide screen and an accelerometer, creates MainActivity
 * as Android does and takes the steps of -Dsteps, printing the screen after each.
 * mvn -q test -Dtest=Launcher -Dsteps="0 0 9.81; 1 2 9; hold; calibrate; ok"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {

    /**
     * Set by start and reused by every reading, so each event names the sensor that was
     * registered.
     */
    private static Sensor accelerometer;

    static ActivityController<MainActivity> start() {
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before setup runs the activity's lifecycle, so the sensor already exists when
        // the activity starts.
        shadowOf(sensors()).addSensor(accelerometer);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Takes one step: a reading "x y z" in m/s², a tap, or a turn; returns the screen after it. */
    static String step(ActivityController<MainActivity> phone, String step) {
        step = step.trim();
        switch (step) {
            case "hold": phone.get().findViewById(R.id.hold_button).performClick(); break;
            case "calibrate": phone.get().findViewById(R.id.calibrate_button).performClick(); break;
            // ok, reset and back act on the latest AlertDialog shown, so an earlier step such as
            // calibrate must have opened one.
            case "ok": dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); break;
            case "reset": dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); break;
            case "back": dialog().onBackPressed(); break;
            case "pause": phone.pause(); break;
            case "resume": phone.resume(); break;
            // Recreating the activity makes it rebuild under the new orientation qualifier.
            case "land": case "port": RuntimeEnvironment.setQualifiers("+" + step); phone.recreate(); break;
            case "180": case "270":
                // 180 and 270 become display rotations 2 and 3.
                shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Integer.parseInt(step) / 90);
                phone.recreate();
                break;
            default:
                // Any other step is read as three whitespace-separated floats. Extra tokens are
                // ignored, and fewer or non-numeric tokens throw.
                String[] xyz = step.split("\\s+");
                float[] values = new float[3];
                for (int i = 0; i < 3; i++) values[i] = Float.parseFloat(xyz[i]);
                shadowOf(sensors()).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
        }
        // Runs the work that the step queued on the main thread, so the screen read below shows
        // its effect.
        shadowOf(Looper.getMainLooper()).idle();
        // Fetched after the step because recreate replaces the activity.
        MainActivity a = phone.get();
        return String.format("%s  %s  pointerX %.1f  pointerY %.1f  pointerXY %.1f %.1f",
                ((TextView) a.findViewById(R.id.xdegree)).getText(), ((TextView) a.findViewById(R.id.ydegree)).getText(),
                a.findViewById(R.id.pointerX).getTranslationX(), a.findViewById(R.id.pointerY).getTranslationY(),
                a.findViewById(R.id.pointerXY).getTranslationX(), a.findViewById(R.id.pointerXY).getTranslationY());
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void run() {
        ActivityController<MainActivity> phone = start();
        // With no property the split gives one blank step, which is skipped, so nothing runs.
        for (String s : System.getProperty("steps", "").split(";")) {
            if (!s.isBlank()) System.out.println(s.trim() + ":  " + step(phone, s));
        }
    }
}
