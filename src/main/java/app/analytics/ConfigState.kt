package app.analytics

/**
 * 配置状态数据类
 */
data class ConfigState(
    val first: ArrayList<String> = arrayListOf(),
    val second: ArrayList<String> = arrayListOf(),
    val firstMap: LinkedHashMap<String, String> = LinkedHashMap(),
    val secondMap: LinkedHashMap<String, String> = LinkedHashMap()
) {
    fun totalSize(): Int = first.size + second.size
}
