package core

typealias AdType = sdk.core.AdPlacement
