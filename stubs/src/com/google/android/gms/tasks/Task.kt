// Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), the result
// type of the Firebase Cloud Messaging stand-in's calls: every task is complete and successful when
// it is made, as the stand-in's work is local.
package com.google.android.gms.tasks

/** The outcome of an asynchronous call: its [result], or its [exception] when it failed. */
abstract class Task<TResult> {
    abstract val isSuccessful: Boolean

    abstract val result: TResult

    abstract val exception: Exception?

    abstract fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult>

    internal companion object {
        fun <TResult> done(result: TResult): Task<TResult> = DoneTask(result)
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

/** Already complete, so a listener runs at once on the caller's thread. */
private class DoneTask<TResult>(override val result: TResult) : Task<TResult>() {
    override val isSuccessful: Boolean = true

    override val exception: Exception? = null

    override fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> = apply {
        listener.onComplete(this)
    }
}
