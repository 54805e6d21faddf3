package ack

// The data-check result: success, result code, message, and whether the check answered purchase_type 0.
typealias ResultCodeCallBack<T> = (Boolean, Int, T, Boolean) -> Unit
