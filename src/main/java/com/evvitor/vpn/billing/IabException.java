package com.evvitor.vpn.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated BillingResult (an error).
 * To get the result that caused this exception to be thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {
    BillingResult mResult;

    /**
     * These forms wrap the code and message in a BillingResult, so getResult() is never null.
     */
    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }
    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Constructs an IabException with the given result. */
    public IabException(BillingResult r) {
        this(r, null);
    }
    /** Constructs an IabException with the given result and an underlying cause. */
    public IabException(BillingResult r, Exception cause) {
        // The exception message is the result's message, which already includes the response
        // description.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /** Returns the result (error) that this exception signals. */
    public BillingResult getResult() { return mResult; }
}
