/*
 * Gson model for home screen data: banners, games and history games. historyGames maps from the
 * JSON key history_games, and the other fields map by their own names.
 */
package com.galvivex.game.bean;

import com.google.gson.annotations.SerializedName;

public class HomeData {
    private BannerData[] banner;
    private Game[] games;
    @SerializedName("history_games")
    private  Game[] historyGames;

    public BannerData[] getBanner() {
        return banner;
    }

    public void setBanner(BannerData[] banner) {
        this.banner = banner;
    }

    public Game[] getGames() {
        return games;
    }

    public void setGames(Game[] games) {
        this.games = games;
    }

    public Game[] getHistoryGames() {
        return historyGames;
    }

    public void setHistoryGames(Game[] historyGames) {
        this.historyGames = historyGames;
    }
}
