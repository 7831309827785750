/*
 * Adds one new instance each of the beacon, analytics and PelreLio plugin classes to the given
 * engine's plugin registry, in the order shown, every time it is called.
 */
package io.flutter.plugins;

import androidx.annotation.NonNull;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the Flutter engine.
 */
public final class GeneratedPluginRegistrant {
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new ch.sbb.beacon_lib_plugin.BeaconLibPlugin());
    flutterEngine.getPlugins().add(new app.analytics.PianoAnalyticsPlugin());
    flutterEngine.getPlugins().add(new app.pelrelio.PelreLioPlugin());
  }
}
