package eu.syrelio.features.payment.actions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Hands the results of payment steps from their fragments to the paying screen. */
class ActionViewModel : ViewModel() {

    val actionResult = MutableLiveData<ActionResult>()

    fun getResult(): LiveData<ActionResult> = actionResult
}
