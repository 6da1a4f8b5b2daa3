/*
 * Shows a user's avatar, full name and email in a row inflated from a layout resource; setUserData
 * fills all three and accepts a null user.
 */
package eu.syrelio.features.maps

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.api.model.user.User
import eu.syrelio.common.extensions.isNotNullOrBlank
import eu.syrelio.imageloader.ImageLoader

class NavigationHeaderUserView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val avatarView: ImageView
    private val nameView: TextView
    private val emailView: TextView

    init {
        inflate(context, R.layout.navigation_header_user_view, this)

        gravity = Gravity.CENTER_VERTICAL

        avatarView = findViewById(R.id.user_image)
        nameView = findViewById(R.id.user_name)
        emailView = findViewById(R.id.user_email)
    }

    fun setUserData(user: User?) {
        // A missing name part is left out, so a null user gives an empty name with no stray space.
        nameView.text = listOfNotNull(user?.firstName, user?.lastName).joinToString(" ")
        emailView.text = user?.email
        // The email line is hidden when the email is null or blank.
        emailView.visibility = if (user?.email.isNotNullOrBlank()) VISIBLE else GONE
        ImageLoader.with(context).load(user?.pictureUrl)
            .placeholder(R.drawable.avatar).into(avatarView)
    }
}
