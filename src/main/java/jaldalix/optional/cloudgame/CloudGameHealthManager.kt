/*
 * Routes anti-addiction (health) events from the cloud game login flow. A login failure with code
 * 101101 outside cooperation mode one opens CloudGameHealthActivity over the current top activity.
 * A login start creates or reuses a single HealthPollingHelper, gives it the latest login data and
 * starts it polling. A stop halts that helper and drops it, so the next start builds a new one.
 * Each public method first lets PatchProxy take the call and returns early when it does.
 */
package jaldalix.optional.cloudgame

import android.app.Activity
import android.content.Intent

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui.CloudGameHealthActivity
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

object CloudGameHealthManager {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    private const val TAG = "CloudGameHealthManager"
    private const val OSDK_LOGIN_FAIL_CODE = 101101

    private var pollingHelper: HealthPollingHelper? = null

    /**
     * 判断是不是合作模式1
     */
    fun isCooperationModeOne(): Boolean {
        // When PatchProxy returns a result, that result replaces the body's answer.
        PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "96ef5bc82d1404f6aa0ccfe9777f1c5c")?.let { return it.result as Boolean }

        val coreDataSrv =
            ServiceManager.getService(ICoreDataService::class.java)
        // True only when the OSDK type equals "Android_Merge" exactly; any other value, including
        // a different case, counts as not mode one.
        return (ZeusTransformUtils.preCheckCast(coreDataSrv, ICoreDataService::class.java, "jaldalix.plugin.cloudgame") as ICoreDataService).getOsdkType() == "Android_Merge"
    }

    fun handleOsdkHealthLoginFail(errorCode: Int) {
        if (PatchProxy.proxy(arrayOf<Any?>(errorCode), this, changeQuickRedirect, false, "55a88d9390924d0e8b54dc52a9b78e8d") != null) return

        val cooperationModeOne = isCooperationModeOne()
        CloudGameLogger.info(TAG, "handleOsdkHealthLoginFail isCooperationModeOne=$cooperationModeOne errorCode=$errorCode")

        // Both conditions must hold. In mode one, or with any code other than 101101, the failure
        // is only logged.
        if (!cooperationModeOne && errorCode == OSDK_LOGIN_FAIL_CODE) {
            // The top activity can be null, for example while no activity is resumed; the method
            // then logs and returns without opening the screen.
            val activity = ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(ActivityLifecycleManager
                .getInstance().topActivity, "jaldalix.plugin.cloudgame"), Activity::class.java, "jaldalix.plugin.cloudgame") as Activity? ?: run {
                CloudGameLogger.error(TAG, "handleOsdkHealthLoginFail but activity==null")
                return
            }
            ZeusTransformUtils.startActivity(activity, Intent(activity,
                CloudGameHealthActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses an existing health screen in the task and
                // finishes the activities above it, so repeated failures do not stack copies.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra(CloudGameHealthActivity.HEALTH_TYPE_KEY, CloudGameHealthActivity.TYPE_LOGIN_FAIL)
            }, "jaldalix.plugin.cloudgame")
        }
    }

    fun handleOsdkHealthStart(result: CloudGameLoginResponse.LoginResponseData?) {
        if (PatchProxy.proxy(arrayOf<Any?>(result), this, changeQuickRedirect, false, "c3033e1c632ce59405a279f9d3fbd09e") != null) return

        val cooperationModeOne = isCooperationModeOne()
        // needAnti is only logged here; polling below depends only on result being non-null.
        val needAnti = result?.isNeedAntiAddiction() ?: false
        CloudGameLogger.info(TAG, "handleOsdkHealthStart isCooperationModeOne=$cooperationModeOne needAnti=$needAnti")
        result?.let {
            (pollingHelper ?: HealthPollingHelper(it)).also {
                pollingHelper = it
            }.updateLoginData(it)
            pollingHelper?.startHealthPolling()
        }
    }

    fun handleOsdkHealthStop() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "4f41f83b23d11cb13039c1dd1ec33f1f") != null) return

        CloudGameLogger.info(TAG, "handleOsdkHealthStop")

        pollingHelper?.stopHealthPolling()
        // Clearing the reference means the next handleOsdkHealthStart constructs a new helper from
        // its data.
        pollingHelper = ZeusTransformUtils.preCheckCast(null, HealthPollingHelper::class.java, "jaldalix.plugin.cloudgame") as HealthPollingHelper?
    }
}
