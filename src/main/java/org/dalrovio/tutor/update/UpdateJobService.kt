/*
 * Runs a background update check, not user-initiated, on its own thread from a scheduled job.
 */
package org.dalrovio.tutor.update

import android.app.job.JobParameters
import android.app.job.JobService

/** Background update check. */
class UpdateJobService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        Thread {
            Updater.run(applicationContext, userInitiated = false)
            jobFinished(params, false)
        }.start()
        // Returning true keeps the job open until the thread calls jobFinished.
        return true
    }

    /**
     * Returning true asks the scheduler to retry a job stopped early.
     */
    override fun onStopJob(params: JobParameters): Boolean = true
}
