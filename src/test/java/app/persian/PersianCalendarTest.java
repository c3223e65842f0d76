/*
 * Checks PersianCalendar's two text forms for fixed epoch milliseconds: the date alone as
 * year/month/day, and the date followed by the time.
 */
package app.persian;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersianCalendarTest {
    @Test
    public void gregorianDateGivesPersianDate() {
        PersianCalendar calendar = new PersianCalendar();
        // 2021-03-21 00:00 GMT is Nowruz 1400.
        calendar.setTimeInMillis(1616284800000L);
        assertEquals("1400/01/01", calendar.getPersianDate());
        // 2020-12-21 12:30:05 GMT is 1 Dey 1399.
        calendar.setTimeInMillis(1608553805000L);
        // Month and day are zero-padded to two digits.
        assertEquals("1399/10/01 12:30:05", calendar.getPersianDateTime());
    }
}
