/*
 * Checked exception that carries a message and an integer error code.
 */
package com.ralnoro.imlz_ishow.exception;

/**
 * App异常<br />
 */

public class AppException extends Exception {
    private static final long serialVersionUID = 8645529878357119700L;

    /**
     * 错误代码
     */
    private int mErrorCode = -1;

    /**
     * Leaves the error code at its default of -1, so getErrorCode returns -1 for exceptions built
     * here.
     */
    public AppException(String detailMessage) {
        super(detailMessage);
    }

    public AppException(String detailMessage, int errorCode) {
        super(detailMessage);
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
