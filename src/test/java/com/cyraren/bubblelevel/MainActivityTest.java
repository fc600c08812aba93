/*
 * Checks MainActivity's sizes and its responses to readings, rotations, hold, calibration and
 * pause by replaying Launcher steps and comparing the screen line. Each test gets a fresh
 * activity, but play calls within one test share it, so each expectation builds on the state the
 * previous one left.
 */
package com.cyraren.bubblelevel;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** What MainActivity does on a 1080 px wide phone, driven as Launcher drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MainActivityTest {

    /**
     * The screen for a 1 2 9 reading with no zero set. Its angles match asin of each component
     * over the reading's length, e.g. asin(1/√86) ≈ 6.2° and asin(2/√86) ≈ 12.5°.
     */
    private static final String LEVEL = "X: 6.2 °  Y: 12.5 °  pointerX 17.0  pointerY -34.1  pointerXY 17.0 -34.1";
    /**
     * The screen when the reading equals the zero, whether a flat reading or a calibrated one.
     */
    private static final String ZERO = "X: 0.0 °  Y: 0.0 °  pointerX 0.0  pointerY -0.0  pointerXY 0.0 -0.0";

    private ActivityController<MainActivity> phone;

    @Before
    public void start() {
        phone = Launcher.start();
    }

    /**
     * Returns only the screen after the last step.
     */
    private String play(String steps) {
        String screen = null;
        for (String step : steps.split(";")) screen = Launcher.step(phone, step);
        return screen;
    }

    private int[] size(int id) {
        android.view.ViewGroup.LayoutParams p = phone.get().findViewById(id).getLayoutParams();
        return new int[] {p.width, p.height};
    }

    @Test
    public void opensWithSizesFromTheWidth() {
        // 360 dp at xxhdpi is 1080 px, and 720 is two thirds of that width.
        assertEquals(720, size(R.id.Xbar)[0]);
        assertEquals(102, size(R.id.Xbar)[1]);
        assertEquals(720, size(R.id.Radar)[1]);
        assertEquals(144, size(R.id.center)[0]);
        assertEquals(-55, phone.get().findViewById(R.id.border_left).getTranslationX(), 0);
    }

    @Test
    public void readingMovesPointersAsTheScreenIsTurned() {
        assertEquals(LEVEL, play("1 2 9"));
        // Rotation 180 flips both signs, and land then swaps the axes.
        assertEquals("X: -6.2 °  Y: -12.5 °  pointerX -17.0  pointerY 34.1  pointerXY -17.0 34.1", play("180; 1 2 9"));
        assertEquals("X: -12.5 °  Y: 6.2 °  pointerX -60.9  pointerY -30.3  pointerXY -60.9 -30.3", play("land; 1 2 9"));
        assertEquals("X: 12.5 °  Y: -6.2 °  pointerX 60.9  pointerY 30.3  pointerXY 60.9 30.3", play("270; 1 2 9"));
    }

    @Test
    public void holdFreezesUntilTappedAgain() {
        assertEquals(LEVEL, play("1 2 9; hold; 0 0 9.81"));
        assertEquals(ZERO, play("hold; 0 0 9.81"));
    }

    @Test
    public void calibrateSetsClearsOrKeepsTheZero() {
        assertEquals(ZERO, play("1 2 9; calibrate; ok; 1 2 9"));
        // Backing out keeps the 1 2 9 zero set above instead of taking 3 3 8.
        assertEquals(ZERO, play("3 3 8; calibrate; back; 1 2 9"));
        assertEquals(LEVEL, play("calibrate; reset; 1 2 9"));
        // While held, calibrate takes the frozen 1 2 9 reading, not the newer 3 3 8.
        assertEquals(ZERO, play("hold; 3 3 8; calibrate; ok; hold; 1 2 9"));
    }

    @Test
    public void listensOnlyWhileOnScreen() {
        assertEquals(LEVEL, play("1 2 9; pause; 0 0 9.81"));
        assertEquals(ZERO, play("resume; 0 0 9.81"));
    }
}
