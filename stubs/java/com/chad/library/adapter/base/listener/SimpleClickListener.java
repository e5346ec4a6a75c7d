/*
 * Stand-in for BaseRecyclerViewAdapterHelper's SimpleClickListener: the app only uses its log tag.
 */
package com.chad.library.adapter.base.listener;

public abstract class SimpleClickListener {
    public static String TAG = "SimpleClickListener";
}
