/*
 * Pattern-based checks for email addresses, phone and fax numbers and host names, plus a
 * normalizer for decimal text. Phone and fax checks first map keypad letters to digits and strip
 * everything else through stripNonDigits, then test the digit count, and looksLikePhoneNumber also
 * matches the raw text against a pattern. Every method is static and keeps no state.
 */
package com.mibetro.common.utils.tools;

import com.mibetro.common.Tools;

import java.util.regex.Pattern;

public final class Validation {
    private static final String TAG = "Validation";

    private static final String EMAILS_LIST_DELIMITER = "[,;]";
    private static final String PHONE_ALLOWED_CHARACTERS_REGEX = "[0-9\\-\\+\\*\\#\\(\\)]+";
    private static final String PHONE_AT_LEAST_ONE_DIGIT_REGEX = ".*[0-9]+.*";
    private static final String EMAIL_ADDRESS_REGEX = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
    private static final Pattern NON_DIGITS_PATTERN = Pattern.compile("[^0-9]+");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9 \\-#*().]{5,20}$");

    private Validation() {
    }

    private static String convertPhoneLettersToDigits(final String phoneNumber) {
        final char[] phoneNumberChars = phoneNumber.toUpperCase().toCharArray();

        for (int i = 0; i < phoneNumberChars.length; i++) {
            phoneNumberChars[i] = mapUppercaseLetterToPhoneDigit(phoneNumberChars[i]);
        }

        return new String(phoneNumberChars);
    }

    /**
     * Maps uppercase letters to phone keypad digits, with Q falling in 7 and Z in 9; any other
     * character is returned unchanged.
     */
    private static char mapUppercaseLetterToPhoneDigit(char ch) {
        if ('A' <= ch && ch <= 'C') {
            ch = '2';
        } else if ('D' <= ch && ch <= 'F') {
            ch = '3';
        } else if ('G' <= ch && ch <= 'I') {
            ch = '4';
        } else if ('J' <= ch && ch <= 'L') {
            ch = '5';
        } else if ('M' <= ch && ch <= 'O') {
            ch = '6';
        } else if ('P' <= ch && ch <= 'S') {
            ch = '7';
        } else if ('T' <= ch && ch <= 'V') {
            ch = '8';
        } else if ('W' <= ch && ch <= 'Z') {
            ch = '9';
        }
        return ch;
    }

    public static boolean looksLikeEmailAddress(String contactString) {
        return EMAIL_PATTERN.matcher(contactString).matches();
    }

    /**
     * Letters are converted before stripping, so "1-800-FLOWERS" gives "18003569377".
     */
    public static String stripNonDigits(String text) {
        final String lettersConverted = convertPhoneLettersToDigits(text);

        return NON_DIGITS_PATTERN.matcher(lettersConverted).replaceAll("");
    }

    /**
     * Digits are counted after letter conversion, but the raw text must still match PHONE_PATTERN,
     * which allows no letters; "+1 (555) 123-4567" has 11 digits and passes.
     */
    public static boolean looksLikePhoneNumber(String contactString) {
        final String digitsOnly = stripNonDigits(contactString);

        return digitsOnly.length() >= 5 && digitsOnly.length() <= 20
                ? PHONE_PATTERN.matcher(contactString).matches()
                : false;
    }

    /**
     * Requires a dot and no space, so "localhost" fails.
     */
    public static boolean isValidHost(String host) {
        return !Tools.isEmpty(host) && host.contains(".") && !host.contains(" ");
    }

    /**
     * The 20-character limit applies before whitespace is removed; after removal at least three
     * characters must remain, all from the allowed set and with a digit among them, so "(555) 12"
     * passes and "-+-" fails.
     */
    public static boolean isValidPhone(String strPhone) {
        boolean isValid = false;
        int maxPhoneLen = 20;

        if (strPhone.length() <= maxPhoneLen) {
            String phoneToValidate = strPhone.replaceAll("\\s", "");

            if (phoneToValidate.length() >= 3) {
                if (phoneToValidate.matches(PHONE_ALLOWED_CHARACTERS_REGEX) && phoneToValidate.matches(PHONE_AT_LEAST_ONE_DIGIT_REGEX)) {
                    isValid = true;
                }
            }
        }

        return isValid;
    }

    /**
     * Accepts exactly ten digits after letter conversion and stripping, e.g. "(555) 123-4567".
     */
    public static boolean isValidFaxForWonSend(String fax) {
        if (!Tools.isEmpty(fax)) {
            String digitFax = stripNonDigits(fax);
            int faxLength = digitFax.length();

            if (faxLength == 10) {
                for (int i = 0; i < faxLength; ++i) {
                    char ch = digitFax.charAt(i);
                    if (!Character.isDigit(ch)) {
                        return false;
                    }
                }

                return true;
            }
        }

        return false;
    }

    public static boolean isValidEmailsList(String emailListString) {
        String pattern = EMAIL_ADDRESS_REGEX;
        String[] listEmails = emailListString.split(EMAILS_LIST_DELIMITER);
        boolean hasInvalid = false;

        for (String emailAddr : listEmails) {
            if (!emailAddr.trim().matches(pattern)) {
                hasInvalid = true;
                break;
            }
        }

        return !hasInvalid;
    }

    /**
     * Strips leading zeros from the integer part and trailing zeros from the fraction, cutting the
     * fraction to decimalDigits without rounding: "-007.2500" with 3 gives "-7.25", "12.9" with 0
     * gives "12", and ".5" gives "0.5".
     */
    public static String normalizeDecimalValue(String value, int decimalDigits) {
        String srcValue = Tools.nvl(value).trim();
        String result = srcValue;

        if (Tools.isEmpty(srcValue)) {
            result = "";
        } else {
            boolean isNegative;

            if (srcValue.charAt(0) == '-') {
                isNegative = true;
            } else {
                isNegative = false;
            }

            int decimalPointPos = srcValue.indexOf('.');
            int startIndex = isNegative ? 1 : 0;
            int intPartLength = decimalPointPos >= 0 ? decimalPointPos : srcValue.length();

            for (; startIndex < intPartLength; startIndex++) {
                int digit = srcValue.charAt(startIndex);
                if (digit != '0') {
                    break;
                }
            }

            String intPart = srcValue.substring(startIndex, intPartLength);
            String fracPart = "";

            if (decimalPointPos >= 0) {
                // Walks back from the last kept fraction digit and stops at the first nonzero one.
                int fracPartLenth = Math.min(srcValue.length() - decimalPointPos - 1, decimalDigits);

                while (fracPartLenth > 0) {
                    int digit = srcValue.charAt(decimalPointPos + fracPartLenth);

                    if (digit != '0') {
                        break;
                    }

                    fracPartLenth--;
                }

                fracPart = srcValue.substring(decimalPointPos + 1, decimalPointPos + 1 + fracPartLenth);
            }

            // An all-zero value collapses to "0" with no sign, so "-0.00" gives "0".
            if ((intPart.length() == 0) && (fracPart.length() == 0)) {
                result = "0";
            } else {
                StringBuilder sb = new StringBuilder(srcValue.length() + 1);

                if (isNegative) {
                    sb.append('-');
                }

                if (intPart.length() == 0) {
                    intPart = "0";
                }

                sb.append(intPart);

                if (fracPart.length() != 0) {
                    sb.append('.');
                    sb.append(fracPart);
                }

                result = sb.toString();
            }
        }

        return result;
    }
}
