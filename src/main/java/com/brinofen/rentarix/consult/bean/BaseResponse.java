/*
 * Carries one response's type, error code, error text, open id and transaction string, with
 * setters for each. The no-argument constructor leaves both ints 0 and every string null; the
 * two-argument one sets only type and code.
 */
package com.brinofen.rentarix.consult.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and changing
 * fields or methods changes it for serialized data.
 */
public class BaseResponse implements Serializable {

    private int mRespType;
    private int mErrCode;
    private String mErrStr;
    private String mOpenId;
    private String mTransaction;

    public BaseResponse() {

    }

    /**
     * Strings stay null, so callers must allow a null getErrStr after this constructor.
     */
    public BaseResponse(int respType, int errCode) {
        this.mRespType = respType;
        this.mErrCode = errCode;
    }

    public BaseResponse(int respType, int errCode, String errStr, String openId, String transaction) {
        this.mRespType = respType;
        this.mErrCode = errCode;
        this.mErrStr = errStr;
        this.mOpenId = openId;
        this.mTransaction = transaction;
    }

    public int getRespType() {
        return this.mRespType;
    }

    public void setRespType(int respType) {
        this.mRespType = respType;
    }

    public int getErrCode() {
        return this.mErrCode;
    }

    public void setErrCode(int errCode) {
        this.mErrCode = errCode;
    }

    public String getErrStr() {
        return this.mErrStr;
    }

    public void setErrStr(String errStr) {
        this.mErrStr = errStr;
    }

    public String getOpenId() {
        return this.mOpenId;
    }

    public void setOpenId(String openId) {
        this.mOpenId = openId;
    }

    public String getTransaction() {
        return this.mTransaction;
    }

    public void setTransaction(String transaction) {
        this.mTransaction = transaction;
    }

}
