package eu.syrelio.features.business

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** A divider line between the rows of the cost-centre list. */
class CostCenterItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
