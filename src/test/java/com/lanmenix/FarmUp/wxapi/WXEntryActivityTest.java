/*
 * Feeds WeChat share answers to WXEntryActivity in the form the WeChat open SDK delivers them. The
 * screen must close at once, and success and user cancel must reach the engine as success and
 * failed share results for wechat. A success must also record a sharing event.
 */
package com.lanmenix.FarmUp.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alnerix.sinomogo.oauth.CountlyEvent;
import com.lanmenix.EngineLog;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Before
    public void engine() {
        System.loadLibrary("RSEngineShared"); // the engine, loaded by the game's start
    }

    /** WeChat answers a share: it opens <package>.wxapi.WXEntryActivity with the answer, as the open SDK sends it. */
    private static WXEntryActivity weChatAnswers(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        // The answer is serialised into a bundle and tagged with the message token, so the SDK
        // routes it as a message answer.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send starts the activity on the application. The intent is taken from the shadow and
        // must target this package's WXEntryActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatSuccessAndFailureBecomeShareResultsAndTheScreenCloses() {
        EngineLog.clear();
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_OK).isFinishing());
        EngineLog.waitFor(() -> EngineLog.contains("nativeGameOnShareDoneResult(wechat,id_wechat:like,1,0,success)"));
        assertTrue(CountlyEvent.getInstance().events.contains("snsSharingScc:WeChat"));

        // Clearing the log first keeps the earlier success line from satisfying the second wait.
        EngineLog.clear();
        // A user cancel is reported as failed, not as a cancel: the cancel flag in the expected
        // line stays 0.
        assertTrue(weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL).isFinishing());
        EngineLog.waitFor(() -> EngineLog.contains("nativeGameOnShareDoneResult(wechat,id_wechat:like,1,0,failed)"));
    }
}
