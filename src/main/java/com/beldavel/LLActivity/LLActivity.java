/*
 * Keeps the most recently created activity in a static field, so static code can reach it without
 * being handed a Context.
 */
package com.beldavel.LLActivity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity. The plug-ins reach the running one through getSelfInstance().
 */
public class LLActivity extends Activity {
    private static LLActivity _selfInstance;

    /**
     * Returns null until some instance has run onCreate.
     */
    public static LLActivity getSelfInstance() {
        return _selfInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _selfInstance = this;
    }
}
