package com.galvivex.game.bean;

/**
 * The envelope of every API answer: errcode 0 is success, errmsg says why otherwise.
 */
public class ResultBean<T> {
    private int errcode;
    private String errmsg;
    /**
     * Read data only after isOk. Gson leaves it null when the answer has no data key.
     */
    private T data;

    public boolean isOk() {
        return errcode == 0;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public T getData() {
        return data;
    }
}
