/*
 * Base for fragments that supplies a view-model factory, Rx disposal tied to the lifecycle, and
 * activity results as Rx streams. onAttach fills the factory, so factory can only be read after
 * attach. When a Maybe from launchForResult is subscribed, it starts the activity.
 * onActivityResult pushes every result into one shared subject, and the Maybe takes the first
 * result whose request code matches. onDestroy completes that subject, so any Maybe still waiting
 * completes empty.
 */
package eu.syrelio.common.base

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import eu.syrelio.App
import eu.syrelio.di.viewmodel.ViewModelFactory
import io.reactivex.Maybe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate
import io.reactivex.subjects.PublishSubject

@Suppress("TooManyFunctions")
abstract class BaseFragment : Fragment() {
		/**
		 * Reading this, or factory, before onAttach throws, because it is a lateinit property.
		 */
		lateinit var viewModelFactory: ViewModelFactory
		val factory get() = viewModelFactory

		/**
		 * The four accessors below return this same container. clear() disposes what it holds but
		 * leaves it usable for the next view.
		 */
		protected val destroyViewDisposables = CompositeDisposable()
		protected val stopDisposables = CompositeDisposable()
		protected val disposeOnDestroyView get() = destroyViewDisposables
		protected val viewDisposables get() = destroyViewDisposables
		protected val disposables get() = destroyViewDisposables
		protected fun disposables() = destroyViewDisposables
		protected val disposeOnStop get() = stopDisposables

		/**
		 * A PublishSubject replays nothing, so only results delivered while a Maybe is subscribed
		 * reach it.
		 */
		private val activityResults = PublishSubject.create<ActivityResult>()

		private fun firstResultFor(requestCode: Int): Maybe<ActivityResult> =
			activityResults.filter(RequestCodePredicate(requestCode)).firstElement()

		/**
		 * Starts [intent] for a result on subscription and emits the first result
		 * with the given [requestCode].
		 */
		fun launchForResult(intent: Intent, requestCode: Int): Maybe<ActivityResult> =
			firstResultFor(requestCode).doOnSubscribe { startActivityForResult(intent, requestCode) }

		fun resultOf(intent: Intent, requestCode: Int) = launchForResult(intent, requestCode)

		override fun onAttach(context: Context) {
			super.onAttach(context)
			viewModelFactory = (context.applicationContext as App).component!!.viewModelFactory
		}

		override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
			super.onActivityResult(requestCode, resultCode, data)
			activityResults.onNext(ActivityResult(requestCode, resultCode, data))
		}

		override fun onDestroy() {
			super.onDestroy()
			activityResults.onComplete()
		}

		override fun onDestroyView() {
			super.onDestroyView()
			destroyViewDisposables.clear()
		}

		override fun onStop() {
			super.onStop()
			stopDisposables.clear()
		}

		private class RequestCodePredicate(private val requestCode: Int) :
			Predicate<ActivityResult> {

			override fun test(t: ActivityResult) = t.requestCode == requestCode
		}
	}
