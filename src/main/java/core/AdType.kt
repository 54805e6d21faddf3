package core

typealias AdType = sdk.core.AdTypeConstants
