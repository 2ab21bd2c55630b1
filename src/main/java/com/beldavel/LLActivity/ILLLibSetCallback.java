/*
 * Single-method callback that BeldaVelCallbackProxy runs on a chosen thread.
 */
package com.beldavel.LLActivity;

/**
 * The callback that the game engine hands to the plug-in.
 */
public interface ILLLibSetCallback {
    void OnCallback();
}
