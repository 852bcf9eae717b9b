/*
 * Read-only payment record parsed from JSON, with each snake_case key mapped to a camelCase field
 * by @SerializedName. amount and createdAt stay strings as sent, and statusText is display text
 * kept separate from the numeric tradeStatus.
 */
package com.galvivex.game.bean;

import com.google.gson.annotations.SerializedName;

/**
 * trade_status: 12 paid, 11 failed, other pending
 */
public class Trade {
    @SerializedName("trade_no")
    private String tradeNo;
    private String amount;
    @SerializedName("trade_status")
    private int tradeStatus;
    @SerializedName("status_text")
    private String statusText;
    @SerializedName("created_at")
    private String createdAt;

    public String getTradeNo() {
        return tradeNo;
    }

    public String getAmount() {
        return amount;
    }

    public int getTradeStatus() {
        return tradeStatus;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
