/*
 * Marks an object that can be told to refresh itself.
 */
package com.quamevan.common.interfaces;

public interface Refreshable {

    void refresh();

}
