package eu.syrelio.api.client.taxibackend

import eu.syrelio.api.model.BackendError

/**
 * The backend's own error of a failed call; null for network and unexpected failures.
 */
fun RetrofitException.toBackendError(): BackendError? = backendError
