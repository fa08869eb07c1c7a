/* Stand-in for the Bukkit API (not the real one): colour codes as the plug-in writes them. */
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    /** The character that starts a colour code in a message. */
    public static final char COLOR_CHAR = '\u00A7';

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9A-FK-ORXa-fk-orx])",
                String.valueOf(COLOR_CHAR));
    }

    public static String stripColor(String input) {
        return input.replaceAll(COLOR_CHAR + "[0-9A-FK-ORXa-fk-orx]", "");
    }
}
