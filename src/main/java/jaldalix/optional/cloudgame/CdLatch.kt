/*
 * Holds a set of callbacks until a group of named counters has been counted down. Callers register
 * each tag with setCount, and every countDown lowers one tag by one. When a decrement leaves every
 * tag at zero or below, all queued callbacks run in insertion order, with the constructor's action
 * first, and the latch stays released. After that, whenReleased runs its callback at once.
 * countDown and whenReleased share the instance lock, but setCount writes the concurrent map
 * without it.
 */
package jaldalix.optional.cloudgame

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

// Runs the queued actions once every registered tag has been counted down to zero or below.
class CdLatch(action: () -> Unit) {
    /**
     * Counts can go below zero. Example: a=1, b=2; countDown(a) gives a=0 but b=2, so nothing
     * runs; countDown(b) twice brings b to 0 and releases.
     */
    private val tagCounts = ConcurrentHashMap<String, Int>()
    private val pendingActions = CopyOnWriteArrayList<() -> Unit>()
    /**
     * Once set to true it is never reset, so countDown becomes a no-op and setCount no longer
     * affects release.
     */
    @Volatile
    private var released = false

    init {
        @Suppress("UNCHECKED_CAST")
        pendingActions.add(ZeusTransformUtils.wrapperContextForParams(action, Function0::class.java, "jaldalix.plugin.cloudgame") as () -> Unit)
    }

    fun setCount(tag:String,count:Int =1){
        val proxy = PatchProxy.proxy(arrayOf<Any?>(tag, count), this, changeQuickRedirect, false, "22abdd1df6e2981745395b0c0c5d84fa")
        if (proxy != null) return
        // Overwrites any earlier count for the tag. A count of 0 or less counts as already done
        // but only matters at the next countDown of some tag. If no tag is ever set, countDown
        // ignores every call and the latch never releases.
        tagCounts[tag] = count
    }


    @Synchronized
    fun countDown(tag: String) {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(tag), this, changeQuickRedirect, false, "a587932ae36cce0f6dc1791df516b7a7")
        if (proxy != null) return
        CloudGameLogger.info(TAG,"countDown tag=$tag  current ${tagCounts}")
        if (released) { // 已释放，忽略后续 countDown
            CloudGameLogger.info(TAG, "countDown but return")
            return
        }
        // A countDown that arrives before its setCount is dropped, not remembered.
        if (!tagCounts.containsKey(tag)) { // 不存在的 tag，忽略
            CloudGameLogger.info(TAG, "countDown but return")
            return
        }

        val current = tagCounts[tag] ?: 0
        val newVal = current - 1
        tagCounts[tag] = newVal

        // All tags are checked only when this tag reaches zero or below, so release happens on the
        // countDown that brings the last positive tag down.
        if (newVal <= 0) {
            // 检查所有 tag 是否都已不大于 0
            val allZero = tagCounts.values.all { it <= 0 }
            if (allZero) {
                // 释放 latch
                released = true
                // 执行所有等待的动作
                for (action in pendingActions) {
                    // released is already true here, so a whenReleased call made by an action on
                    // this thread re-enters the lock and runs at once. If an action throws, the
                    // later actions are skipped and the list is not cleared.
                    action()
                    CloudGameLogger.info(TAG,"action invoke $action")
                }
                pendingActions.clear()
            }
        }
    }

    @Synchronized
    fun whenReleased(action: () -> Unit) {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(action), this, changeQuickRedirect, false, "e859e4794464be893953db9bc8522585")
        if (proxy != null) return
        @Suppress("UNCHECKED_CAST")
        val wrappedAction = ZeusTransformUtils.wrapperContextForParams(action, Function0::class.java, "jaldalix.plugin.cloudgame") as () -> Unit
        // The check and the add happen under the same lock as countDown, so a callback cannot be
        // queued after the list has been drained.
        if (released) {
            wrappedAction()
        } else {
            pendingActions.add(wrappedAction)
        }
    }

    companion object{
        const val TAG = "CDLatch"

        // Hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
