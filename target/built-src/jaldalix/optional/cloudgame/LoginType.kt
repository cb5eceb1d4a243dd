package jaldalix.optional.cloudgame

/**
 * typeValue is the string form of each login type; the enum name itself is never used as that
 * value.
 */
enum class LoginType(val typeValue: String) {
    LOGIN_TYPE_OSDK_AWEME("osdk_aweme"),

    LOGIN_TYPE_GAME_ACCOUNT("game_account"),

    LOGIN_TYPE_GAME_ACCOUNT_GSDK("game_account_gsdk"),

    LOGIN_TYPE_GAME_ACCOUNT_V2("game_account_v2")
}
