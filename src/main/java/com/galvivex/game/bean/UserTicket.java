/*
 * Holds one ticket string parsed from a response; read-only.
 */
package com.galvivex.game.bean;

/**
 * 微信登录换到的 ticket
 */
public class UserTicket {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
