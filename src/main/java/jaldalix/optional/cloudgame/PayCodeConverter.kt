/*
 * Translates cloud game payment result codes into the pay result codes used on the UnionSDK side.
 * CloudGameResultCode lists the known cloud game codes. cloudGameCodeToUnionCode logs its input,
 * compares it against each known code in turn and falls back to the unchanged code.
 */
package jaldalix.optional.cloudgame

object PayCodeConverter {
    private const val TAG = "PayUtil"

    /**
     * These are targets of the mapping; the network code is positive 500 while the other failures
     * in this group are negative.
     */
    const val UNION_PARAMETER_ERROR = -1001
    const val UNION_NOT_LOGIN = -1002
    const val UNION_REQUEST_ERROR = -5000
    const val UNION_NETWORK_ERROR = 500
    const val UNION_RISK_CONTROL = -40001
    const val UNION_LIMIT_EXCEEDED = -400000

    /**
     * Pay-flow result codes; cancel, timeout and insufficient balance are produced by the mapping.
     */
    const val UNION_PAY_CANCEL = 104
    const val UNION_CODE_101 = 101
    const val UNION_CODE_102 = 102
    const val UNION_PAY_TIMEOUT = 103
    const val UNION_NOT_ENOUGH_MONEY = 113

    /**
     * 云游戏业务码转 UnionSDK 支付结果码，未知的码原样返回
     */
    fun cloudGameCodeToUnionCode(code: Int): Int {
        // This starts as the input, so a code matching no entry, such as 999, is returned as 999.
        var unionCode = code
        CloudGameLogger.i(TAG, "cloudGameCode2UnionSDKCode code $code")
        // Comparisons run in enum order and stop at the first match. Because the enum codes are
        // distinct, order does not change the result. Example: 302 matches ERROR_PAY_CANCEL and
        // yields 104, and 102 yields -1001.
        if (code == CloudGameResultCode.SUCCESS.getCode()) {
            unionCode = 0
        } else if (code == CloudGameResultCode.ERROR_PARAMETER.getCode()) {
            unionCode = UNION_PARAMETER_ERROR
        } else if (code == CloudGameResultCode.ERROR_REQUEST_PARAMETER.getCode()) {
            unionCode = UNION_REQUEST_ERROR
        } else if (code == CloudGameResultCode.ERROR_PAY_TIME_OUT.getCode()) {
            unionCode = UNION_PAY_TIMEOUT
        } else if (code == CloudGameResultCode.ERROR_PAY_CANCEL.getCode()) {
            unionCode = UNION_PAY_CANCEL
        } else if (code == CloudGameResultCode.ERROR_PAY_NOT_ENOUGH_MONEY.getCode()) {
            unionCode = UNION_NOT_ENOUGH_MONEY
        } else if (code == CloudGameResultCode.ERROR_USER_NO_LOGIN.getCode()) {
            unionCode = UNION_NOT_LOGIN
        } else if (code == CloudGameResultCode.ERROR_USER_RISK.getCode()) {
            unionCode = UNION_RISK_CONTROL
        } else if (code == CloudGameResultCode.ERROR_NETWORK.getCode()) {
            unionCode = UNION_NETWORK_ERROR
        } else if (code == CloudGameResultCode.ERROR_LIMIT.getCode()) {
            unionCode = UNION_LIMIT_EXCEEDED
        }
        return unionCode
    }

    /**
     * Each constant pairs a cloud game code with a Chinese description; the converter reads only
     * the code.
     */
    enum class CloudGameResultCode(private val code: Int, private val description: String) {
        SUCCESS(0, "成功"),
        ERROR_PARAMETER(102, "请求参数错误"),
        ERROR_REQUEST_PARAMETER(201, "请求服务错误"),
        ERROR_PAY_TIME_OUT(301, "支付超时"),
        ERROR_PAY_CANCEL(302, "支付取消"),
        ERROR_PAY_NOT_ENOUGH_MONEY(303, "余额不足"),
        ERROR_USER_NO_LOGIN(401, "用户未登陆"),
        ERROR_USER_RISK(402, "风控取消"),
        ERROR_NETWORK(501, "网络错误"),
        ERROR_LIMIT(701, "充值超过限额");

        fun getDescription(): String {
            return description
        }

        fun getCode(): Int {
            return code
        }
    }
}
