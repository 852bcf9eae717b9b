/*
 * Pairs a server name with the full Game it belongs to.
 */
package com.galvivex.game.bean;

/**
 * 新服：服务器名及所属游戏
 */
public class Server {
    private String name;
    private Game game;

    public String getName() {
        return name;
    }

    public Game getGame() {
        return game;
    }
}
