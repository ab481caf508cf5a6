/*
 * Robolectric tests drive MainActivity by calling the "vesta/updater" handler straight from the
 * stubbed channel registry, then check the replies, the scheduled job and the started intents.
 * backgroundJob starts UpdateJobService with empty JobParameters and waits for it to finish. The
 * last test checks that a pending-user-action status reaches the newer of two activities.
 */
package org.dalrovio.tutor

import android.content.Intent
import android.content.pm.PackageInstaller.*
import android.os.*
import io.flutter.plugin.common.*
import org.dalrovio.tutor.update.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test fun start() {
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val answers = listOf("status", "checkNow", "openInstallSettings", "sync").map { method ->
            val answer = ArrayList<Any?>()
            activity.flutterEngine.dartExecutor.binaryMessenger["vesta/updater"]!!.onMethodCall(MethodCall(method), object : MethodChannel.Result {
                override fun success(result: Any?) { answer += result }
                override fun notImplemented() { answer += "notImplemented" }
            })
            // Replies may arrive later via the main looper, so it polls up to 99 times at 50 ms
            // (about 5 s), idling the looper each round.
            for (i in 1..99) if (answer.isEmpty()) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            // single() fails if no reply or more than one arrived.
            answer.single().also { println("$method -> $it") }
        }
        // checkNow leaves state "failed", openInstallSettings replies null and sync is unknown to
        // the handler.
        assertEquals("[{state=idle, error=null, versionCode=1, canRequestInstalls=false}, " +
            "{state=failed, error=null, versionCode=1, canRequestInstalls=false}, null, notImplemented]", answers.toString())
        assertEquals(1, activity.getSystemService(android.app.job.JobScheduler::class.java)!!.allPendingJobs.size)
        // openInstallSettings opened the unknown-sources screen for the app's own package.
        assertEquals("package:org.dalrovio.tutor", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test fun backgroundJob() {
        val service = Robolectric.setupService(UpdateJobService::class.java)
        service.onStartJob(android.app.job.JobParameters.CREATOR.createFromParcel(Parcel.obtain()))
        for (i in 1..99) if (!shadowOf(service).isJobFinished) Thread.sleep(50)
        // Expects one installer session created and the job marked finished.
        assertEquals(1 to true, service.packageManager.packageInstaller.allSessions.size to shadowOf(service).isJobFinished)
    }

    @Test fun confirmationFromTheForegroundActivity() {
        val older = Robolectric.buildActivity(MainActivity::class.java).setup()
        val newer = Robolectric.setupActivity(MainActivity::class.java)
        // The paused older activity must not be the one that receives the confirmation.
        older.pause()
        InstallStatusReceiver().onReceive(newer, Intent().putExtra(EXTRA_STATUS, STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, Intent("confirm")))
        assertEquals("confirm", shadowOf(newer).nextStartedActivity.action)
    }
}
