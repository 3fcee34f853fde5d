/*
 * Lets an edition be identified by its SKU and marked as purchased.
 */
package com.quamevan.base.journal.model;

public interface IEdition {

    String getSku();
    void setBought(boolean bought);

}
