/*
 * Shows a list option as a RecyclerView of choices, in single- or multi-choice mode, and writes
 * each selection change back to the shared order view model. The base fragment loads the option
 * and its stored value and calls bindOption on each emission. bindOption builds a new selection
 * mode seeded with the stored value, subscribes to its changes, and hands the mode and the choice
 * list to the ListChoiceController. The controller is created in onViewCreated only after the base
 * class has subscribed to product colors, so color updates can arrive before the controller
 * exists.
 */
package eu.syrelio.features.maps.order.mandatory

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.austrosoft.t4me.MB_TCA_Amsterdam.R

import eu.syrelio.api.model.order.OptionList
import eu.syrelio.api.model.order.OptionValue
import eu.syrelio.api.model.order.OptionValueString
import eu.syrelio.api.model.order.OptionValueStringList
import eu.syrelio.api.model.order.ProductOption
import eu.syrelio.common.extensions.disposableDelegate
import eu.syrelio.theme.ProductColors

import io.reactivex.disposables.Disposable

class MandatoryListOptionFragment : MandatoryOptionFragment() {

    companion object {

        fun newInstance(id: String) = MandatoryListOptionFragment().apply {
            arguments = Bundle().apply {
                putString("id", id)
            }
        }

    }

    private lateinit var choiceController: ListChoiceController

    /**
     * Holds the subscription of the latest selection mode; each bind replaces it through
     * addSelectionDisposable.
     */
    private var selectionListener by disposableDelegate<Disposable?>()

    override fun getLayoutResId() = R.layout.map_item_mandatory_option_list

    override fun bindOption(option: Pair<ProductOption<*>, OptionValue?>) {
        // Options that are not an OptionList are ignored, and a value of the wrong type is treated
        // as having no selection.
        val optionList = option.first as? OptionList ?: return

        if (optionList.isMultiChoiceMode) {
            bindMultiSelection(optionList, option.second as? OptionValueStringList)
        } else {
            bindSingleSelection(optionList, option.second as? OptionValueString)
        }

        choiceController.choices = optionList.choiceList
    }

    private fun bindSingleSelection(optionList: OptionList, selectedValue: OptionValueString?) {
        val selectionMode = SelectionMode.SingleSelection<String>().apply {
            // The stored value is selected before onSelectionChanged is subscribed below, so
            // restoring it happens before the listener is attached.
            selectedValue?.value?.let(this::select)
        }

        addSelectionDisposable(
                selectionMode.onSelectionChanged()
                        .subscribe {
                            val newValue = OptionValueString(optionList.id, optionList.type, selectionMode.selection
                                    .value as String)
                            viewModel.updateOption(optionList.id, newValue)
                        }
        )

        choiceController.selectionMode = selectionMode
    }

    private fun bindMultiSelection(optionList: OptionList, selectedValue: OptionValueStringList?) {
        val selectionMode = SelectionMode.MultiSelection<String>().apply {
            selectedValue?.value?.forEach(this::select)
        }

        addSelectionDisposable(selectionMode.onSelectionChanged()
                .subscribe {
                    val newValue = OptionValueStringList(optionList.id, optionList.type,
                            selectionMode.selectedItems.toList())
                    viewModel.updateOption(optionList.id, newValue)
                }
        )

        choiceController.selectionMode = selectionMode
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }

        choiceController = ListChoiceController().apply {
            this.colors = this@MandatoryListOptionFragment.colors
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = choiceController.adapter
        }
    }

    override fun onColorsChanged(colors: ProductColors) {
        // super.onViewCreated subscribes to product colors before choiceController is assigned, so
        // a color can arrive while the lateinit field is still unset. The current colors are
        // copied into the controller when it is created.
        if (::choiceController.isInitialized) {
            choiceController.colors = colors
        }
    }

    private fun addSelectionDisposable(disposable: Disposable) {
        selectionListener = disposable
    }
}
