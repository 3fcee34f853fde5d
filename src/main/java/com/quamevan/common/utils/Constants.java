/*
 * Holds a customer ID and a publisher secret as public string constants.
 */
package com.quamevan.common.utils;

public class Constants {

    // Default IDs
    public static final String COM_SCORE_CUSTOMER_ID = "YOUR_COMSCORE_CUSTOMER_ID";
    public static final String COM_SCORE_PUBLISHER_SECRET = "YOUR_COMSCORE_PUBLISHER_SECRET";

}
