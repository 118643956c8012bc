/*
 * Static helpers for text: blank checks, character-class and pattern validation, number
 * formatting, splitting and wrapping long strings, reading a stream into a string, and building
 * styled text for TextViews and button labels. Most validators call isEmpty first, so null, empty
 * and whitespace-only input counts as not valid. The character checks share the punctuation and
 * special-character lists declared further down.
 */
package com.vellaria.transflonowplus.util;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.data.model.loads.LegModel;
import com.vellaria.transflonowplus.data.model.loads.StopModel;
import com.vellaria.transflonowplus.errors.ErrorsFabric;
import com.vellaria.transflonowplus.errors.JustThrowable;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class StringUtils {
    /**
     * Needs a non-empty string: an empty one makes charAt(0) throw, and null throws too.
     */
    public static String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    /**
     * Blank values, including whitespace-only ones, are shown as an em dash.
     */
    public static String processUiValue(String value) {
        return isEmpty(value) ? "—" : value;
    }

    /**
     * Whitespace-only strings count as empty, because trim removes all of their characters.
     */
    public static boolean isEmpty(String charSequence) {
        return (charSequence == null || charSequence.length() == 0 || charSequence.trim().length() == 0);
    }

    /**
     * target must not be null, because toString is called before the blank check; the same holds
     * for the phone and URL checks.
     */
    public static boolean isValidEmail(CharSequence target) {
        return isEmpty(target.toString()) ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isValidPhone(CharSequence target) {
        return isEmpty(target.toString()) ? false : Patterns.PHONE.matcher(target).matches();
    }

    public static boolean isValidUrl(CharSequence target) {
        return isEmpty(target.toString()) ? false : Patterns.WEB_URL.matcher(target).matches();
    }

    /**
     * Character.isDigit accepts any Unicode digit, not only ASCII 0-9; blank input returns false.
     */
    public static boolean isDigitsOnly(String s) {
        boolean result = false;

        if (!isEmpty(s)) {
            char valueChars[] = s.toCharArray();
            boolean nonDigit = false;

            for (char chr : valueChars) {
                if (!Character.isDigit(chr)) {
                    nonDigit = true;
                    break;
                }
            }

            result = !nonDigit;
        }

        return result;
    }

    public static boolean isLettersOnly(String str) {
        boolean result = false;

        if (!isEmpty(str)) {
            char valueChars[] = str.toCharArray();
            boolean isNotLetter = false;

            for (char chr : valueChars) {
                if (!Character.isLetter(chr)) {
                    isNotLetter = true;
                    break;
                }
            }

            result = !isNotLetter;
        }

        return result;
    }

    /**
     * Accepts letters plus space, period, comma, colon and semicolon. For example, "St. Louis"
     * passes and "A1" fails.
     */
    public static boolean isAlphaOnly(String str) {
        boolean result = false;

        if (!isEmpty(str)) {
            char valueChars[] = str.toCharArray();
            boolean isNotLetter = false;

            for (char chr : valueChars) {
                if (!sPunctuationList.contains(chr) && !Character.isLetter(chr)) {
                    isNotLetter = true;
                    break;
                }
            }

            result = !isNotLetter;
        }

        return result;
    }

    /**
     * True when any character is outside letters, digits, the punctuation list and the special
     * list. For example, "a#b" gives true, "a!b" gives false, and blank input gives false.
     */
    public static boolean hasUnsupportedCharacters(String str) {
        boolean result = false;

        if (!isEmpty(str)) {
            char valueChars[] = str.toCharArray();
            boolean hasUnsupportedChar = false;

            for (char chr : valueChars) {
                if (!sPunctuationList.contains(chr) && !Character.isLetter(chr) && !Character.isDigit(chr) && !sSpCharacterList.contains(chr)) {
                    hasUnsupportedChar = true;
                    break;
                }
            }

            result = hasUnsupportedChar;
        }

        return result;
    }

    /**
     * Characters that the alpha and unsupported-character checks treat as punctuation. The list is
     * filled during class initialization, before any method can run.
     */
    private static final ArrayList<Character> sPunctuationList = new ArrayList<Character>() {
        {
            add(' ');
            add('.');
            add(',');
            add(':');
            add(';');
        }
    };

    /**
     * Extra symbols that only hasUnsupportedCharacters allows.
     */
    private static final ArrayList<Character> sSpCharacterList = new ArrayList<Character>() {
        {
            add('!');
            add('@');
            add('$');
            add('%');
            add('&');
            add('*');
            add('(');
            add(')');
            add('?');
        }
    };

    /**
     * Convert double number to String.This number formatted to not more than 2 digits after decimal point.
     *
     * @param number number to convert to string
     * @return converted number
     */
    public static String processDecimal(double number) {
        // Uses the default locale and DecimalFormat's half-even rounding: 3.456 gives "3.46", 2.50
        // gives "2.5", and 2.0 gives "2".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(number);
    }

    /**
     * Sets only the strike-through bit and keeps the other paint flags.
     */
    public static void strikeThrough(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Clears only the strike-through bit by ANDing with its complement.
     */
    public static void unstrikeThrough(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private static final int BUFFER_SIZE = 1000;

    /**
     * Reads up to 1000 characters per call, in the platform default charset, until read returns no
     * more. Any read error becomes JustThrowable with the parsing error code, and the stream is
     * closed in every case.
     */
    public static String convertStreamToString(InputStream inputStream) throws JustThrowable {
        StringBuilder total = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(inputStream);
        char[] inputBuffer = new char[BUFFER_SIZE];
        int charRead;

        try {
            while ((charRead = isr.read(inputBuffer)) > 0) {
                String readString = String.copyValueOf(inputBuffer, 0, charRead);

                total.append(readString);
                inputBuffer = new char[BUFFER_SIZE];
            }
        } catch (Exception e) {
            throw new JustThrowable(ErrorsFabric.RESPONSE_PARSING_ERROR_CODE);
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                // Do nothing
            }
        }

        return total.toString();
    }

    /**
     * This and the next two helpers resolve the color through the view's own context resources.
     */
    public static void setLighterTextColor(TextView textView) {
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.label_light_text_color));
    }

    public static void setLightGrayTextColor(TextView textView) {
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.label_text_color));
    }

    public static void setBlackTextColor(TextView textView) {
        textView.setTextColor(textView.getContext().getResources().getColor(R.color.black));
    }


    /**
     * Inserts a dash every length characters, by recursion: ("abcdefg", 3) gives "abc-def-g", and
     * input no longer than length comes back unchanged. length must be positive; with zero the
     * input never shrinks and the recursion does not end.
     */
    public static String splitStringWithDashes(String input, int length) {
        if (input.length() > length) {
            return input.substring(0, (length - 0)) + "-" + splitStringWithDashes(input.substring(length - 0), length);
        } else {
            return input;
        }

    }

    private static final String TAG = "StringUtils";

    /**
     * The two leading spaces give the image span its own character: the icon replaces the first
     * space, and the second space separates the icon from the label.
     */
    public static Spannable CreateButtonLabelWithIcon(Context context, String label, int icon) {
        Spannable buttonLabel = new SpannableString("  " + label);

        buttonLabel.setSpan(new ImageSpan(context, icon, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return buttonLabel;
    }

    /**
     * Returns the input unchanged when it is null or empty, or when the length is zero. Otherwise
     * it cuts the input into pieces of customTokenLength and ends every piece, the last included,
     * with a newline: ("abcde", 2) gives "ab\ncd\ne\n".
     */
    public static String truncateString(String original, int customTokenLength) {

        Log.d(TAG, "truncateString() called with: original = [" + original + "], maxSize = [" + customTokenLength + "]");

        StringBuilder token = new StringBuilder();
        if (TextUtils.isEmpty(original) || customTokenLength == 0) {
            return original;
        } else {

            for (int i = 0; i < original.length(); i += customTokenLength) {

                int maxLimit = Math.min(original.length(), i + customTokenLength);

                token.append(original.substring(i, maxLimit));
                if (i < original.length()) {
                    token.append("\n");
                }

            }
        }

        return token.toString();
    }

    /**
     * Returns null for a null stop. Otherwise the first line is the company name in bold, followed
     * by " - " and the BOL number when the stop has a leg with that id. A break follows, then the
     * street, city, state and zip joined by commas; Html.fromHtml turns the tags into styling.
     */
    public static Spanned CreateActionAddress(StopModel stop, long legId) {

        Spanned addressResult = null;

        if (stop != null) {

            LegModel stopLeg = stop.getlLegByLegId(legId);
            String bol = "";
            if (stopLeg != null) {
                bol = bol + " - " + stopLeg.getBolNumber();
            }

            String addressLine = "<b>" + stop.getAddress().getCompany() + bol + "</b><br/>";

            addressLine += stop.getAddress().getRawLine1()
                    + ", " + stop.getAddress().getCity()
                    + ", " + stop.getAddress().getState()
                    + ", " + stop.getAddress().getZip();

            addressResult = Html.fromHtml(addressLine);

        }

        return addressResult;

    }

}
