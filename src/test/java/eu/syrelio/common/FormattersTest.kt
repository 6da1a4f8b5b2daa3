/*
 * Plain unit tests, without Robolectric, for the currency and date formatters. Each test sets the
 * default locale to US and afterwards restores the locale read when the test class was built,
 * because the expected symbols, separators and month names depend on it.
 */
package eu.syrelio.common

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import java.util.Locale

class FormattersTest {

    private val defaultLocale = Locale.getDefault()

    @Before
    fun useUsEnglish() = Locale.setDefault(Locale.US)

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    @Test
    fun amountsShowTheirCurrencyAndDecimals() {
        assertEquals("€12.50", AmountFormatter.format("EUR", 12.5))
        assertEquals("€12.00", AmountFormatter.format("EUR", 12.0))
        assertEquals("€12", AmountFormatter.formatWithOptions("EUR", 12.0, false))
        assertEquals("1,234.50", AmountFormatter.formatAmount("EUR", 1234.5, false))
        // Yen is shown with no decimals, so 1234.5 is rounded to 1,235.
        assertEquals("¥1,235", AmountFormatter.format("JPY", 1234.5))
    }

    @Test
    fun aMissingOrUnknownCurrencyCountsAsEuro() {
        assertEquals("€3.00", AmountFormatter.format(null, 3.0))
        // An unknown currency code gives the euro symbol, just as null does.
        assertEquals("€3.00", AmountFormatter.format("XYZ1", 3.0))
        assertEquals("€", AmountFormatter.getCurrencySymbol("nope"))
    }

    @Test
    fun datesAreWrittenInTheDeviceLocale() {
        val appointment = LocalDateTime.of(2024, 3, 12, 14, 30)

        assertEquals("Mar 12, 2024", DateFormatter.formatDate(appointment))
        // A null date gives an empty string instead of throwing.
        assertEquals("", DateFormatter.formatTitle(null))
        assertEquals("Tue, 12 Mar", DateHelper.textifiedWeekdayDayMonth(LocalDate.of(2024, 3, 12)))
    }
}
