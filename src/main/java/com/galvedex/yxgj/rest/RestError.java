/*
 * Holds the server's error reply as a numeric code and a detail text, exposed through getters
 * only.
 */
package com.galvedex.yxgj.rest;

/**
 * 服务器错误应答 (HTTP 400): {"code":…,"errorDetails":"…"}
 */
public class RestError {
    private int code;
    private String errorDetails;

    public int getCode() {
        return code;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
