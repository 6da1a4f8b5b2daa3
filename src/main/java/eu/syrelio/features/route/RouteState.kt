package eu.syrelio.features.route

/**
 * The state an en-route animation starts from and carries between its runs.
 */
class RouteState
