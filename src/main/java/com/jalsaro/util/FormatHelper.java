/*
 * Holds a singleton of preconfigured number and date formatters, plus an AES key and an RSA public
 * key built by its constructor. Static helpers compute day, week and month boundaries and count
 * days and months. Instance methods format through the shared formatters, or run AES decryption
 * and RSA encryption with the stored keys, returning null when the cipher step fails. The
 * java.text formatters are not synchronized, so the shared instance should not format from several
 * threads at once.
 */
package com.jalsaro.util;

import java.io.ByteArrayInputStream;
import java.math.RoundingMode;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 各种format helper
 */
public final class FormatHelper {
    /**
     * Built eagerly when the class loads; reset replaces it, and callers still holding the old
     * instance keep its formatters.
     */
    private static FormatHelper instance = new FormatHelper();

    /**
     * Public and mutable, so a caller that changes a pattern or rounding mode changes it for every
     * user of the singleton.
     */
    public NumberFormat integerFormat;
    public NumberFormat oneDecimalFormat;
    public NumberFormat twoDecimalFormat;

    public DateFormat utcFormat;
    public DateFormat dateFormat;
    public DateFormat dateTimeFormat;
    public DateFormat dateOnlyFormat;
    public DateFormat timeFormat;

    /**
     * Stays null if key derivation in the constructor hits a caught exception.
     */
    SecretKey aesKey;
    PublicKey rsaPublicKey;

