/*
 * Carries a chosen cost center's id and code between activities as a Parcelable; writeToParcel
 * writes id then costCenter, and CostCenterCreator reads them in that same order, so the two must
 * change together.
 */
package eu.syrelio.features.business

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import eu.syrelio.api.model.business.CostCenter

data class SelectedCostCenter(
        @Json(name = "id") val id: String,
        @Json(name = "cost_center") val costCenter: String
) : Parcelable {

    /**
     * Keeps only id and costCenter; description and active are dropped.
     */
    constructor(costCenter: CostCenter) : this(costCenter.id, costCenter.costCenter)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(costCenter)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where the Parcelable framework
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SelectedCostCenter> = CostCenterCreator()
    }

    class CostCenterCreator: Parcelable.Creator<SelectedCostCenter> {
        override fun createFromParcel(source: Parcel): SelectedCostCenter =
                SelectedCostCenter(source.readString(), source.readString())

        override fun newArray(size: Int): Array<SelectedCostCenter?> =
                arrayOfNulls<SelectedCostCenter>(size)

    }
}
