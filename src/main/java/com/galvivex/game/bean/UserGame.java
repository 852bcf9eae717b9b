/*
 * Links a game id to a nested Game object and a last-play time kept as a raw string; gameId and
 * game.getId() are separate fields.
 */
package com.galvivex.game.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户玩过的游戏
 */
public class UserGame {
    @SerializedName("game_id")
    private int gameId;
    private Game game;
    @SerializedName("last_play_time")
    private String lastPlayTime;

    public int getGameId() {
        return gameId;
    }

    public Game getGame() {
        return game;
    }

    public String getLastPlayTime() {
        return lastPlayTime;
    }
}