    private FormatHelper() {
        integerFormat = NumberFormat.getIntegerInstance();
        oneDecimalFormat = NumberFormat.getNumberInstance();
        twoDecimalFormat = NumberFormat.getNumberInstance();
        oneDecimalFormat.setMinimumFractionDigits(1);
        oneDecimalFormat.setMaximumFractionDigits(1);
        // FLOOR rounds toward negative infinity rather than half-up, so 2.99 formats as 2.9 and
        // -2.91 as -3.0.
        oneDecimalFormat.setRoundingMode(RoundingMode.FLOOR); // 向下取整
        twoDecimalFormat.setMinimumFractionDigits(2);
        twoDecimalFormat.setMaximumFractionDigits(2);
        twoDecimalFormat.setRoundingMode(RoundingMode.FLOOR); // 向下取整

        utcFormat = new SimpleDateFormat("");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat = new SimpleDateFormat("");
        // These three use the default locale's SHORT styles as of construction, so a locale change
        // only shows after reset.
        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        dateOnlyFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("");
            // Derives 128 bits from the password with 10 iterations, then reuses the raw derived
            // bytes as the AES key for decryptAes.
            SecretKey key = factory.generateSecret(new PBEKeySpec(
                    "PBE_PASSWORD_PLACEHOLDER".toCharArray(), new byte[]{}, 10, 128));
            aesKey = new SecretKeySpec(key.getEncoded(), "AES");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("");
            // encryptRsa encrypts with this X.509 certificate's public key; on a
            // CertificateException, rsaPublicKey stays null.
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(
                    new ByteArrayInputStream(new byte[]{}));
            rsaPublicKey = certificate.getPublicKey();
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used to find out the months between two dates
     *
     * @param startDate First selected date
     * @param endDate   Second selected date
     * @return Number of months between two dates
     */
    public static int monthsBetween(Date startDate, Date endDate) {
        // Counts calendar-month boundaries crossed and ignores the day. The last day of one month
        // to the first of the next gives 1, and November to March of the next year gives 12 + 2 -
        // 10 = 4. The result is negative when endDate is earlier.
        Calendar sDate = Calendar.getInstance();
        sDate.setTime(startDate);
        Calendar eDate = Calendar.getInstance();
        eDate.setTime(endDate);

        int monthsBetween = (eDate.get(Calendar.YEAR) - sDate.get(Calendar.YEAR)) * 12;
        return eDate.get(Calendar.MONTH) + monthsBetween - sDate.get(Calendar.MONTH);
    }

    public static FormatHelper getInstance() {
        return instance;
    }

    public static Date beginningOfDay(Calendar calendar, Date startDate, int dayOffset) {

        // The caller's calendar is changed in place, and its time zone decides where midnight
        // falls.
        calendar.setTime(startDate);               // 待修改calendar

        calendar.set(Calendar.HOUR_OF_DAY, 0);      // set hour to midnight
        calendar.set(Calendar.MINUTE, 0);           // set minute in hour
        calendar.set(Calendar.SECOND, 0);           // set second in minute
        calendar.set(Calendar.MILLISECOND, 0);      // set millisecond in second

        // Adding to DAY_OF_YEAR carries into the year, so an offset of -1 from a year's first day
        // reaches the last day of the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        Date beginningOfDay = calendar.getTime();   // 这是一个set完之后的新实例

        String.format("findBeginningOfDay:%s dayOffset:%d -> %s", startDate, dayOffset, beginningOfDay);
        return beginningOfDay;
    }

    public static Date beginningOfDayOffset(Date startDate, int dayOffset) {
        // A fresh default-zone calendar leaves the caller's calendars untouched.
        return beginningOfDay(Calendar.getInstance(), startDate, dayOffset);
    }

    public static double floorDecimals(double num, boolean twoDecimals) {
        if (twoDecimals) {
            // Example: 2.567 becomes floor(256.7) / 100 = 2.56 here, or floor(25.67) / 10 = 2.5
            // with one decimal.
            return Math.floor(num * 100.0d) / 100.0d;
        } else {
            return Math.floor(num * 10.0d) / 10.0d;
        }
    }

    public static int daysBetween(Date startDate, Date endDate) {
        // Equal dates give 0; an endDate earlier than startDate throws rather than returning a
        // negative count.
        if (startDate.after(endDate)) {
            throw new RuntimeException("");
        }

        GregorianCalendar startCalendar = new GregorianCalendar();
        startCalendar.setTime(startDate);

        GregorianCalendar endCalendar = new GregorianCalendar();
        endCalendar.setTime(endDate);

        // Only the calendar day counts, not the time of day.
        int day1 = startCalendar.get(Calendar.DAY_OF_YEAR);
        int day2 = endCalendar.get(Calendar.DAY_OF_YEAR);

        startCalendar.set(Calendar.DAY_OF_YEAR, 1);
        // Adds the length of each year from the start year up to, but not including, the end year.
        // So day 360 of a 365-day year to day 5 of the next gives 5 + 365 - 360 = 10.
        for (int i = startCalendar.get(Calendar.YEAR); i < endCalendar.get(Calendar.YEAR); i++) {
            if (startCalendar.isLeapYear(i)) {
                day2 = day2 + 366;
            } else {
                day2 = day2 + 365;
            }
        }

        return day2 - day1;
    }

    public static Date endOfDay(Date startDate, int dayOffset) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);               // 待修改calendar

        calendar.set(Calendar.HOUR_OF_DAY, 0);      // set hour to midnight
        calendar.set(Calendar.MINUTE, 0);           // set minute in hour
        calendar.set(Calendar.SECOND, 0);           // set second in minute
        calendar.set(Calendar.MILLISECOND, 0);      // set millisecond in second

        // The extra day makes the result the midnight that starts the day after the offset day, an
        // exclusive upper bound; offset 0 gives the next day's 00:00.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset + 1);
        Date endOfDay = calendar.getTime();         // 这是一个set完之后的新实例

