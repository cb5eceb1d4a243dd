/*
 * Connects the ad scene to the websocket channel so ad requests and their outcomes reach a single
 * AdScene.AdListener. requestAd hands the call, by name, to ReflectUtil, so the actual request is
 * not built in this class. A channel listener is registered when the instance is constructed, and
 * it passes only the two ad instructions on. Acks for display requests become onRequestAdResult,
 * and pushed display results become onWatchAdResult. Both paths read the shared mAdListener, so
 * results that arrive before a listener is set are logged and dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AdScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.MonitorHelper

class AdSceneImpl : AdScene {

   internal val TAG = "AdScene"

   /**
    * These codes are compared with the ad_result field of pushed results in handleCmd; any other
    * value falls through to a generic Result built from the raw code and message.
    */
   private var DISPLAY_RESULT_SUCCESS = 0 // 广告展示成功
   private val DISPLAY_RESULT_FAIL = 1 // 广告展示错误

   private val DISPLAY_RESULT_ARRIVAL_FREQUENCY = 100 // 达到频控限制、次数不足
   private val WATCH_RESULT_COMPLETE = 101 // 完整看完
   private val WATCH_RESULT_INCOMPLETE = 102 // 未看完

   internal val CMD_CLOUD_AD_DISPLAY = "cloud_ad_display" // 主动请求广告
   private val CMD_CLOUD_AD_DISPLAY_RESULT = "cloud_ad_display_result" // 广告展示结果

   private val KEY_AD_RESULT = "ad_result"
   private val KEY_AD_MESSAGE = "ad_message"
   internal val KEY_EXTRA = "extra"
   private val KEY_COMPLETE = "complete"
   private val VALUE_INSPIRE_AD = "inspire_ad"
   private var mAdListener: AdScene.AdListener? = null

   override fun requestAd() {
      // The no-argument form sends an empty map rather than null.
      requestAd(emptyMap())
   }

   override fun requestAd(extra: Map<String, Any>?) {
      // The extra map is passed unchanged, null included, together with this scene and the method
      // name.
      ReflectUtil.callExtensionFunctionInEnv(this, "requestAd", extra);
   }

   fun setSceneListener(listener: AdScene.AdListener?) {
      mAdListener = listener
   }

   override fun setSceneListener(listener: Scene.Listener?) {
      // A non-null listener that is not an AdScene.AdListener makes this cast throw
      // ClassCastException; null passes through and clears the stored listener.
      setSceneListener(listener as AdScene.AdListener?)
   }

   override fun getSceneName() = AdScene.SCENE_NAME

   private val mWsChannelListener = object : WsChannelListener {
      override fun listenEvents(): List<String> {
         return listOf(WsChannelRouter.Open.name)
      }

      override fun replyAckBySelf(cmd: WsChannelCmd): Boolean {
         return false
      }

      override fun wantReceiveInst(inst: String): Boolean {
         // Only these two instructions reach handleCmd and handleAck, so both can assume an
         // ad-related message.
         return inst in listOf(CMD_CLOUD_AD_DISPLAY, CMD_CLOUD_AD_DISPLAY_RESULT)
      }

      override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
         LogUtils.i(TAG, "onMessageReceiveCmd: cmd = ${cmd.toJson()}")
         handleCmd(cmd)
      }

      override fun onMessageReceiveAck(ack: Ack) {
         LogUtils.i(TAG, "onMessageReceiveAck: ack = ${ack.toJson()}")
         handleAck(ack)
      }

      override fun onWsChannelStateChange(
         state: ConnectionState,
         code: Int,
         old: ConnectionState
      ) {
         LogUtils.d(
            TAG,
            "onWsChannelStateChange: newState = $state, oldState = $old"
         )
      }
   }

   init {
      // Property initializers run in declaration order, so mWsChannelListener is already built
      // when it is registered here.
      WsChannelManager.inst().registerWsChannelListener(mWsChannelListener)
   }

   /**
    *  ws 请求回调
    */
   private fun handleAck(ack: Ack) {
      val req = ack.req
      // The code is read as a double and truncated, so 0.0 becomes 0; a missing code becomes -1.
      val code = ack.getExtraDouble("code", -1.0).toInt()
      val message = ack.getExtraString("message")

      // Acks for any other instruction are ignored.
      when (req.inst) {
         CMD_CLOUD_AD_DISPLAY -> {
            // The extra is read from the original request, so the listener gets back the map that
            // was sent with requestAd.
            val extraStr = req.getExtraString(KEY_EXTRA)
            var extra = emptyMap<String, Any>()
            if (!extraStr.isNullOrEmpty()) {
               extra = GsonUtil.fromJson(extraStr, object : TypeToken<Map<String?, Any?>?>() {}.type)
            }
            val result = Result.create(code, message)
            callOnRequestAdResult(result, extra)
         }
      }
   }

   /**
    * ws 推送回调
    */
   private fun handleCmd(cmd: WsChannelCmd) {
      if (CMD_CLOUD_AD_DISPLAY_RESULT == cmd.inst) {
         // For example, ad_result 101.0 gives 101 and maps to AD_WATCH_COMPLETE, while a missing
         // field gives -1 and takes the else branch as Result.create(-1, message).
         val code = cmd.getExtraDouble(KEY_AD_RESULT, -1.0).toInt()
         val message = cmd.getExtraString(KEY_AD_MESSAGE) // 错误信息
         val extraJson = cmd.getExtraString(KEY_EXTRA) // 回调中对应的 extra
         // extraJson 转 map
         var extra = emptyMap<String, Any>()
         if (!extraJson.isNullOrEmpty()) {
            extra = GsonUtil.fromJson(extraJson, object : TypeToken<Map<String, Any>?>() {}.type)
         }

         when (code) {
            DISPLAY_RESULT_SUCCESS -> { // 广告展示成功
                callOnWatchAdResult(Result.AD_DISPLAY_SUCCESS.deepCopy(), extra)
            }

            DISPLAY_RESULT_FAIL -> { // 广告展示失败 + 错误信息
               // This is the only preset branch that carries the server's message; the other
               // presets keep their own text.
               callOnWatchAdResult(Result.AD_DISPLAY_FAIL.deepCopy().apply { this.message = message }, extra)
            }

            DISPLAY_RESULT_ARRIVAL_FREQUENCY -> { // 达到频控限制、次数不足
               callOnWatchAdResult(Result.AD_ARRIVAL_FREQUENCY.deepCopy(), extra)
            }

            WATCH_RESULT_COMPLETE -> { // 激励视频完整看完
               callOnWatchAdResult(Result.AD_WATCH_COMPLETE.deepCopy(), extra)
            }

            WATCH_RESULT_INCOMPLETE -> { // 激励视频未看完
               callOnWatchAdResult(Result.AD_WATCH_INCOMPLETE.deepCopy(), extra)
            }

            else -> {
               callOnWatchAdResult(Result.create(code, message), extra)
            }
         }
      }
   }

   internal fun callOnRequestAdResult(result: Result, extra: Map<String, Any>?) {
      LogUtils.i(TAG, "callOnRequestAdResult: result = $result")
      // A null extra is replaced with an empty map, so the listener always receives a non-null
      // map.
      var extraOrEmpty = extra
      if (extraOrEmpty == null) {
         extraOrEmpty = emptyMap()
      }
      if (mAdListener != null) {
         // The monitoring report is sent only when a listener exists; otherwise the result is
         // dropped with a warning.
         MonitorHelper.reportCallBackApi(
            sceneName,
            "onRequestAdResult",
            MapUtil.of<Any>("result", result)
         )
         mAdListener!!.onRequestAdResult(result, extraOrEmpty)
      } else {
         LogUtils.w(TAG, "callOnRequestAdResult: adScene listener is null")
      }
   }

   /**
    * Follows the same null-handling and reporting steps as callOnRequestAdResult, but delivers
    * watch and display outcomes to onWatchAdResult.
    */
   internal fun callOnWatchAdResult(result: Result, extra: Map<String, Any>?) {
      LogUtils.i(TAG, "callOnWatchAdResult: result = $result")
      var extraOrEmpty = extra
      if (extraOrEmpty == null) {
         extraOrEmpty = emptyMap()
      }
      if (mAdListener != null) {
         MonitorHelper.reportCallBackApi(
            sceneName,
            "onWatchAdResult",
            MapUtil.of<Any>("result", result)
         )
         mAdListener!!.onWatchAdResult(result, extraOrEmpty)
      } else {
         LogUtils.w(TAG, "callOnWatchAdResult: adScene listener is null")
      }
   }
}
