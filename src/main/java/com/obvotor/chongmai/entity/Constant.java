/*
 * Holds a single mutable, non-final static debug flag that starts as true.
 */
package com.obvotor.chongmai.entity;

public class Constant {
    public static  boolean isDebug = true;
}
