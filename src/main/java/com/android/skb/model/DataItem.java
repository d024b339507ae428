/*
 * Empty base type returned by the DAO factory and lists, which callers cast to the concrete row
 * class.
 */
package com.android.skb.model;

public class DataItem {
}
