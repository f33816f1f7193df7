package com.evvitor.vpn.billing;

/**
 * Represents the result of an in-app billing operation.
 * A BillingResult is not necessarily an error -- check {@link #isFailure()} to determine if it's an
 * error. In case of error, you can call {@link #getResponseCode()} and {@link #getMessage()} for more
 * information.
 */
public class BillingResult {
    int responseCode;
    String message;
    public BillingResult(int response, String message) {
        responseCode = response;
        // A null or blank message falls back to the response description alone. Otherwise it
        // becomes "msg (response: <description>)".
        if (message == null || message.trim().length() == 0) {
            this.message = IabHelper.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    public int getResponseCode() {
        return responseCode;
    }
    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 is success. Every other code, including negative ones, is a failure.
     */
    public boolean isSuccess() {
        return responseCode == 0;
    }
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
