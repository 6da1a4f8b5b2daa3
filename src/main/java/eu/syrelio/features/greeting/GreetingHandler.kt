/*
 * Maps each user state emitted by the repository to a greeting for the current time of day.
 */
package eu.syrelio.features.greeting

import android.content.Context
import eu.syrelio.R
import eu.syrelio.data.user.UserRepository
import io.reactivex.Observable
import java.util.Calendar

/** Greets the signed-in user by the time of day and the first name. */
class GreetingHandler(private val context: Context, private val userRepository: UserRepository) {

    fun greeting(): Observable<CharSequence> = userRepository.userState.map { user ->
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The hour is read each time a user is emitted. 11 gives morning, 12 to 17 give afternoon,
        // and 18 to 23 give evening.
        val text = when {
            hour < 12 -> R.string.greeting_morning
            hour < 18 -> R.string.greeting_afternoon
            else -> R.string.greeting_evening
        }
        // A missing first name becomes empty, and trim removes whitespace left at either end. The
        // cast makes map produce CharSequence rather than String.
        context.getString(text, user.firstName.orEmpty()).trim() as CharSequence
    }
}
