/*
 * Shows a card asking the user to rate the app, with the installed app's own icon and label read
 * from the package manager. The card takes its HomeViewModel from the top-most ancestor fragment,
 * so the MapEvent.Update that either button sends reaches the shared home screen. "Send" opens the
 * store and falls back to the web store; "later" postpones the prompt. Both buttons record the
 * choice in promptStorage before sending the update, so promptStorage must be assigned before
 * either button is clicked.
 */
package eu.syrelio.features.maps.rating

import android.content.ActivityNotFoundException
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.bumptech.glide.Glide
import eu.syrelio.api.client.taxibackend.TaxiBackendApi
import eu.syrelio.features.maps.HomeViewModel
import eu.syrelio.features.maps.MapBaseFragment
import eu.syrelio.features.maps.MapCallbacks
import eu.syrelio.features.maps.MapEvent
import eu.syrelio.features.maps.insets.parentInset
import io.reactivex.Observable
import io.reactivex.rxkotlin.plusAssign

class RateAppFragment : MapBaseFragment(), MapCallbacks {

    override fun getLayoutResId() = R.layout.fragment_prompt_rate_app

    companion object {
    }

    private lateinit var homeViewModel: HomeViewModel

    lateinit var backendClient: TaxiBackendApi

    lateinit var promptStorage: PromptStorage

    /**
     * Always emits a single false, so this card never reports itself dismissed through this
     * stream.
     */
    override fun observeDismissed(): Observable<Boolean> {
        return Observable.just(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is shared with the top-most parent fragment
        val rootFragment = generateSequence(parentFragment) { it.parentFragment }.last()
        // generateSequence climbs parentFragment until it reaches null. If this fragment has no
        // parent, the sequence is empty and last() throws, so the card must be hosted inside
        // another fragment.
        homeViewModel = ViewModelProviders.of(rootFragment, viewModelFactory).get(HomeViewModel::class.java)

        val context = requireContext()
        val packageManager = context.packageManager

        val packageIcon = packageManager.getApplicationIcon(context.packageName)
        val appName = packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        ).labelRes.let { getString(it) }

        Glide.with(this)
            .load(packageIcon)
            .circleCrop()
            .into(requireView().findViewById<ImageView>(R.id.app_image))

        requireView().findViewById<TextView>(R.id.text).text =
            getString(R.string.rate_app_dialog_message, appName)

        requireView().findViewById<Button>(R.id.action_send).setOnClickListener {
            onSendClicked()
        }

        // The card's height keeps the home's buttons above it.
        disposables += parentInset(4, view).subscribe { insetRelay.accept(it) }

        requireView().findViewById<Button>(R.id.action_later).setOnClickListener {
            // Only postpones, unlike the send path, which marks the app as rated.
            promptStorage.postpone()
            homeViewModel.events().accept(MapEvent.Update())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onSendClicked() {
        val activity = requireActivity()

        try {
            // The store intent is tried first. If no activity can handle it, the web store intent
            // opens instead.
            activity.startActivity(activity.storeIntent)
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(activity.webStoreIntent)
        }

        // Runs whichever store opened. If the web fallback also throws, the exception escapes and
        // the prompt is not marked as rated.
        promptStorage.markAsRated()
        homeViewModel.events().accept(MapEvent.Update())
    }
}
