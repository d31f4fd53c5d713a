/*
 * Checks archive names against a lowercase name followed by a v2 or v3 version, with a stricter
 * check for three-part versions.
 */
package app.map.bridge;

import java.util.regex.Pattern;

public class ZipNameValidator {

    public static final Pattern SHORT_ZIP_PATTERN = Pattern.compile("[a-z]+-v[23]\\.[0-9]+\\.zip");
    public static final Pattern LONG_ZIP_PATTERN = Pattern.compile("[a-z]+-v[23]\\.[0-9]+\\.[0-9]+\\.zip");

    /**
     * Only the long form passes: abc-v3.1.2.zip splits on dots into four parts, and its third
     * part, 2, is digits.
     */
    public static boolean isVersionedZipName(String zipName) {
        if (!ZipNameValidator.isZipName(zipName)) return false;
        String[] parts = zipName.split("\\.");
        if (parts.length == 4) {
            return parts[2].matches("\\d+");
        }
        return false;
    }

    public static boolean isZipName(String zipName) {
        if (zipName == null) return false;

        if (!SHORT_ZIP_PATTERN.matcher(zipName).matches()
                && !LONG_ZIP_PATTERN.matcher(zipName).matches()) return false;
        try {
            String[] parts = zipName.split("\\.");
            // abc-v2.10.zip splits into abc-v2, 10 and zip, so the second part must be digits.
            return parts.length > 2 && parts[1].matches("\\d+");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
