/*
 * Bundles a login type, optional login info and an untyped login callback.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo

class LoginRequest(
    val loginType: LoginType,
    val loginInfo: CloudGameLoginInfo?,
    val loginCallback: Any
)
