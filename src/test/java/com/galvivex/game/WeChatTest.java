package com.galvivex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galvivex.game.improve.account.LoginActivity;
import com.galvivex.game.improve.main.MainActivity;
import com.galvivex.game.view.ShareDialog;
import com.galvivex.game.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class WeChatTest extends AppTest {

    /** What the app asked WeChat to do. */
    private final List<BaseReq> sent = new ArrayList<>();

    @Before
    public void fakeWeChat() {
        // WeChat is not installed here: this IWXAPI records each request and takes it
        GameApplication.mWxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                });
    }

    static BaseResp authReply(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-code";
        return resp;
    }

    @Test
    public void weChatLoginSendsAuthAndACancelledReplyStopsTheLoginProgress() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.wx_login_btn);
        assertTrue(sent.get(0) instanceof SendAuth.Req);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(authReply(BaseResp.ErrCode.ERR_USER_CANCEL));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        WXEntryActivity denied = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        denied.onResp(authReply(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertTrue(denied.isFinishing());
    }

    @Test
    public void anOkReplyAsksForTheOpenidAndEndsInTheCancelPathWhenItsHostIsUnreachable() throws Exception {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(authReply(BaseResp.ErrCode.ERR_OK));
        waitFor(entry::isFinishing);
        assertTrue(toast(), toast().startsWith("请求微信Openid接口失败"));
    }

    @Test
    public void shareSendsTheSiteToFriendsOrMomentsAndTheReplyClosesWXEntry() throws Exception {
        MainActivity main = launchMain();
        for (int choice : new int[]{R.id.share_friend, R.id.share_timeline}) {
            click(main, R.id.share);
            ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(choice).performClick();
            assertFalse(dialog.isShowing());
        }
        SendMessageToWX.Req friends = (SendMessageToWX.Req) sent.get(0);
        SendMessageToWX.Req moments = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, friends.scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals("https://www.gamesite.example/", ((WXWebpageObject) friends.message.mediaObject).webpageUrl);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp reply = new SendMessageToWX.Resp();
        reply.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(reply);
        assertTrue(entry.isFinishing());
    }
}
