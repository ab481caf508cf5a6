// Stand-in for Flutter's host activity.
package io.flutter.embedding.android

import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : android.app.Activity() {
    /**
     * The engine is built with the activity and runs no Dart; Flutter's FlutterActivity gets it
     * during onCreate and it can be null.
     */
    val flutterEngine = FlutterEngine()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}
}
