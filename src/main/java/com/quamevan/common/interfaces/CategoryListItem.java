/*
 * List item exposing its category and whether it opens that category.
 */
package com.quamevan.common.interfaces;

public interface CategoryListItem {

    String getCategory();

    boolean isFirst();

}
