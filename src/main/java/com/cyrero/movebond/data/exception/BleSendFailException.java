/*
 * Exception for a failed send that can carry an integer error code and mSid alongside the usual
 * message and cause.
 */
package com.cyrero.movebond.data.exception;

public class BleSendFailException extends Exception {

    /**
     * Only the three-argument constructor or the setters fill mErrorCode and mSid; every other
     * constructor leaves both at 0.
     */
    private int mErrorCode;
    private int mSid;



    public BleSendFailException() {
        super();
    }

    public BleSendFailException(int ercode, int seqid, String message) {
        super(message);
        mErrorCode=ercode;
        mSid=seqid;
    }

    public BleSendFailException(String message) {
        super(message);
    }

    public BleSendFailException(String message, Throwable cause) {
        super(message, cause);
    }

    public BleSendFailException(Throwable cause) {
        super(cause);
    }

    public int getmErrorCode() {
        return mErrorCode;
    }

    public void setmErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public int getmSid() {
        return mSid;
    }

    public void setmSid(int mSid) {
        this.mSid = mSid;
    }
}
