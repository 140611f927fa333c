package com.ixrivia.libredrive.billing;

/**
 * Outcome of a billing step: the store's response code (0 to 8) or one of the helper's own codes
 * (1001 and up). Its text reads "message (response: N:Text)".
 */
public final class IabResult {

    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int REMOTE_EXCEPTION = 1001;
    static final int BAD_RESPONSE = 1002;
    static final int VERIFICATION_FAILED = 1003;
    static final int SEND_INTENT_FAILED = 1004;
    static final int USER_CANCELLED = 1005;
    static final int UNKNOWN_PURCHASE_RESPONSE = 1006;
    static final int UNKNOWN_ERROR = 1008;

    private static final String[] STORE_TEXTS = {
            "OK", "User Canceled", "Unknown", "Billing Unavailable", "Item unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item not owned"
    };

    private final int response;
    private final String message;

    IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    private static String describe(int response) {
        if (response >= 0 && response < STORE_TEXTS.length) {
            return response + ":" + STORE_TEXTS[response];
        }
        switch (response) {
            case REMOTE_EXCEPTION:
                return response + ":Remote exception during initialization";
            case BAD_RESPONSE:
                return response + ":Bad response received";
            case VERIFICATION_FAILED:
                return response + ":Purchase signature verification failed";
            case SEND_INTENT_FAILED:
                return response + ":Send intent failed";
            case USER_CANCELLED:
                return response + ":User cancelled";
            case UNKNOWN_PURCHASE_RESPONSE:
                return response + ":Unknown purchase response";
            case UNKNOWN_ERROR:
                return response + ":Unknown error";
            default:
                return response + ":Unknown";
        }
    }

    public final boolean isSuccess() {
        return response == OK;
    }

    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + message + " (response: " + describe(response) + ")";
    }
}
