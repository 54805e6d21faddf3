package ads.banner

data class AdRequest2(
    val key: String,
    val extras: Map<String, Any>?
) {

}
