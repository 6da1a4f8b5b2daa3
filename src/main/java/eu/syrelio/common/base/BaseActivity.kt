package eu.syrelio.common.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.di.viewmodel.ViewModelFactory
import eu.syrelio.features.settings.locale.LocaleHelper
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

/**
 * Base of the screens that take their view models from the app's factory, keep their
 * subscriptions until they are destroyed and wait for activity results as Rx.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Cleared in onDestroy. The same container is handed out under the other names below.
     */
    val disposables = CompositeDisposable()

    val compositeDisposable: CompositeDisposable
        get() = disposables

    fun disposables(): CompositeDisposable = disposables

    /**
     * A PublishSubject does not replay, so only results that arrive after a subscription are seen.
     */
    private val activityResults = PublishSubject.create<ActivityResult>()

    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(LocaleHelper.wrap(newBase))

    override fun onCreate(savedInstanceState: Bundle?) {
        viewModelFactory = (application as App).component!!.viewModelFactory
        (application as App).component!!.inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Makes the layout's toolbar the action bar, with the up arrow.
     */
    fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Emits the first result for [requestCode] that arrives after subscription, and completes
     * empty if the activity is destroyed first.
     */
    fun waitForResult(requestCode: Int): Maybe<ActivityResult> =
        activityResults.filter { it.requestCode == requestCode }.firstElement()

    /**
     * Starts [intent] for a result on subscription and emits that result.
     */
    fun startForResult(intent: Intent, requestCode: Int): Maybe<ActivityResult> =
        waitForResult(requestCode).doOnSubscribe { startActivityForResult(intent, requestCode) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activityResults.onNext(ActivityResult(requestCode, resultCode, data))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        activityResults.onComplete()
    }
}
