/*
 * Checks that one launch wires up both plugins. The UnityPlayer becomes the content view, both
 * plugins hold this activity, and each plugin's messages reach its own engine object in "code,msg"
 * form.
 */
package com.vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.vector.ads.VectorAds;
import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchingTheActivityConnectsBothPluginsToTheEngine() {
        UnityPlayerAdsActivity activity = Engine.start();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(activity, VectorNative.getActivity());
        assertEquals(activity, VectorAds.getActivity());

        // Sent through different plugins, which also shows that Engine.sent keeps the two objects'
        // messages apart; a watched reward arrives as "1,true".
        VectorNative.invokeGameInMainLooper(125, "incoming");
        VectorAds.rewardVideoWatched(true);
        assertEquals(List.of("125,incoming"), Engine.sent("VectorNative"));
        assertEquals(List.of("1,true"), Engine.sent("VectorAds"));
    }
}
