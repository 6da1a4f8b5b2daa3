package eu.syrelio.common.reporting

/** The same reporting as [CrashReporter], under the name some callers use. */
class ErrorReporter {
    companion object {
        fun report(error: Throwable) = CrashReporter.report(error)
    }
}
