/*
 * Counts the items of a work list category, from whatever source the implementation uses.
 */
package com.mibetro.corrigonet.wo.mywork;

public interface MyWorkCategoryQueryBuilder {
    long getCount();
}
