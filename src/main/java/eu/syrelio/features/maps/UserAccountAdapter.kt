/*
 * Lists user accounts as two-line rows of full name and e-mail; while editable, one extra row
 * after the last user shows the add-account text.
 */
package eu.syrelio.features.maps

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import eu.syrelio.api.model.user.User

/** The signed-in accounts to switch between: name and e-mail; editable lists end with "add account". */
class UserAccountAdapter(private val context: Context) : BaseAdapter() {

    private var users: List<User> = emptyList()
    private var editable = false

    fun setUsers(users: List<User>) {
        this.users = users
        notifyDataSetChanged()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * With three users and editable set, the count is 4 and position 3 is the add row.
     */
    override fun getCount() = users.size + if (editable) 1 else 0

    /**
     * Positions past the users, such as the add row, give null, which getView relies on.
     */
    override fun getItem(position: Int): User? = users.getOrNull(position)

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Both texts are set on every call, so a recycled row keeps nothing of its former user.
        val view = convertView ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val user = getItem(position)
        view.findViewById<TextView>(android.R.id.text1).text = user?.fullName ?: context.getString(eu.syrelio.R.string.account_add)
        view.findViewById<TextView>(android.R.id.text2).text = user?.email
        return view
    }
}
