/*
 * Looks up the views of the sign-in and registration layout once, in the constructor, and exposes
 * them as plain Java fields. Each field has a non-null type, so an id missing from the inflated
 * layout makes construction throw.
 */
package eu.syrelio.features.login.signin.views

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import eu.syrelio.R
import eu.syrelio.features.login.signin.FormButton

/**
 * The views of fragment_signin_register.
 */
class SignInRegisterViewHolder(view: View) {

    /**
     * Sign-in has its own e-mail and password inputs, separate from the registration ones, so the
     * two forms never share a field.
     */
    @JvmField val loginEmailInput: EditText = view.findViewById(R.id.loginEmailInput)
    @JvmField val loginPasswordInput: EditText = view.findViewById(R.id.loginPasswordInput)
    @JvmField val registerEmailInput: EditText = view.findViewById(R.id.registerEmailInput)
    @JvmField val registerPasswordInput: EditText = view.findViewById(R.id.registerPasswordInput)
    @JvmField val firstNameInput: EditText = view.findViewById(R.id.firstNameInput)
    @JvmField val lastNameInput: EditText = view.findViewById(R.id.lastNameInput)
    @JvmField val phoneNumberInput: EditText = view.findViewById(R.id.phoneNumberInput)

    /**
     * One TextInputLayout for each input above, matched by name.
     */
    @JvmField val loginEmailLayout: TextInputLayout = view.findViewById(R.id.loginEmailLayout)
    @JvmField val loginPasswordLayout: TextInputLayout = view.findViewById(R.id.loginPasswordLayout)
    @JvmField val registerEmailLayout: TextInputLayout = view.findViewById(R.id.registerEmailLayout)
    @JvmField val registerPasswordLayout: TextInputLayout = view.findViewById(R.id.registerPasswordLayout)
    @JvmField val firstNameLayout: TextInputLayout = view.findViewById(R.id.firstNameLayout)
    @JvmField val lastNameLayout: TextInputLayout = view.findViewById(R.id.lastNameLayout)
    @JvmField val phoneNumberLayout: TextInputLayout = view.findViewById(R.id.phoneNumberLayout)

    /**
     * The register button is the app's FormButton type, unlike the plain sign-in Button.
     */
    @JvmField val registerButton: FormButton = view.findViewById(R.id.registerButton)
    @JvmField val loginButton: Button = view.findViewById(R.id.loginButton)
    @JvmField val forgotPasswordButton: View = view.findViewById(R.id.forgotPasswordButton)
    @JvmField val facebookLoginButton: View = view.findViewById(R.id.facebookLoginButton)
    @JvmField val googleLoginButton: View = view.findViewById(R.id.googleLoginButton)
    @JvmField val amazonLoginButton: View = view.findViewById(R.id.amazonLoginButton)
    @JvmField val switchToLoginButton: View = view.findViewById(R.id.switchToLoginButton)
    /**
     * The newsletter choice may be any CompoundButton, such as a switch or a checkbox, while the
     * terms must be a CheckBox.
     */
    @JvmField val newsletterSwitch: CompoundButton = view.findViewById(R.id.newsletterSwitch)
    @JvmField val termsCheckbox: CheckBox = view.findViewById(R.id.termsCheckbox)
    @JvmField val termsText: TextView = view.findViewById(R.id.termsText)
    @JvmField val phoneCodeSpinner: Spinner = view.findViewById(R.id.phoneCodeSpinner)
    @JvmField val scrollView: ScrollView = view.findViewById(R.id.scrollView)

    /**
     * Whole sections of the layout, held only as View.
     */
    @JvmField val registerForm: View = view.findViewById(R.id.registerForm)
    @JvmField val loginForm: View = view.findViewById(R.id.loginForm)
    @JvmField val registerCredentialsContainer: View = view.findViewById(R.id.registerCredentialsContainer)
    @JvmField val switchToLoginContainer: View = view.findViewById(R.id.switchToLoginContainer)
    @JvmField val socialLoginButtons: View = view.findViewById(R.id.socialLoginButtons)
    @JvmField val socialLoginDivider: View = view.findViewById(R.id.socialLoginDivider)
    @JvmField val phoneVerificationHint: View = view.findViewById(R.id.phoneVerificationHint)
}
