package eu.syrelio.common.base

/**
 * The screens built on a toolbar and a fragment container: the same base as [BaseActivity2].
 */
typealias BaseToolbarActivity = BaseActivity2
