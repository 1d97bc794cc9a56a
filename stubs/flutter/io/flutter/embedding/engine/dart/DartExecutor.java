// Stand-in for the Flutter embedding (not served by any registry): runs no Dart; it only holds the
// messenger that the host's channels and the Dart side's stand-in share.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor {
    private final BinaryMessenger binaryMessenger = new BinaryMessenger();

    public BinaryMessenger getBinaryMessenger() {
        return binaryMessenger;
    }
}
