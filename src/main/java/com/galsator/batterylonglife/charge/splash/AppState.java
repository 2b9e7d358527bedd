package com.galsator.batterylonglife.charge.splash;

/**
 * True while MainActivity is in front. MainActivity sets it in onStart and clears it on each way
 * out; ChargerService reads it before opening the app.
 */
public class AppState {
    public static boolean foreground;
}
