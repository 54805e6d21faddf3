// Stand-in for androidx.appcompat AppCompatActivity (not the real library): a FragmentActivity (so over
// android.app.Activity) with the platform theme of the manifest; nothing of appcompat's own is used.
package androidx.appcompat.app

import androidx.fragment.app.FragmentActivity

open class AppCompatActivity : FragmentActivity()
