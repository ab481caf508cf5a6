/*
 * Hosts the Flutter UI, registers the updater channel once the engine is configured, and reports
 * resume and pause to UpdaterBridge.
 */
package org.dalrovio.tutor

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import org.dalrovio.tutor.update.UpdaterBridge

class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        UpdaterBridge.register(flutterEngine, this)
    }

    override fun onResume() {
        super.onResume()
        UpdaterBridge.onResume(this)
    }

    override fun onPause() {
        // Reported before super.onPause, mirroring onResume, which reports after super.onResume.
        UpdaterBridge.onPause(this)
        super.onPause()
    }
}
