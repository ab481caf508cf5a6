// Stand-in for the Flutter engine.
package io.flutter.embedding.engine

/**
 * Flutter's FlutterEngine takes a Context and starts native code; this one does neither.
 */
class FlutterEngine { val dartExecutor = DartExecutor() }

class DartExecutor { val binaryMessenger = io.flutter.plugin.common.BinaryMessenger() }
