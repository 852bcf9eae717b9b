/*
 * A titleless dialog with two buttons that shares a web page link through the WeChat SDK. Either
 * button builds the same message, the tapped button's id picks friend chat or timeline, and the
 * dialog closes after sending. The send goes through the shared API object in
 * GameApplication.mWxApi, which must be set up before a tap.
 */
package com.galvivex.game.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.galvivex.game.GameApplication;
import com.galvivex.game.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 分享对话框: 把网站链接分享给微信好友或朋友圈
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    public ShareDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.share_friend).setOnClickListener(this);
        findViewById(R.id.share_timeline).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://www.gamesite.example/";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getContext().getString(R.string.app_name);
        msg.description = "好玩的H5游戏，点开即玩";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each request's transaction tag different.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any id other than share_timeline, share_friend included, goes to a chat session.
        req.scene = v.getId() == R.id.share_timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        GameApplication.mWxApi.sendReq(req);
        dismiss();
    }
}
