package com.evlaLin.example

import android.app.Application
import com.evlaLin.mediation.sdk.EvlaLinSdk

// The game's Application: starts the SDK.
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        EvlaLinSdk.init(this)
    }
}
