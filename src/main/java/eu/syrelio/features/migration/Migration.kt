package eu.syrelio.features.migration

/** A step that brings the data an older version left behind up to date; keyed by its number. */
interface Migration {
    fun run()
}
