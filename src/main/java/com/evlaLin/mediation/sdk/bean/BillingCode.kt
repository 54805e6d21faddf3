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

    private val messageMap = mapOf(
        100000 to StringDecoder2.decode("", ""), //初始化
        110000 to StringDecoder2.decode("", ""), //初始化
        120000 to StringDecoder2.decode("", ""), //查询
        130001 to StringDecoder2.decode("", ""), //消费
        130002 to StringDecoder2.decode("", ""), //消费
        130003 to StringDecoder2.decode("", ""), //消费
        130004 to StringDecoder2.decode("", ""),
        130005 to StringDecoder2.decode("", ""), //消费
        130006 to StringDecoder2.decode("", ""), //消费
        130007 to StringDecoder2.decode("", ""), //消费
        130008 to StringDecoder2.decode("", ""), //消费
        130009 to "", //消费
        130010 to StringDecoder2.decode("", ""), //消费
        140000 to StringDecoder2.decode("", ""), //购买
        150000 to StringDecoder2.decode("", ""), //购买
        160000 to StringDecoder2.decode("", ""), //购买
        170000 to StringDecoder2.decode("", ""), //购买
        180000 to StringDecoder2.decode("", ""), //购买
        190000 to StringDecoder2.decode("", ""), //购买
        200000 to StringDecoder2.decode("", ""), //购买
        220001 to StringDecoder2.decode("", ""), //平台层
        220002 to StringDecoder2.decode("", ""), //平台层
        220003 to StringDecoder2.decode("", ""), //平台层
        220004 to StringDecoder2.decode("", ""), //平台层
        220005 to StringDecoder2.decode("", ""), //平台层
        220006 to StringDecoder2.decode("", ""), //平台层
        220007 to StringDecoder2.decode("", ""), //平台层
        230000 to StringDecoder2.decode("", ""), //网络问题
        240000 to StringDecoder2.decode("", ""), //功能不支持
    )

    fun getMessageByCode(code: Int): String {
        return messageMap[code] ?: StringDecoder2.decode("", "")
    }
}
