// Stand-in for the Bukkit API: the section-sign colour codes of chat text.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * No constants, unlike Bukkit's ChatColor, which names each colour and format.
     */
    ;

    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private static final Pattern CODE = Pattern.compile("(?i)§[0-9A-FK-ORX]");

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = '§';
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }
}
