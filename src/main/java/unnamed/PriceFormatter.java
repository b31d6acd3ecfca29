/*
 * Builds display strings for numbers and prices: formatPrice rounds to two decimals through
 * formatNumber and hands the text to the Currency to decorate, while the join helpers concatenate
 * with fixed separators.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

import print.io.beans.Currency;

public class PriceFormatter
{
   private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("M/d", Locale.US);

   public static String formatNumber(Number number, String format) {
      // A null number is formatted as 0.0, so formatPrice(currency, null) yields the currency's
      // rendering of "0.00".
      if (number == null) {
         number = 0.0;
      }

      if (format != null) {
         // String.format uses the default locale, so the decimal separator follows the device,
         // e.g. 3.5 with "%.2f" gives "3,50" under a German locale.
         return String.format(format, number);
      }
      else {
         return number.toString();
      }
   }

   public static String joinWithSpace(String one, String two) {
      return one + " " + two;
   }

   public static String joinWithCommaSpace(String one, String two, String three) {
      // For example ("a", "b", "c") gives "a, b c".
      return one + ", " + two + " " + three;
   }

   public static String formatPrice(Currency currency, Number price) {
      return formatPriceWithPattern(currency, price == null ? null : price.doubleValue(), "%.2f");
   }

   public static String formatPriceWithPattern(Currency currency, Number number, String rounding) {
      String numberString = formatNumber(number, rounding);
      return currency.format(numberString);
   }
}
