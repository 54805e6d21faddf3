// Stand-in for Firebase (not the real SDK): the entry object that the analytics and crashlytics
// stand-ins hang their instances on.
package com.google.firebase

object Firebase
