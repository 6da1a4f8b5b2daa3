/*
 * Lets the user pick a suggested message or type a custom one for the driver of an order, then
 * submits it to the backend and closes. Intent extras from createIntent supply the option id and
 * type, order id, title, the custom-entry descriptor and the suggestions. The view model holds the
 * selection and text state. Adapter clicks and typed text both go through updateText and
 * selectMessage, and the activity reacts to three streams: selectedMessage drives the send button
 * and checkmark, textUpdates syncs the input field, and sendRequests triggers the upload.
 */
package eu.syrelio.features.maps.active

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.App
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.api.model.order.MessageToDriver
import eu.syrelio.api.model.order.OptionContact
import eu.syrelio.api.model.order.OrderUpdate
import eu.syrelio.api.model.order.Value
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.features.analytics.Analytics
import eu.syrelio.features.settings.SettingsDialogs
import eu.syrelio.forms.Dimension
import eu.syrelio.forms.SpacingDecoration
import eu.syrelio.text.Text
import eu.syrelio.tracking.ScreenNamed
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.withLatestFrom
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_order_message.*
import timber.log.Timber
import util.ui.text.SimpleTextWatcher
import java.util.ArrayList
import javax.inject.Inject

class OrderMessageActivity : BaseActivity(), ScreenNamed {
    override val trackingName: String?
        get() {
            return super<ScreenNamed>.trackingName
        }

    lateinit var viewModel: OrderMessageViewModel
    @Inject lateinit var apiService: TaxiBackendApi
    private lateinit var adapter: OrderMessageAdapter
    private lateinit var optionId: String
    private lateinit var optionType: String
    /**
     * Non-null only when the intent carries "custom_message"; that decides whether the free-text
     * input is shown.
     */
    private var customMessage: Message? = null

    /**
     * Feeds typed text into the view model; it is cleared while the field is set programmatically
     * so that setText does not echo back as user input.
     */
    var textCallback: ((String) -> Unit)? = null
    private var focusCallback: (() -> Unit)? = null
    private var customMessageCallback: ((String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as App).component!!.inject(this)
        setContentView(R.layout.activity_order_message)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderMessageViewModel::class.java)

        // A tapped suggestion becomes both the input text and a Predefined selection keyed by its
        // uid.
        adapter = OrderMessageAdapter { message ->
            viewModel.updateText(message.title)
            viewModel.selectMessage(MessageToDriver.Predefined(message.uid))
        }

        recycler_view.adapter = adapter.adapter
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.addItemDecoration(
            SpacingDecoration(this, Dimension.standard()))

        optionId = intent.getStringExtra("id")
        optionType = intent.getStringExtra("type")
        customMessage = intent.getParcelableExtra("custom_message")

        if (customMessage != null) {
            input_layout.visibility = View.VISIBLE
            input.hint = customMessage!!.title

            input.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(message: String) {
                    textCallback?.invoke(message)
                }
            })

            // Typing replaces any suggestion with a Custom selection holding exactly the typed
            // text.
            customMessageCallback = {
                viewModel.updateText(it)
                viewModel.selectMessage(MessageToDriver.Custom(it))
            }

            adapter.showChecks = false
        } else {
            input_layout.visibility = View.GONE
            adapter.showChecks = true
        }

        val orderId = intent.getStringExtra("order_id")
        title = intent.getParcelableExtra<Text>("title").resolve(this)

        adapter.options = intent.getParcelableArrayListExtra<Message>("options")

        disposables += viewModel.selectedMessage()
            .subscribe {
                // Enabled for any Predefined selection and for non-empty custom text; Custom("")
                // disables it, while a Custom with a null message stays enabled because of the `?:
                // false` fallback.
                action_send.isEnabled = it !is MessageToDriver.Empty &&
                    !(it is MessageToDriver.Custom &&
                    it.message?.isEmpty() ?: false)
                // "%custom%" matches the uid given to the custom-entry Message in createIntent; an
                // empty id marks no row.
                adapter.selectedId = (when (it) {
                    is MessageToDriver.Predefined -> it.id
                    is MessageToDriver.Custom -> "%custom%"
                    else -> ""
                })
            }

        disposables += viewModel.textUpdates()
            .subscribe { customMessageText ->
                textCallback = null
                // Skipping identical text keeps the cursor in place when the update is just the
                // echo of the user's own typing; otherwise the caret is moved to the end.
                if (input.text.toString() != customMessageText) {
                    input.setText(customMessageText)
                    input.setSelection(customMessageText.length)
                }

                input.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) focusCallback?.invoke()
                }

                // Re-attached only after setText, so the programmatic change above is not reported
                // as a new custom message.
                textCallback = { customMessageCallback?.invoke(it) }
            }

        val sendClicks: Observable<Unit> = viewModel.sendRequests()

        // Sends the message that is selected when a send is requested
        disposables += sendClicks
            .withLatestFrom(viewModel.selectedMessage()) { _, message -> message }
            .firstElement()
            .flatMap { messageToDriver ->
                val formPostCallUpdate = OrderUpdate(
                    listOf(Value(
                        optionId,
                        messageToDriver,
                        optionType)),
                    MessageToDriver::class.java)

                // After the upload completes, it emits whether the message was custom; that
                // boolean becomes the analytics label below.
                apiService.submitMessage(orderId, formPostCallUpdate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .withProgressDialog(this, getString(R.string.order_message_send_progress_title))
                    .andThen(Maybe.just(messageToDriver is MessageToDriver.Custom))
            }
            .doOnError {
                // The error is shown, and retry() then resubscribes the whole chain, so the next
                // send tap tries again. firstElement() ensures that only the first successful send
                // reaches the subscriber.
                SettingsDialogs.showError(this, it) }
            .retry()
            .subscribe({
                // The label is the string "true" for a custom message and "false" for a
                // suggestion.
                Analytics.track("MESSAGE_TO_DRIVER",
                    "MESSAGE_SENT",
                    it.toString()) {}
                finish()
            },
                { Timber.e(it) })

        action_send.setOnClickListener {
            // The tap is routed through the view model so that it arrives as an item on
            // sendRequests().
            viewModel.send()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @Parcelize
    data class Message(val uid: String, val title: String): Parcelable

    companion object {
        /**
         * Because it always adds "custom_message", activities started this way always show the
         * input field and hide the row checks.
         */
        fun createIntent(context: Context, orderId: String, option: OptionContact): Intent {
            return Intent(context, OrderMessageActivity::class.java)
                .putExtra("id", option.id)
                .putExtra("type", option.type)

                .putExtra("order_id", orderId)
                .putExtra("title", Text.ChoiceText(option.title))
                .putExtra("custom_message", Message("%custom%",
                    context.getString(R.string.driver_custom_message_hint)))
                .putParcelableArrayListExtra("options",
                    ArrayList(option.messageSuggestions.map {
                        Message(it.id, it.title) }))
        }
    }
}
