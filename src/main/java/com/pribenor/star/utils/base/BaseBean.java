/*
 * All the reply classes shown here extend this class, so any parsed reply can be checked with
 * isResult and its message shown from getMsg.
 */
package com.pribenor.star.utils.base;

/**
 * The reply every endpoint shares: {"Result": bool, "Msg": string}. The field names match the
 * JSON keys, so Gson fills them directly.
 */
public class BaseBean {

    private boolean Result;
    private String Msg;

    public boolean isResult() {
        return Result;
    }

    public String getMsg() {
        return Msg;
    }

    /**
     * Prints only the two shared fields, never a subclass's Data.
     */
    @Override
    public String toString() {
        return "BaseBean{" +
                "Result=" + Result +
                ", Msg='" + Msg + '\'' +
                '}';
    }
}
