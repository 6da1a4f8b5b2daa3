package eu.syrelio.di.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

/**
 * Creates the view models the screens ask for, each from the provider registered for its class.
 */
class ViewModelFactory(
    private val providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val provider = providers[modelClass] ?: throw IllegalArgumentException("No view model for $modelClass")
        return provider.get() as T
    }

    /** This factory with [modelClass] made by [provider], e.g. for the screen of one order. */
    fun plus(modelClass: Class<out ViewModel>, provider: Provider<ViewModel>) = ViewModelFactory(providers + (modelClass to provider))
}
