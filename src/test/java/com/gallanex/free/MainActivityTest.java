/*
 * Checks MainActivity at launch: the start button is visible, the two banner views differ in
 * visibility, and a click on start opens RecordingActivity. The ad URL points at a closed loopback
 * port so that no external ad dialog appears.
 */
package com.gallanex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.voicechangerxyz.studiolabvoice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsRecordButtonAndABannerAndOpensRecording() {
        ExternalAdJSON.URL = "http://127.0.0.1:1/appad.php";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View record = activity.findViewById(R.id.btStart);
        assertEquals(View.VISIBLE, record.getVisibility());
        assertNotEquals(activity.findViewById(R.id.adGarrido).getVisibility(),
                activity.findViewById(R.id.adLeandro).getVisibility());

        record.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingActivity.class.getName(), next.getComponent().getClassName());
    }
}
