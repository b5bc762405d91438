/*
 * Checked exception that carries a message and a string error code. Both default to empty text.
 */
package com.ralnoro.imlz_ishow.exception;

public class ParseContentException extends Exception {
    private String mErrorCode = "";
    private String mErrorMsg = "";

    public ParseContentException(String message, String code) {
        super(message);
        this.mErrorCode = code;
        this.mErrorMsg = message;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns the message stored by the constructor rather than the one held by the superclass.
     */
    @Override
    public String getMessage() {
        return this.mErrorMsg;
    }
}
