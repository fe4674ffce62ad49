/*
 * Broadcasts one share result for each network and waits until the engine has received a done call
 * for each. Every call carries id_<network>:like as its result, done flag 1 and cancel flag 0,
 * followed by success or failed according to SHARE_FLAG.
 */
package com.lanmenix.FarmUp;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanmenix.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareResultIntentReceiverTest {
    @Before
    public void engine() {
        System.loadLibrary("RSEngineShared"); // the engine, loaded by the game's start
    }

    @Test
    public void shareResultOfEachNetworkReachesTheEngine() {
        EngineLog.clear();
        Context app = RuntimeEnvironment.getApplication();
        String[] networks = { "sina", "tencent", "renren", "wechat" };
        for (int i = 0; i < networks.length; i++) {
            app.sendBroadcast(new Intent(app.getPackageName() + ".android.intent.action.EDIT.SinoMoGoConnect")
                    .setPackage(app.getPackageName()).putExtra("SHARE_TYPE", networks[i]).putExtra("SHARE_FLAG", i % 2 == 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The test waits instead of checking at once, and it does not check the order, only that
        // all four calls arrive within 10 s.
        EngineLog.waitFor(() -> EngineLog.contains("nativeGameOnShareDoneResult(sina,id_sina:like,1,0,success)")
                && EngineLog.contains("nativeGameOnShareDoneResult(tencent,id_tencent:like,1,0,failed)")
                && EngineLog.contains("nativeGameOnShareDoneResult(renren,id_renren:like,1,0,success)")
                && EngineLog.contains("nativeGameOnShareDoneResult(wechat,id_wechat:like,1,0,failed)"));
    }
}
