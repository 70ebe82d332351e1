/*
 * Randomly picks which of two banner ad views to show in an activity and hides the other.
 */
package com.gallanex.free;

import android.app.Activity;
import android.util.Log;

import com.voicechangerxyz.studiolabvoice.R;

import java.util.Random;

public class MoneyMaker
{
    public static void showBanner(Activity ctx)
    {
        Random rand = new Random();
        // Yields 1 to 20, and 8 to 20 (13 of 20, about 65%) selects the first branch.
        int earn = rand.nextInt(20) + 1;
        AdBanner bb = new AdBanner(ctx);
        if (earn > 7) {
            Log.d("AD", "BANNER_ONE");
            bb.hide(R.id.adLeandro);
            bb.show(R.id.adGarrido);
        } else {
            Log.d("AD", "BANNER_TWO");
            bb.hide(R.id.adGarrido);
            bb.show(R.id.adLeandro);
        }
    }
}
