// Stand-in for androidx.lifecycle-livedata MutableLiveData (not the real library): holds a value; value sets it
// at once, postValue sets it on the main thread.
package androidx.lifecycle

import android.os.Handler
import android.os.Looper

class MutableLiveData<T> {

    @Volatile
    var value: T? = null

    fun postValue(value: T) {
        Handler(Looper.getMainLooper()).post { this.value = value }
    }
}