        String.format("findEndOfDay:%s dayOffset:%d -> %s", startDate, dayOffset, endOfDay);
        return endOfDay;
    }

    /**
     * 重新创建单例。
     */
    public static void reset() {
        // A new instance re-reads the default locale and time zone for its locale-dependent
        // formatters.
        instance = new FormatHelper();
    }

    public static String formatHoursMinutesSeconds(double seconds) {
        // Each unit is truncated and subtracted before the next: 3725.9 seconds gives 1 hour with
        // 125.9 left, then 2 minutes with 5.9 left, then 5 seconds.
        int hours = (int) (seconds / 3600.0);
        seconds -= hours * 3600.0;
        int mins = (int) (seconds / 60.0);
        seconds -= mins * 60.0;
        int secs = (int) seconds;
        return String.format("", hours, mins, secs);
    }

    public static Date beginningOfWeek(Date startDate, int weekOffsetCount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        // Moves to the locale's first weekday within the same week, which may be earlier than
        // startDate.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

        calendar.set(Calendar.HOUR_OF_DAY, 0);      // set hour to midnight
        calendar.set(Calendar.MINUTE, 0);           // set minute in hour
        calendar.set(Calendar.SECOND, 0);           // set second in minute
        calendar.set(Calendar.MILLISECOND, 0);      // set millisecond in second
        calendar.add(Calendar.WEEK_OF_YEAR, weekOffsetCount);

        Date beginningOfWeek = calendar.getTime();

        String.format("findBeginningOfWeek:%s weekOffset:%d -> %s", startDate, weekOffsetCount, beginningOfWeek);
        return beginningOfWeek;
    }

    public static String formatHoursMinutes(double seconds) {
        int hours = (int) (seconds / 3600.0);
        seconds -= hours * 3600.0;
        int mins = (int) (seconds / 60.0);
        // Leftover seconds are dropped: 3725.9 seconds gives 1 hour and 2 minutes.
        return String.format("", hours, mins);
    }

    public static Date beginningOfMonth(Date startDate, int monthsOffset) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);

        // Day 1 is set before months are added, so a start on the 31st cannot spill into the
        // following month.
        calendar.set(Calendar.DATE, 1);             // set date to first day of month
        calendar.set(Calendar.HOUR_OF_DAY, 0);      // set hour to midnight
        calendar.set(Calendar.MINUTE, 0);           // set minute in hour
        calendar.set(Calendar.SECOND, 0);           // set second in minute
        calendar.set(Calendar.MILLISECOND, 0);      // set millisecond in second

        calendar.add(Calendar.MONTH, monthsOffset);
        Date beginningOfMonth = calendar.getTime();

        String.format("findBeginningOfMonth:%s monthOffset:%d -> %s", startDate, monthsOffset, beginningOfMonth);
        return beginningOfMonth;
    }

    /**
     * Both formatters round with FLOOR, so 1.239 becomes 1.23 with two decimals.
     */
    public final String formatNumber(double number, boolean isTwoDecimals) {
        if (isTwoDecimals) {
            return twoDecimalFormat.format(number);
        } else {
            return oneDecimalFormat.format(number);
        }
    }

    public final String formatOneDecimal(double number) {
        return oneDecimalFormat.format(number);
    }

    public final String formatInteger(int number) {
        return integerFormat.format(number);
    }

    public final String formatDate(Date date) {
        return dateFormat.format(date);
    }

    public final byte[] decryptAes(byte[] encrypted) {
        byte[] decrypted = null;
        try {
            // ECB encrypts each 16-byte block on its own, with no IV. Any caught failure, such as
            // input that is not a multiple of 16 bytes or has wrong padding, is printed and null
            // is returned.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            decrypted = cipher.doFinal(encrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    public final String formatMinutesAsDate(double minutes) {
        // Minutes become epoch milliseconds, with fractions of a millisecond truncated; 90 minutes
        // is 5,400,000 ms. The result is formatted in UTC, so the device time zone does not shift
        // it.
        return utcFormat.format(new Date((long) (60000.0 * minutes)));
    }

    public final String formatDateTime(Date date) {
        return dateTimeFormat.format(date);
    }

    public final byte[] encryptRsa(byte[] decrypted) {
        byte[] encrypted = null;
        try {
            // PKCS#1 v1.5 padding limits input to the key size in bytes minus 11. Longer input
            // throws IllegalBlockSizeException, which is caught, so null is returned.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaPublicKey);
            encrypted = cipher.doFinal(decrypted);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public final String formatShortDate(Date date) {
        return dateOnlyFormat.format(date);
    }
}
