/*
 * Defines the integer result codes for in-app billing, grouped by stage: initialisation, query,
 * consume, purchase, platform, network, unsupported feature and virtual item acknowledgement. It
 * also maps those codes to messages. The codes are plain Int constants, so callers compare or pass
 * them directly. getMessageByCode looks a code up in a private table that is built once, when the
 * object is first accessed, and falls back to a default message for any code the table lacks.
 */
package com.evlaLin.mediation.sdk.bean

import decoder.StringDecoder2

object BillingCode {
    //内购
    //初始化
    const val CODE_CLIENT_NOT_READY = 100000
    const val CODE_CLIENT_DISCONNECTED = 110000

    //查询
    const val CODE_PRODUCT_NOT_EXIST = 120000

    //消费
    const val CODE_CONSUME_ERROR1 = 130001
    const val CODE_CONSUME_ERROR2 = 130002
    const val CODE_CONSUME_ERROR3 = 130003
    const val CODE_CONSUME_ERROR4 = 130004
    const val CODE_CONSUME_ERROR5 = 130005
    const val CODE_CONSUME_ERROR6 = 130006
    const val CODE_CONSUME_ERROR7 = 130007
    const val CODE_CONSUME_ERROR8 = 130008
    const val CODE_CONSUME_ERROR9 = 130009
    const val CODE_CONSUME_ERROR10 = 130010

    //购买
    const val CODE_USER_CANCELED = 140000
    const val CODE_SERVICE_UNAVAILABLE = 150000
    const val CODE_BILLING_UNAVAILABLE = 160000
    const val CODE_ITEM_UNAVAILABLE = 170000
    const val CODE_DEVELOPER_ERROR = 180000
    const val CODE_ERROR = 190000
    const val CODE_ITEM_ALREADY_OWNED = 200000

    //平台层
    const val CODE_PLATFORM_ERROR1 = 220001
    const val CODE_PLATFORM_ERROR2 = 220002
    const val CODE_PLATFORM_ERROR3 = 220003
    const val CODE_PLATFORM_ERROR4 = 220004
    const val CODE_PLATFORM_ERROR5 = 220005
    const val CODE_PLATFORM_ERROR6 = 220006
    const val CODE_PLATFORM_ERROR7 = 220007

    //网络错误
    const val CODE_NETWORK_ERROR = 230000

    //功能不支持
    const val CODE_FEATURE_NOT_SUPPORTED = 240000

    //虚拟道具反馈
    const val CODE_PROPS_ACK_ERROR1 = 500001
    const val CODE_PROPS_ACK_ERROR2 = 500002
    const val CODE_PROPS_ACK_ERROR3 = 500003
    const val CODE_PROPS_ACK_ERROR4 = 500004
    const val CODE_PROPS_ACK_ERROR5 = 500005
    const val CODE_PROPS_ACK_ERROR6 = 500006
    const val CODE_PROPS_ACK_ERROR7 = 500007

    /**
     * Built eagerly when the object is initialised, so each decode call here runs once rather than
     * on every lookup. Every key is a distinct constant, so no entry overwrites another.
     */
    private val messageMap = mapOf(
        CODE_CLIENT_NOT_READY to StringDecoder2.decode("", ""), //初始化
        CODE_CLIENT_DISCONNECTED to StringDecoder2.decode("", ""), //初始化
        CODE_PRODUCT_NOT_EXIST to StringDecoder2.decode("", ""), //查询
        CODE_CONSUME_ERROR1 to StringDecoder2.decode("", ""), //消费
        CODE_CONSUME_ERROR2 to StringDecoder2.decode("", ""), //消费
        CODE_CONSUME_ERROR3 to StringDecoder2.decode("", ""), //消费
        CODE_CONSUME_ERROR4 to StringDecoder2.decode("", ""),
        CODE_CONSUME_ERROR5 to StringDecoder2.decode("", ""), //消费
        CODE_CONSUME_ERROR6 to StringDecoder2.decode("", ""), //消费
        CODE_CONSUME_ERROR7 to StringDecoder2.decode("", ""), //消费
        CODE_CONSUME_ERROR8 to StringDecoder2.decode("", ""), //消费
        CODE_CONSUME_ERROR9 to "", //消费
        CODE_CONSUME_ERROR10 to StringDecoder2.decode("", ""), //消费
        CODE_USER_CANCELED to StringDecoder2.decode("", ""), //购买
        CODE_SERVICE_UNAVAILABLE to StringDecoder2.decode("", ""), //购买
        CODE_BILLING_UNAVAILABLE to StringDecoder2.decode("", ""), //购买
        CODE_ITEM_UNAVAILABLE to StringDecoder2.decode("", ""), //购买
        CODE_DEVELOPER_ERROR to StringDecoder2.decode("", ""), //购买
        CODE_ERROR to StringDecoder2.decode("", ""), //购买
        CODE_ITEM_ALREADY_OWNED to StringDecoder2.decode("", ""), //购买
        CODE_PLATFORM_ERROR1 to StringDecoder2.decode("", ""), //平台层
        CODE_PLATFORM_ERROR2 to StringDecoder2.decode("", ""), //平台层
        CODE_PLATFORM_ERROR3 to StringDecoder2.decode("", ""), //平台层
        CODE_PLATFORM_ERROR4 to StringDecoder2.decode("", ""), //平台层
        CODE_PLATFORM_ERROR5 to StringDecoder2.decode("", ""), //平台层
        CODE_PLATFORM_ERROR6 to StringDecoder2.decode("", ""), //平台层
        CODE_PLATFORM_ERROR7 to StringDecoder2.decode("", ""), //平台层
        CODE_NETWORK_ERROR to StringDecoder2.decode("", ""), //网络问题
        CODE_FEATURE_NOT_SUPPORTED to StringDecoder2.decode("", ""), //功能不支持
    )

    /**
     * Returns the message mapped to the code. A code missing from the map, such as 500001 or an
     * unknown value, gets the decoded fallback instead of null, so the result is never null.
     */
    fun getMessageByCode(code: Int): String {
        return messageMap[code] ?: StringDecoder2.decode("", "")
    }
}
