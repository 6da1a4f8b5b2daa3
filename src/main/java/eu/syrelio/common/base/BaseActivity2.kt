package eu.syrelio.common.base

import android.content.Context
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import eu.syrelio.App
import eu.syrelio.R
import eu.syrelio.di.app.AppComponent
import eu.syrelio.features.settings.locale.LocaleHelper
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the screens built on a toolbar (`R.id.toolbar`) and a fragment container. A toolbar in
 * the content view becomes the action bar; the up arrow is shown once asked for and acts as back.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    /**
     * Cleared in onDestroy; [getDisposables] and [newDisposables] hand out the same container.
     */
    val createdDisposables = CompositeDisposable()

    private val startedDisposables = CompositeDisposable()

    /**
     * The app's object graph, set by [initializeApplicationSubcomponent].
     */
    protected lateinit var applicationComponent: AppComponent

    fun getDisposables(): CompositeDisposable = createdDisposables

    fun newDisposables(): CompositeDisposable = createdDisposables

    /**
     * Cleared in onStop.
     */
    fun startDisposables(): CompositeDisposable = startedDisposables

    fun initializeApplicationSubcomponent() {
        applicationComponent = (application as App).component!!
        applicationComponent.inject(this)
    }

    override fun attachBaseContext(newBase: Context) = super.attachBaseContext(LocaleHelper.wrap(newBase))

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<Toolbar?>(R.id.toolbar)?.let { setSupportActionBar(it) }
    }

    fun setupToolbar() = enableHomeAsUp()

    fun setUpToolbar() = setupToolbar()

    fun enableHomeAsUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setToolbarSubtitle(subtitle: CharSequence?) {
        supportActionBar?.subtitle = subtitle
    }

    fun setSubtitle(subtitle: CharSequence?) = setToolbarSubtitle(subtitle)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        startedDisposables.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        createdDisposables.clear()
    }
}
