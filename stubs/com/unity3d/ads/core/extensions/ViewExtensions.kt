// Stand-in for the Unity Ads SDK's view extension (not the real SDK): takes a view out of its parent, if any.
package com.unity3d.ads.core.extensions

import android.view.View
import android.view.ViewGroup

fun View.removeViewFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}
