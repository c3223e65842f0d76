/*
 * Converts between Julian day numbers and Persian dates using a 2820-year cycle, with zero-based
 * months and the result packed into one long.
 */
package app.persian;

public class PersianDateMath {

    public static long toJulianDay(long pYear, int pMonth, int pDay) {
        long persianLeap = modulo((double) pYear - 474, 2820) + 474;

        // Days before zero-based month m are m*31 for m below 7, else m*30+6; for example, m=7
        // gives 216.
        return pDay + ((pMonth < 7) ? ((pMonth) * 31) : (((pMonth) * 30) + 6))
                + (long) Math.floor(((persianLeap * 682) - 110) / 2816.0)
                + (persianLeap - 1) * 365
                + (long) Math.floor(((double) pYear - 474) / 2820) * 1029983
                + 1948320;
    }

    public static long toPersianPacked(long julianDate) {
        long pYear, pMonth, pDay;
        double jDate = julianDate - toJulianDay(475, 0, 1);
        long epbase = modulo(jDate, 1029983);
        long epyear = (epbase == 1029982) ? 2820 :
                (long) Math.floor(((epbase * 2816.0) + 1031337) / 1028522.0);

        pYear = 474 + epyear + ((long) Math.floor(jDate / 1029983) * 2820);

        double tmp = (julianDate + 1) - toJulianDay(pYear, 0, 1);
        double monthPosition = (tmp > 186) ? ((tmp - 6) / 30) : (tmp / 31);
        // tmp=186 gives 6-1=5; tmp=187 gives ceil(181/30)-1=6.
        pMonth = (long) Math.ceil(monthPosition) - 1;
        pDay = (long) (julianDate - (toJulianDay(pYear, (int) pMonth, 1) - 1));

        // Day in bits 0-7, month in bits 8-15, year from bit 16.
        return (pDay | (pMonth << 8) | (pYear << 16));
    }

    /**
     * Floored modulus, so modulo(-1, 2820) is 2819.
     */
    public static long modulo(double a, double b) {
        return (long) (a - (b * Math.floor(a / b)));
    }

}
