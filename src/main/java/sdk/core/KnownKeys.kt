package sdk.core

/**
 * SDK 已知的配置键（SdkConfigProvider.config）
 */
object KnownKeys
