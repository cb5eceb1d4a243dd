/*
 * A two-button message dialog. Title, description and each button's text and click action are
 * stored in fields and written to the views when those views exist. onCreate inflates the layout,
 * finds the four TextViews, then replays the stored values through the same setters. Setters
 * called before the dialog is first created therefore still take effect. Clicks go through small
 * listener classes that only run the given action and never dismiss the dialog.
 */
package jaldalix.optional.cloudgame

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

import jaldalix.plugin.cloudgame.R

/**
 * The context and the style id both go through ZeusTransformUtils for the "jaldalix.plugin.cloudgame"
 * package before reaching Dialog.
 */
class CloudGameDialog(context: Context) : Dialog(ZeusTransformUtils.wrapperContextForParams(context, Context::class.java, "jaldalix.plugin.cloudgame") as Context, ZeusTransformUtils.mapRes(R.style.gamecp_cloud_game_simple_dialog, "style", "gamecp_cloud_game_simple_dialog")) {

    /**
     * These stay null until initViews runs from onCreate, so setters called earlier only update
     * the stored fields below.
     */
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var leftButton: TextView? = null
    private var rightButton: TextView? = null

    /**
     * Kept so bindContent can re-apply them after the views are found.
     */
    private var leftButtonText: CharSequence? = null
    private var rightButtonText: CharSequence? = null

    private var leftButtonAction: (() -> Unit)? = null
    private var rightButtonAction: (() -> Unit)? = null
    /**
     * Empty by default, so an unset title or description shows as empty text.
     */
    private var title: CharSequence = ""
    private var descText: CharSequence = ""

