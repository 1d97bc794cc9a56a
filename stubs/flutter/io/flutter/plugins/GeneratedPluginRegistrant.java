// Stand-in for the file the Flutter tool generates (not served by any registry): this app uses no
// Flutter plugins, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
