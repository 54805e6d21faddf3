package Formatter

// `Formatter.X` is another name of sdk.core.X for the classes below.
typealias AppendStringToBuilder = sdk.core.AppendStringToBuilder
typealias AppendToString = sdk.core.AppendToString
typealias AtUseString = sdk.core.AppendStringToString
typealias SdkManager = sdk.core.SdkManager
typealias ConsentFlowAction = sdk.core.ConsentFlowAction
