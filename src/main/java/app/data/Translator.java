package app.data;

import java.util.HashMap;

/**
 * @brief translations of station names; with none loaded, names show as they are
 *
 */
public final class Translator {

    private static final Translator INSTANCE = new Translator();

    public final HashMap<String, String> translations = new HashMap<>();

    public static Translator getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return !translations.isEmpty();
    }

    public String translate(String text) {
        String translated = translations.get(text);
        return translated != null ? translated : text;
    }
}
