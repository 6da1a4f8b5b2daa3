/*
 * A button that stays clickable whether valid or not, and routes each click to one of two
 * listeners according to a validity flag. The flag is also exposed as an extra drawable state
 * (state_valid), so the background tint can style the two cases differently. The starting value
 * comes from the fb_isValid XML attribute, and setValid changes it later.
 */
package eu.syrelio.features.login.signin

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import at.austrosoft.t4me.MB_TCA_Amsterdam.R

class FormButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    private var valid: Boolean = false
    private var onClickListener: OnClickListener? = null
    var onInvalidClickListener: OnClickListener? = null

    val isValid: Boolean
        get() = valid

    init {
        context.obtainStyledAttributes(attrs, R.styleable.FormButton, 0, 0).run {
            // A missing tint uses form_button_tint.
            setValid(getBoolean(R.styleable.FormButton_fb_isValid, false))
            supportBackgroundTintList = getColorStateList(R.styleable.FormButton_fb_tint) ?: ContextCompat.getColorStateList(context, R.color.form_button_tint)
            recycle()
        }
        // Clicks go to the regular listener while valid, otherwise to the invalid-click listener
        super.setOnClickListener {
            if (isValid) {
                onClickListener?.onClick(it)
            } else {
                onInvalidClickListener?.onClick(it)
            }
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidateDrawable(background)
        invalidate()
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so mergeDrawableStates has room to append state_valid below.
        val states = super.onCreateDrawableState(extraSpace + 1)
        if (valid) {
            mergeDrawableStates(states, VALID_STATE_SET)
        }
        return states
    }

    /**
     * Only stores the listener. Replacing the routing listener installed in init would make clicks
     * ignore validity.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    fun setValid(isValid: Boolean) {
        if (valid != isValid) {
            valid = isValid
            refreshDrawableState()
        }
    }

    companion object {

        private val VALID_STATE_SET = intArrayOf(R.attr.state_valid)
    }
}
