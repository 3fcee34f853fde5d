// Stand-in for the in-app billing helper's result class (IabHelper sample code for Google Play
// billing v3): the outcome of one IabHelper operation.
package com.quamevan.common.utils;

/**
 * A billing response code; code 0 (OK) is success.
 */
public class IabResult {

    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private final int response;

    IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }
}
