package eu.syrelio.features.business

import eu.syrelio.api.model.business.CostCenter

/**
 * The centres found for a search term; the term is blank for the list of unused centres.
 */
data class CostCenterSearchResult(val costCenter: String, val centers: List<CostCenter>)
