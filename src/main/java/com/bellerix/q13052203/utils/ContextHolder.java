package com.bellerix.q13052203.utils;

import android.content.Context;

/**
 * Convenience class to hold context
 */
public class ContextHolder {
    /**
     * This only holds the context given to the constructor, and nothing reads it here.
     */
    private Context context;

    public ContextHolder(Context c) {
        this.context = c;
    }

}
