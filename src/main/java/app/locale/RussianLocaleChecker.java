/*
 * Reports whether the default locale's country code, upper-cased, is "RU". For example, country
 * "ru" becomes "RU" and gives true, while an empty country returns false.
 */
package app.locale;

import android.text.TextUtils;

import java.util.Locale;

public final class RussianLocaleChecker {

    public static final RussianLocaleChecker INSTANCE = new RussianLocaleChecker();

    private RussianLocaleChecker() {
    }

    public static final boolean isRussianLocale() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();

        Locale locale2 = Locale.getDefault();
        String upperCase = country.toUpperCase(locale2);

        if (TextUtils.isEmpty(upperCase)) {
            return false;
        }

        return TextUtils.equals("RU", upperCase);
    }
}
