/*
 * Describes a database column by its name and its type string.
 */
package com.quamevan.common.interfaces;

public interface DatabaseColumn {

    String getName();

    String getType();
}
