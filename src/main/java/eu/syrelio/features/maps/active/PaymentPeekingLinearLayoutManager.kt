/*
 * Lets the recycler view peek a row only when it is the payment item.
 */
package eu.syrelio.features.maps.active

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import at.austrosoft.t4me.MB_TCA_Amsterdam.R
import eu.syrelio.common.PeekingLinearLayoutManager

/**
 * This LayoutManager allows us to peek the payment option view.
 */
class PaymentPeekingLinearLayoutManager(context: Context) : PeekingLinearLayoutManager(context) {

  override fun isPeekable(child: View, layoutParams: RecyclerView.LayoutParams): Boolean {
    // The child's view type is compared with the payment item's layout resource id.
    return getItemViewType(child) == R.layout.item_product_order_payment
  }
}
