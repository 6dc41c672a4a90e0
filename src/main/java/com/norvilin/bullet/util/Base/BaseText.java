package com.norvilin.bullet.util.Base;

import android.os.Build;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;

public class BaseText
{
    public static final String TAG = "BaseTextTAG";
    private static final String UNDERSCORE = "_";

    // non-printable Unicode pattern
    public static final String PATTERN_NON_PRINTABLE_UNICODE_CHARACTERS = "\\p{C}";
    // except carriage return, horizontal tab and newline
    public static final String PATTERN_ASCII_CONTROL_CHARACTERS = "[\\p{Cntrl}&&[^\r\n\t]]";
    // non-ASCII characters
    public static final String PATTERN_NON_ASCII_CHARACTERS = "[^\\x00-\\x7F]";

    /**
     * Output is letters and digits only. Start and end of 0 let the library pick the alphanumeric
     * range. A length of 0 gives an empty string, and a negative length throws
     * IllegalArgumentException.
     */
    public static String generatePassword(int length)
    {
        // letters and digits drawn from a cryptographically strong source
        return RandomStringUtils.random(length, 0, 0, true, true, null, new SecureRandom());
    }

    /**
     * Generates a random string.
     *
     * @param length length of resulting string
     * @param numbers if {@code true}, include digits in character set
     * @param letters if {@code true}, include alphabetic (upper and lower
     * case) in character set
     */
    public static String generateText(int length, boolean numbers, boolean letters)
    {
        // This uses the library's default random source, not SecureRandom. With both flags false,
        // any character may be drawn.
        return RandomStringUtils.random(length, letters, numbers);
    }

    public static java.nio.charset.Charset getUTF8Charset()
    {
        // StandardCharsets exists from API level 19, so older devices look the charset up by name.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StandardCharsets.UTF_8 : Charset.forName("UTF-8");
    }

    public static String unicodeToUTF8(String s)
    {
        String result = null;

        if (!Base.isNull(s))
        {
            // Convert string to UTF-8 
            java.nio.charset.Charset utf8Charset = getUTF8Charset();
            // The text round-trips through UTF-8 bytes, so unpaired surrogates come back as '?'.
            byte[] utf8Bytes = s.getBytes(utf8Charset);

            result = new String(utf8Bytes, utf8Charset);
        }

        return result;
    }

    public static String cleanTextFromNonASCIICharacters(String text)
    {
        // Order matters here. After the first pass only ASCII remains, and the third pass then
        // catches the control characters the second one spares, so CR, LF and tab also become
        // underscores. A null text throws NullPointerException.
        String result = text.replaceAll(PATTERN_NON_ASCII_CHARACTERS, BaseText.UNDERSCORE);
        result = result.replaceAll(PATTERN_ASCII_CONTROL_CHARACTERS, BaseText.UNDERSCORE);
        result = result.replaceAll(PATTERN_NON_PRINTABLE_UNICODE_CHARACTERS, BaseText.UNDERSCORE);

        return result.trim();
    }

    public static boolean containsNonASCIICharacters(String text)
    {
        // Null text gives false.
        return !Base.isNull(text) && (containsRegex(text, PATTERN_NON_PRINTABLE_UNICODE_CHARACTERS)
                || containsRegex(text, PATTERN_ASCII_CONTROL_CHARACTERS)
                || containsRegex(text, PATTERN_NON_ASCII_CHARACTERS));
    }

    private static boolean containsRegex(String s, String regex)
    {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(s);

        if (matcher.find())
        {
            return true;
        }

        return false;
    }
}
