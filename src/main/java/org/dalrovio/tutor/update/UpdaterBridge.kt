/*
 * Exposes update status, on-demand checks and the install-settings screen to Dart over the
 * vesta/updater channel, and records which activity is in front for Updater. Registering also
 * schedules the background checks.
 */
package org.dalrovio.tutor.update

import android.app.Activity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.Executors

/** Wires the `vesta/updater` MethodChannel. */
object UpdaterBridge {
    /**
     * Only checkNow uses this; one thread means repeated checks queue one after another instead of
     * overlapping.
     */
    private val worker = Executors.newSingleThreadExecutor()

    fun register(engine: FlutterEngine, activity: Activity) {
        val appContext = activity.applicationContext
        Updater.schedule(appContext)

        MethodChannel(engine.dartExecutor.binaryMessenger, "vesta/updater")
            .setMethodCallHandler { call, result ->
                when (call.method) {
                    "status" -> result.success(Updater.status(appContext))
                    "checkNow" -> {
                        // The check runs off the UI thread, and the reply is posted back to it
                        // once the run ends.
                        worker.execute {
                            Updater.run(appContext, userInitiated = true)
                            // Reply with the state after the run.
                            activity.runOnUiThread {
                                result.success(Updater.status(appContext))
                            }
                        }
                    }
                    "openInstallSettings" -> {
                        Updater.openInstallSettings(activity)
                        result.success(null)
                    }
                    else -> result.notImplemented()
                }
            }
    }

    fun onResume(activity: Activity) { Updater.foregroundActivity = activity }

    fun onPause(activity: Activity) {
        // Clears the reference only when the pausing activity is the one recorded. A late pause
        // from an older activity then leaves a newer resumed one in place.
        if (Updater.foregroundActivity === activity) Updater.foregroundActivity = null
    }
}
