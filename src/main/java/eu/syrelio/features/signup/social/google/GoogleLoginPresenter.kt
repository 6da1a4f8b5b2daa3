package eu.syrelio.features.signup.social.google

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

interface GoogleLoginPresenter {

    fun init(activity: Activity, fragment: Fragment)

    fun startSignIn()

    /** True when the result was the Google sign-in's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    fun release()
}
