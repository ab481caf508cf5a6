/*
 * Fetches a JSON manifest from a URL in the app's metadata and, when it names a newer versionCode,
 * streams the APK into a PackageInstaller session and commits it, with the result sent to
 * InstallStatusReceiver. Progress and errors are kept in the "updater" shared preferences, which
 * status reads back with the installed version. Installer confirmation prompts go to the current
 * foreground activity or wait until one is set. schedule registers a daily periodic job for
 * UpdateJobService.
 */
package org.dalrovio.tutor.update

import android.app.Activity
import android.app.PendingIntent
import android.app.job.JobInfo
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller.SessionParams
import java.net.URL

object Updater {
    /**
     * Holds at most one confirmation; a newer one replaces an unshown older one.
     */
    private var pendingConfirm: Intent? = null

    @Volatile var foregroundActivity: Activity? = null
        set(activity) {
            field = activity
            // A non-null activity receives and clears any held confirmation, so it is shown only
            // once; setting null just drops the reference.
            if (activity != null) pendingConfirm?.let { pendingConfirm = null; activity.startActivity(it) }
        }

    /**
     * The fixed job id 1 makes repeated calls replace the job rather than add one, so exactly one
     * job stays pending.
     */
    fun schedule(context: Context) = context.getSystemService(android.app.job.JobScheduler::class.java)!!.schedule(
        JobInfo.Builder(1, android.content.ComponentName(context, UpdateJobService::class.java))
            .setPeriodic(android.app.AlarmManager.INTERVAL_DAY).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build())

    fun run(context: Context, userInitiated: Boolean) {
        try {
            val pm = context.packageManager
            // A missing "updateUrl" entry throws here and ends in the catch below.
            val url = URL(pm.getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA).metaData.getString("updateUrl"))
            val update = org.json.JSONObject(url.readText())
            // Example: manifest versionCode 5 with installed 5 records "up to date"; only 6 or
            // more starts an install.
            if (update.getLong("versionCode") <= installedVersion(context)) return save(context, "up to date", null)
            val id = pm.packageInstaller.createSession(SessionParams(SessionParams.MODE_FULL_INSTALL))
            // The APK url resolves against the manifest URL, so a relative path points beside the
            // manifest; length -1 means size unknown.
            pm.packageInstaller.openSession(id).use { session ->
                session.openWrite("update.apk", 0, -1).use { out -> URL(url, update.getString("url")).openStream().use { it.copyTo(out) } }
                save(context, "installing", null)
                // The session id is the request code, keeping PendingIntents of different sessions
                // apart; FLAG_MUTABLE lets the installer add its status extras.
                val result = PendingIntent.getBroadcast(context, id, Intent(context, InstallStatusReceiver::class.java), PendingIntent.FLAG_MUTABLE)
                session.commit(result.intentSender)
            }
        } catch (e: Exception) {
            // Failures in background runs are silent and leave the earlier state in place.
            if (userInitiated) save(context, "failed", e.toString())
        }
    }

    /**
     * With nothing saved, state reads "idle" and error null.
     */
    fun status(context: Context) = prefs(context).let {
        mapOf("state" to it.getString("state", "idle"), "error" to it.getString("error", null),
            "versionCode" to installedVersion(context), "canRequestInstalls" to context.packageManager.canRequestPackageInstalls())
    }

    fun openInstallSettings(activity: Activity) = activity.startActivity(
        Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, android.net.Uri.parse("package:" + activity.packageName)))

    fun onUserActionRequired(context: Context, confirm: Intent) {
        val activity = foregroundActivity
        // Without a foreground activity the intent waits for the foregroundActivity setter.
        if (activity != null) activity.startActivity(confirm) else pendingConfirm = confirm
    }

    fun onInstallFailed(context: Context, message: String?) = save(context, "failed", message)

    private fun installedVersion(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode

    private fun prefs(context: Context) = context.getSharedPreferences("updater", Context.MODE_PRIVATE)

    /**
     * A null error removes the stored one, so older messages don't linger.
     */
    private fun save(context: Context, state: String, error: String?) =
        prefs(context).edit().putString("state", state).putString("error", error).apply()
}
