/*
 * Lets the user choose one of the predefined messages passed in the launch intent, or type a
 * free-text one, and returns that choice as the activity result. The intent extras fill
 * SelectMessageController. SelectMessageViewModel holds the current selection and the typed text,
 * and its streams drive the list's highlighted row, the custom row's text and whether the send
 * button is enabled. Tapping send emits a send request, which is paired with the latest selection.
 * Only the first such pair becomes a result before the activity finishes.
 */
package eu.syrelio.features.maps.rating

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.order.MessageToDriver
import eu.syrelio.common.base.BaseActivity
import eu.syrelio.common.extensions.putListExtra
import eu.syrelio.features.maps.active.OrderMessageActivity
import eu.syrelio.forms.Dimension
import eu.syrelio.forms.SpacingDecoration
import eu.syrelio.text.Text
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.withLatestFrom

class SelectMessageActivity : BaseActivity() {

    private lateinit var viewModel: SelectMessageViewModel
    private var customMessage: OrderMessageActivity.Message? = null
    private lateinit var adapter: SelectMessageController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_message)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }

        viewModel = ViewModelProviders.of(this).get(SelectMessageViewModel::class.java)

        findViewById<TextView>(R.id.messaging_title).text = intent.getParcelableExtra<Text>(EXTRA_TITLE).resolve(this)
        customMessage = intent.getParcelableExtra(EXTRA_CUSTOM_MESSAGE)
        // Editing the free-text row both stores the text and selects it as a Custom message, so
        // typing makes the custom entry the active choice.
        adapter = SelectMessageController(
            onMessageSelected = { message ->
                onMessageSelected(message)
            },
            onCustomMessageChanged = { newMessage ->
                viewModel.setMessageText(newMessage)
                viewModel.selectMessage(MessageToDriver.Custom(newMessage))
            }
        )
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter.adapter)
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
            SpacingDecoration(
                context = this,
                responsiveSpacing = Dimension.DpValue(16)
            )
        )
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)

        val optionsList = intent.getParcelableArrayListExtra<OrderMessageActivity.Message>(EXTRA_OPTIONS)
        adapter.options = optionsList
        adapter.customMessage = customMessage
        if (adapter.options.isEmpty()) {
        }

        // Send is disabled while the selection is Empty. selectedId becomes the predefined id,
        // CUSTOM_ID for a custom message, or "" so that no row is marked.
        disposables += viewModel.selectedMessage().subscribe { messageToDriver ->
            findViewById<Button>(R.id.action_send).isEnabled = messageToDriver !is MessageToDriver.Empty
            adapter.selectedId = (messageToDriver as? MessageToDriver.Predefined)?.id ?: when (messageToDriver) {
                is MessageToDriver.Custom -> CUSTOM_ID
                else -> ""
            }
        }

        disposables += viewModel.messageText().subscribe {
            adapter.currentMessage = it
        }

        // withLatestFrom attaches the current selection to each send request, and firstElement
        // keeps only the first pair, so later taps do not set the result again.
        disposables += viewModel.sendRequests()
            .withLatestFrom(viewModel.selectedMessage()) { _, message -> message }
            .firstElement()
            .subscribe {
                returnMessageResult(it)
            }

        findViewById<Button>(R.id.action_send).setOnClickListener {
            viewModel.send()
        }
    }

    /**
     * A tap on the custom row is recognised by comparing uids with the custom message from the
     * intent. It reselects Custom using the text already held in the view model, so typed text
     * survives switching back and forth between rows. Any other row selects Predefined by its uid.
     */
    private fun onMessageSelected(message: OrderMessageActivity.Message) {
        if (message.uid == customMessage?.uid) {
            val currentMessage = viewModel.messageText().value
            viewModel.selectMessage(MessageToDriver.Custom(currentMessage!!))
        } else {
            viewModel.selectMessage(MessageToDriver.Predefined(message.uid))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * A Predefined result carries only the id. A Custom result carries the custom message's uid
     * plus the typed text under RESULT_MESSAGE. Any other selection returns before finish, so the
     * activity stays open with no result set.
     */
    private fun returnMessageResult(it: MessageToDriver) {
        when (it) {
            is MessageToDriver.Predefined -> {
                setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        putExtra(RESULT_ID, it.id)
                    }
                )
            }
            is MessageToDriver.Custom -> {
                setResult(
                    Activity.RESULT_OK,
                    Intent().apply {
                        putExtra(RESULT_ID, customMessage?.uid)
                        putExtra(RESULT_MESSAGE, it.message)
                    }
                )
            }
            else -> return
        }
        finish()
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_OPTIONS = "options"
        private const val EXTRA_CUSTOM_MESSAGE = "custom_message"

        const val RESULT_ID = "id"
        const val RESULT_MESSAGE = "message"

        /**
         * customMessage may be null; the controller then shows no free-text row.
         */
        fun newIntent(
            context: Context,
            title: Text,
            messages: List<OrderMessageActivity.Message>,
            customMessage: OrderMessageActivity.Message?
        ) = Intent(context, SelectMessageActivity::class.java)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_CUSTOM_MESSAGE, customMessage)
            .putListExtra(EXTRA_OPTIONS, messages)
    }
}