    public override fun onCreate(savedInstanceState: Bundle?) {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(savedInstanceState), this, changeQuickRedirect, false, "a60a8d0e7b7a9eb6c7b110ff29e5ce15")
        if (proxy != null) return
        super.onCreate(savedInstanceState)
        // The content view must be set before initViews, otherwise findViewById finds nothing and
        // every view field stays null.
        setContentView(ZeusTransformUtils.mapRes(R.layout.gamecp_cloud_game_simple_dialog, "layout", "gamecp_cloud_game_simple_dialog"))
        // initViews must come before bindContent, or the replayed setters would only rewrite the
        // fields.
        initViews()
        bindContent()
    }

    private fun initViews() {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "de0d43638266d97d80c69a39863da580")
        if (proxy != null) return
        // The result is cast as nullable. A missing id leaves the field null, and the setters then
        // silently skip that view.
        titleView =
            ZeusTransformUtils.preCheckCast(findViewById<View>(ZeusTransformUtils.mapRes(R.id.tv_title, "id", "tv_title")), TextView::class.java, "jaldalix.plugin.cloudgame") as TextView?
        descView =
            ZeusTransformUtils.preCheckCast(findViewById<View>(ZeusTransformUtils.mapRes(R.id.tv_desc, "id", "tv_desc")), TextView::class.java, "jaldalix.plugin.cloudgame") as TextView?
        leftButton = ZeusTransformUtils.preCheckCast(
            findViewById<View>(
                ZeusTransformUtils.mapRes(R.id.tv_left_btn, "id", "tv_left_btn")
            ), TextView::class.java, "jaldalix.plugin.cloudgame"
        ) as TextView?
        rightButton = ZeusTransformUtils.preCheckCast(
            findViewById<View>(
                ZeusTransformUtils.mapRes(R.id.tv_right_btn, "id", "tv_right_btn")
            ), TextView::class.java, "jaldalix.plugin.cloudgame"
        ) as TextView?

    }

    private fun bindContent() {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "d673e81490bca6f2138be98f4e15e8e6")
        if (proxy != null) return
        // Each setter wraps the stored value again and stores it back before writing to the view.
        setTitle(title)
        setDesc(descText)
        setRightButton(rightButtonText, rightButtonAction)
        setLeftButton(leftButtonText, leftButtonAction)
    }

    /**
     * super.setTitle is not called, so the text goes to tv_title rather than the window title.
     */
    override fun setTitle(title: CharSequence?) {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(title), this, changeQuickRedirect, false, "6d63cebc6fd4a04f85e534f3c035b4c0")
        if (proxy != null) return
        this.title = ZeusTransformUtils.wrapperContextForParams(title, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence
        titleView?.text = this.title
    }

    fun setDesc(desc: CharSequence) {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(desc), this, changeQuickRedirect, false, "7bd5b2e69879d46c2124f15acea385b2")
        if (proxy != null) return
        this.descText = ZeusTransformUtils.wrapperContextForParams(desc, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence
        descView?.text = descText
    }

    // The button is hidden unless both a text and an action are given
    fun setLeftButton(text: CharSequence?, action: (() -> Unit)?) {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(text, action), this, changeQuickRedirect, false, "d8c866824199d03ef170f10bfcadae56")
        if (proxy != null) return
        val wrappedText = ZeusTransformUtils.wrapperContextForParams(text, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence?
        @Suppress("UNCHECKED_CAST")
        val wrappedAction = ZeusTransformUtils.wrapperContextForParams(action, kotlin.jvm.functions.Function0::class.java, "jaldalix.plugin.cloudgame") as (() -> Unit)?
        leftButtonText = wrappedText
        leftButtonAction = wrappedAction
        // Example: setLeftButton("Cancel", null) stores both values and hides the button with
        // GONE, so it takes no layout space.
        if (wrappedText == null || wrappedAction == null) {
            leftButton?.visibility = View.GONE
        } else {
            leftButton?.visibility = View.VISIBLE
            leftButton?.text = wrappedText
            // A new listener replaces any earlier one on every call, so only the latest action
            // runs.
            leftButton?.setOnClickListener(ZeusTransformUtils.preCheckCast(LeftButtonClickListener(wrappedAction), View.OnClickListener::class.java, "jaldalix.plugin.cloudgame") as View.OnClickListener)
        }
    }

    // The button is hidden unless both a text and an action are given
    fun setRightButton(text: CharSequence?, action: (() -> Unit)?) {
        val proxy = PatchProxy.proxy(arrayOf<Any?>(text, action), this, changeQuickRedirect, false, "5dc5d88cfafcf5279f2b9b14d3e66c31")
        if (proxy != null) return
        val wrappedText = ZeusTransformUtils.wrapperContextForParams(text, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence?
        @Suppress("UNCHECKED_CAST")
        val wrappedAction = ZeusTransformUtils.wrapperContextForParams(action, kotlin.jvm.functions.Function0::class.java, "jaldalix.plugin.cloudgame") as (() -> Unit)?
        rightButtonText = wrappedText
        rightButtonAction = wrappedAction
        // Same visibility rule as the left button. A later call with text and action both non-null
        // makes it visible again.
        if (wrappedText == null || wrappedAction == null) {
            rightButton?.visibility = View.GONE
        } else {
            rightButton?.visibility = View.VISIBLE
            rightButton?.text = wrappedText
            // Each call builds a fresh RightButtonClickListener bound to this call's action.
            rightButton?.setOnClickListener(ZeusTransformUtils.preCheckCast(RightButtonClickListener(wrappedAction), View.OnClickListener::class.java, "jaldalix.plugin.cloudgame") as View.OnClickListener)
        }
    }

    /**
     * The action is wrapped again when the listener is built, even though setLeftButton already
     * wrapped it.
     */
    class LeftButtonClickListener(action: () -> Unit) : View.OnClickListener {

        @Suppress("UNCHECKED_CAST")
        private val action = ZeusTransformUtils.wrapperContextForParams(action, kotlin.jvm.functions.Function0::class.java, "jaldalix.plugin.cloudgame") as () -> Unit

        override fun onClick(v: View?) {
            val proxy = PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, "782d99e7d24c1ae8ca41beec739ce863")
            if (proxy != null) return
            // Only the action runs. A caller that wants the dialog to close must dismiss it inside
            // the action.
            action.invoke()
        }

        companion object {
            // Hot-fix hook
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    class RightButtonClickListener(action: () -> Unit) : View.OnClickListener {

        @Suppress("UNCHECKED_CAST")
        private val action = ZeusTransformUtils.wrapperContextForParams(action, kotlin.jvm.functions.Function0::class.java, "jaldalix.plugin.cloudgame") as () -> Unit

        override fun onClick(v: View?) {
            val proxy = PatchProxy.proxy(arrayOf<Any?>(v), this, changeQuickRedirect, false, "9bfc286c2dd80b80d172f5809c363f9c")
            if (proxy != null) return
            action.invoke()
        }

        companion object {
            // Hot-fix hook
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    companion object {
        // Hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}
