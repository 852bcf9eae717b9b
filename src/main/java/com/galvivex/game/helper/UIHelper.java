/*
 * Starts screens from a Context or a Fragment: the login screen, the game player with an int
 * "gameId" extra, and the web view with a "url" extra and an optional "title" extra. redirect
 * chooses one of these from a single string.
 */
package com.galvivex.game.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.galvivex.game.improve.account.LoginActivity;
import com.galvivex.game.improve.main.PlayGameActivity;
import com.galvivex.game.improve.main.WapActivity;

public class UIHelper {


    public static void showLoginActivity(Context context) {
        LoginActivity.show(context);
    }

    public static void showLoginActivity(Activity context,int requestCode) {
        LoginActivity.show(context,requestCode);
    }

    public static void showLoginActivity(Fragment context,int requestCode) {
        LoginActivity.show(context,requestCode);
    }

    public static void playGame(Context context,int gameId) {
        Intent playGame=new Intent(context, PlayGameActivity.class);
        playGame.putExtra("gameId",gameId);
        context.startActivity(playGame);
    }

    /**
     * The intent uses the host activity as its context but is started through the fragment.
     */
    public static void playGame(Fragment context,int gameId) {
        Intent playGame=new Intent(context.getActivity(), PlayGameActivity.class);
        playGame.putExtra("gameId",gameId);
        context.startActivity(playGame);
    }

    public static void redirectUrl(Context context,String url) {
        Intent wap=new Intent(context, WapActivity.class);
        wap.putExtra("url",url);
        context.startActivity(wap);
    }

    public static void redirectUrl(Context context,String url,String titile) {
        Intent wap=new Intent(context, WapActivity.class);
        wap.putExtra("url",url);
        wap.putExtra("title",titile);
        context.startActivity(wap);
    }


    public static void redirectUrl(Fragment context,String url) {
        Intent wap=new Intent(context.getActivity(), WapActivity.class);
        wap.putExtra("url",url);
        context.startActivity(wap);
    }

    public static void redirect(Context context,String redirect) {
        try{
            if(redirect.startsWith("http://") || redirect.startsWith("https://")) {
                redirectUrl(context,redirect);
            } else if(redirect.contains("Activity")) {
                try {
                    if(redirect.contains("account") && !AccountHelper.isLogin()) {
                        showLoginActivity(context);
                    } else {
                        Intent redirectIntent=new Intent();
                        redirectIntent.setClassName(context,redirect);
                        context.startActivity(redirectIntent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }



}
