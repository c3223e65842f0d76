package app.persian;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * GregorianCalendar that also keeps a Persian year, month and day. These are recomputed only in
 * the set, setTimeInMillis and setTimeZone overrides. The month is stored zero-based.
 */
public class PersianCalendar extends GregorianCalendar {

    private String separator = "/";
    private int persianYear;
    private int persianMonth;
    private int persianDay;

    /**
     * setTimeZone also triggers updateFields, so the Persian fields are filled from the first
     * moment.
     */
    public PersianCalendar() {
        // Make it always in Greenwich TimeZone
        setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Return two digits of number, adding '0' if number is single digit
     *
     * @param number Number with one or two digits
     * @return String
     */
    private String padTwo(int number) {
        // Values of 10 and above, including four-digit years, are returned unchanged.
        return (number <= 9) ? "0" + number : String.valueOf(number);
    }


    /**
     * calculate persian dates
     */
    protected void updateFields() {
        // Julian day number of the current time
        long julianDate = (long) Math.floor(getTimeInMillis() + 210866803200000L) / 86400000L;
        // Uses UTC millis with no zone offset, so the Persian date is always the GMT day. At
        // millis 0 the value is 210866803200000 / 86400000 = 2440587.
        long packedFormat = PersianDateMath.toPersianPacked(julianDate);

        // Bits 16 and up hold the year, bits 8 to 15 the zero-based month, and bits 0 to 7 the
        // day.
        long year = (packedFormat >> 16);
        long month = (0xFF00L & packedFormat) >> 8;
        long day = 0xFFL & packedFormat;

        // Non-positive years are shifted down by one so there is no year zero: 0 becomes -1.
        persianYear = (int) ((year <= 0L) ? year - 1L : year);
        persianMonth = (int) month;
        persianDay = (int) day;
    }

    /**
     * get the one-based number of month in year, as the stored persian month is zero-based
     *
     * @return int
     */
    public int getPersianMonth() {
        return persianMonth + 1;
    }

    /**
     * get string of date
     *
     * @return String
     */
    public String getPersianDate() {
        return padTwo(persianYear) + separator + padTwo(getPersianMonth()) + separator + padTwo(persianDay);
    }

    @Override
    public boolean equals(Object obj) {

        return super.equals(obj);
    }

    /**
     * get a string containing date and time
     *
     * @return String
     */
    public String getPersianDateTime() {
        return padTwo(persianYear) + separator + padTwo(getPersianMonth()) + separator + padTwo(persianDay) + " " +
                padTwo(get(Calendar.HOUR_OF_DAY)) + ":" + padTwo(get(Calendar.MINUTE)) + ":" + padTwo(get(Calendar.SECOND));
    }

    @Override
    public int hashCode() {

        return super.hashCode();
    }

    @Override
    public void set(int field, int value) {

        super.set(field, value);
        // getTimeInMillis inside updateFields recomputes the time from the new field value, so the
        // Persian fields follow it.
        updateFields();
    }

    @Override
    public void setTimeInMillis(long millis) {

        super.setTimeInMillis(millis);
        updateFields();
    }

    @Override
    public void setTimeZone(TimeZone zone) {

        super.setTimeZone(zone);
        updateFields();
    }

    @Override
    public String toString() {
        // Replace the closing bracket with PersianDate information
        String str = super.toString();
        // Relies on super.toString() ending with ']'.
        return str.substring(0, str.length() - 1) + ",PersianDate=" + getPersianDate() + "]";
    }
}
