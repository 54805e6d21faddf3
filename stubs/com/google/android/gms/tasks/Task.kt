// Stand-in for Google Play services' Tasks API (not the real library): a Task made already finished, with its
// result or its failure; a listener added to it is called at once, as the real one is for a finished task.
package com.google.android.gms.tasks

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<TResult>(private val value: TResult?, val exception: Exception? = null) {
    val isSuccessful: Boolean get() = exception == null

    val result: TResult? get() = value

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        listener.onComplete(this)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<TResult> {
        exception?.let { listener.onFailure(it) }
        return this
    }
}
