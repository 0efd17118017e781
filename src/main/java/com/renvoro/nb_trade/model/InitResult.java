/*
 * Carries the outcome of an initialization as a success flag, or as an error code and message
 * built by the failure factory.
 */
package com.renvoro.nb_trade.model;

public class InitResult {

    public boolean success;

    public int errCode;

    public String errMsg;

    public static InitResult newSuccessResult() {
        InitResult ret = new InitResult();
        ret.success = true;
        return ret;
    }

    public static InitResult newFailureResult(int errCode, String errMsg) {
        // Here success keeps its default of false, so isSuccess reports failure. errCode and
        // errMsg stay zero and null on the success path.
        InitResult ret = new InitResult();
        ret.errCode = errCode;
        ret.errMsg = errMsg;
        return ret;
    }

    public boolean isSuccess() {
        return this.success;
    }

}
