package eu.syrelio.features.maps.address

import eu.syrelio.api.model.order.Address

/**
 * Sets an empty [Address] explicitly.
 *
 */
private object SelectEmptyAddressAction : (AddressSelectionViewModel) -> Unit {

    override fun invoke(viewModel: AddressSelectionViewModel) = setEmptyAddress(viewModel)

    /**
     * Sets an empty [Address] explicitly.
     */
    fun setEmptyAddress(viewModel: AddressSelectionViewModel) {
        // Overwrites any address already set on the view model with an empty one.
        viewModel.select(Address.empty())
    }
}
