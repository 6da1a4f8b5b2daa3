/*
 * A gate screen for app updates. On first creation it asks Play Core for update info, adapting its
 * Task to an RxJava Maybe. If an update is available or a developer-triggered update is in
 * progress, it starts an immediate in-app update flow. Otherwise, or on any error, it reveals the
 * root layout, whose button opens the store. An unsuccessful update result closes the whole task.
 */
package eu.syrelio.features.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import eu.syrelio.common.AppStoreIntents
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class UpdateActivity : AppCompatActivity() {

    private lateinit var updateManager: AppUpdateManager
    /**
     * Starts as an already-disposed placeholder, so onDestroy can dispose it safely even when no
     * lookup ran, as after recreation.
     */
    private var updateDisposable: Disposable = Disposables.disposed()

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, UpdateActivity::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Same request code as in startUpdateFlow. Any result other than RESULT_OK, such as
            // the user cancelling the immediate update, finishes this activity and those below it
            // in the task.
            12315 -> if (resultCode != Activity.RESULT_OK) {
                finishAffinity()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update)

        updateManager = AppUpdateManagerFactory.create(this)

        // Only a fresh start checks for updates; after recreation the layout is shown directly
        // instead of launching the flow again.
        if (savedInstanceState == null) {
            // Errors are turned into completion, so a failed lookup reaches doOnComplete and shows
            // the layout. A successful lookup goes to startUpdateFlow, and the layout is shown
            // only if no flow was started.
            updateDisposable = updateManager.appUpdateInfo
                    .toMaybe()
                    .onErrorComplete()
                    .doOnComplete(Action {
                        findViewById<ConstraintLayout>(R.id.root).visibility = View.VISIBLE
                    })
                    .subscribe(Consumer {
                        if (!startUpdateFlow(it)) {
                            findViewById<ConstraintLayout>(R.id.root).visibility = View.VISIBLE
                        }
                    })

        } else {
            findViewById<ConstraintLayout>(R.id.root).visibility = View.VISIBLE
        }

        val icon = packageManager.getApplicationIcon(packageName)
        findViewById<ImageView>(R.id.icon).setImageDrawable(icon)

        findViewById<Button>(R.id.action_update).apply {
            setOnClickListener {
                startActivity(AppStoreIntents.createStoreIntent(this@UpdateActivity))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        updateDisposable.dispose()
    }

    /**
     * Returns false for any other availability, such as UPDATE_NOT_AVAILABLE; otherwise it returns
     * what startUpdateFlowForResult reports about launching the flow.
     */
    private fun startUpdateFlow(appUpdateInfo: AppUpdateInfo): Boolean {
        val updateAvailablility = appUpdateInfo.updateAvailability()

        if (updateAvailablility != UpdateAvailability.UPDATE_AVAILABLE
                && updateAvailablility != UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) return false

        return updateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 12315)
    }

    private fun <T> Task<T>.toMaybe(): Maybe<T> = Maybe.create(TaskToMaybe(this))

    /**
     * Bridges Task callbacks to the emitter: failure becomes onError and success becomes
     * onSuccess. After disposal, a late success is dropped by the emitter that Maybe.create
     * supplies.
     */
    private class TaskToMaybe<T>(private val task: Task<T>) : MaybeOnSubscribe<T> {

        override fun subscribe(emitter: MaybeEmitter<T>) {
            task.addOnFailureListener(FailureListener(emitter))
            task.addOnSuccessListener(SuccessListener(emitter))
        }

        private class FailureListener(private val emitter: MaybeEmitter<*>) : OnFailureListener {
            override fun onFailure(e: Exception) = emitter.onError(e)
        }

        private class SuccessListener<T>(private val emitter: MaybeEmitter<T>) : OnSuccessListener<T> {
            override fun onSuccess(result: T) = emitter.onSuccess(result)
        }
    }
}
