package app.analytics

/**
 * ApkAlignmentChecker.scanApk 的结果：first 为 16 KB 对齐的 .so，second 为未对齐的；firstMap 记检查未通过的原因，secondMap 记跳过（非 64 位 ARM ELF 等）的原因
 */
data class ApkAlignmentResult(
    val first: ArrayList<String> = arrayListOf(),
    val second: ArrayList<String> = arrayListOf(),
    val firstMap: LinkedHashMap<String, String> = LinkedHashMap(),
    val secondMap: LinkedHashMap<String, String> = LinkedHashMap()
) {
    fun totalSize(): Int = first.size + second.size
}
