/*
 * Shows a stored address as a primary and a secondary line, and swaps it for an editable query
 * field when the view takes focus. The focus callbacks on the frame and on the field move between
 * the two layouts, hiding one and showing the other. Text edits, the search key and the clear
 * button feed one Rx chain. That chain publishes the query on queryListener after a pause or on
 * each submit, and only while the field is focused.
 */
package eu.syrelio.features.maps.order.target

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.jakewharton.rxbinding3.widget.textChanges
import com.jakewharton.rxrelay2.PublishRelay
import common.ui.util.KeyboardUtils
import util.ui.text.SimpleTextWatcher
import eu.syrelio.tools.rx.logEvents
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.concurrent.TimeUnit

class AddressInputView(
        context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    private val addressLayout: View
    private val primaryText: TextView
    private val secondaryText: TextView
    private val queryLayout: View
    private val queryEditText: EditText
    private val clearButton: View

    /**
     * Observed on the main thread; each subscription runs its own chain on queryEditText's text
     * changes.
     */
    val queryListener: io.reactivex.Observable<CharSequence>

    /**
     * Fed by the keyboard search action and by the clear button; inside the chain it ends the 500
     * ms wait early and re-emits the current text.
     */
    private val submitRelay = PublishRelay.create<Unit>()

    /**
     * Receives the query EditText each time that field gains focus.
     */
    var onInputStartedListener: ((View) -> Unit)? = null

    private object EmptyTextPredicate : Predicate<CharSequence> {
        override fun test(it: CharSequence) = it.isEmpty()
    }

    private class ConstantTextFunction(private val text: CharSequence) : Function<Any, CharSequence> {
        override fun apply(it: Any) = text
    }

    init {
        AddressText("", "", "")
        inflate(context, R.layout.view_address_input, this)

        // The frame takes focus before its children, so tapping it runs onFocusChanged below and
        // not the field's listener.
        isFocusableInTouchMode = true
        isClickable = true
        descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS

        addressLayout = findViewById(R.id.address_layout)
        primaryText = findViewById(R.id.primary)
        secondaryText = findViewById(R.id.secondary)
        queryLayout = findViewById(R.id.query_layout)
        queryEditText = findViewById(R.id.query)
        clearButton = findViewById(R.id.clear_input)

        queryEditText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) {
                showAddressLayout()
            } else {
                onInputStartedListener?.invoke(v)
            }
        }

        // Only the search action is consumed; returning false for others leaves their default
        // handling in place.
        queryEditText.setOnEditorActionListener { v, actionId, _ ->
            when(actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    submitRelay.accept(Unit)
                    KeyboardUtils.hideKeyboard(v)
                    true
                }
                else -> false
            }
        }

        // Any edit clears a shown error and hides the secondary line until setText sets it again.
        queryEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                queryEditText.error = null
                secondaryText.visibility = View.GONE
            }
        })

        setupListeners()

        // Emits the query text, driven by a 500 ms timer and by search submits
        val queryChanges = queryEditText.textChanges()
                .skipWhile(EmptyTextPredicate)
                .skip(1)
                .switchMap(Function<CharSequence, ObservableSource<out CharSequence>> { text ->
                    Observable.merge<Any>(Observable.timer(500, TimeUnit.MILLISECONDS), submitRelay)
                            .firstElement().toObservable()
                            .concatWith(submitRelay)
                            .throttleFirst(1000, TimeUnit.MILLISECONDS)
                            .map(ConstantTextFunction(text))
                })
                .filter(Predicate<CharSequence> { queryEditText.isFocused })
        queryChanges.logEvents(resources.getResourceName(id))
        queryListener = queryChanges.observeOn(AndroidSchedulers.mainThread())

        // The hint is the same for both texts; enabled is true when unset.
        context.obtainStyledAttributes(attrs, R.styleable.AddressInputView, 0, 0).apply {
            primaryText.hint = getString(R.styleable.AddressInputView_aiv_hint)
            queryEditText.hint = getString(R.styleable.AddressInputView_aiv_hint)
            isEnabled = getBoolean(R.styleable.AddressInputView_aiv_enabled, true)
            recycle()
        }
    }

    private fun setupListeners() {
        val watcher = object : SimpleTextWatcher() {
            override fun onTextChanged(text: String) {
                clearButton.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                primaryText.text = text
            }
        }
        queryEditText.addTextChangedListener(watcher)
        // Runs once by hand so the clear button and primary line match text already in the field
        // before any edit.
        watcher.onTextChanged(queryEditText.text.toString())

        clearButton.setOnClickListener {
            // The text is cleared before the submit, so the submit reaches the inner stream for
            // the empty text; it passes the focus filter only if the field is focused at that
            // moment.
            queryEditText.setText("")
            submitRelay.accept(Unit)
            queryEditText.requestFocusFromTouch()
            KeyboardUtils.showKeyboard(queryEditText)
        }
    }

    /**
     * setFocusable(false) drops the field's focus; turning touch-mode focus back on makes it
     * focusable again for the next tap.
     */
    private fun showAddressLayout() {
        addressLayout.visibility = View.VISIBLE
        queryLayout.visibility = View.INVISIBLE

        queryEditText.isFocusable = false
        queryEditText.isFocusableInTouchMode = true
        queryEditText.error = null
    }

    private fun showQueryLayout() {
        // INVISIBLE, not GONE, keeps the hidden layout measured.
        addressLayout.visibility = View.INVISIBLE
        queryLayout.visibility = View.VISIBLE
    }

    fun showNumberError() {
        queryEditText.error = queryEditText.resources.getString(R.string.address_selection_number_error)
        queryEditText.requestFocus()
        queryEditText.setSelection(queryEditText.text.length)
        KeyboardUtils.showKeyboard(queryEditText)
    }

    fun focusQuery(selectAll: Boolean = false) {
        showQueryLayout()
        queryEditText.requestFocus()
        if (selectAll) {
            // With selectAll, the whole text is selected; otherwise the cursor goes to the end.
            queryEditText.setSelection(0, queryEditText.text.length)
        } else {
            queryEditText.setSelection(queryEditText.text.length)
        }
    }

    /** Asks for input here: the frame takes the focus, which shows the query (all of it selected with [selectAll]). */
    fun requestInput(selectAll: Boolean = false) {
        requestFocus()
        if (selectAll) queryEditText.selectAll()
    }

    /**
     * A first focus on the frame only swaps in the query layout; a later focus while that layout
     * is visible moves focus into the field. On loss, the address layout returns only if focus did
     * not go to the field itself.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
            if (queryLayout.visibility == View.VISIBLE) {
                focusQuery()
            } else {
                showQueryLayout()
            }
        } else if (!queryEditText.isFocused) {
            showAddressLayout()
        }
    }

    fun setText(text: AddressText) {
        // Setting the query fires the watchers, which copy it into primaryText and hide
        // secondaryText, so both are set after this.
        queryEditText.setText(text.query)
        queryEditText.setSelection(queryEditText.text.length)
        primaryText.setText(text.primary)
        // Example: query "Main 5" with primary "Main St 5" shows "Main 5" below; a blank query, or
        // one equal to primary, shows text.secondary instead.
        secondaryText.setText(if (text.query.isNotBlank() && text.primary != text.query) text.query else text.secondary)
        secondaryText.visibility = if (secondaryText.text.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
