package jaldalix.optional.cloudgame

/**
 * Function object for JSONObject.toMap. For example, "pod_id" becomes "cg_pod_id".
 */
object CgKeyPrefixer : (String) -> String {
    override fun invoke(key: String): String = prefixKey(key)

    private fun prefixKey(key: String) = "cg_$key"
}
