// Stand-in for androidx.core ContextCompat (not the real library): the system service of a given class.
package androidx.core.content

import android.content.Context

object ContextCompat {

    @JvmStatic
    fun <T> getSystemService(context: Context, serviceClass: Class<T>): T? = context.getSystemService(serviceClass)
}
