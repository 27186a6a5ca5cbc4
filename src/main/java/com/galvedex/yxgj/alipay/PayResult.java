package com.galvedex.yxgj.alipay;

import java.util.Map;

/**
 * The map returned by the Alipay pay call, read by key: "resultStatus" (9000 success, 6001 user
 * cancel, ...), "result" and "memo". A null map leaves all three null.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
