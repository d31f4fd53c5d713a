/*
 * Checks which map archive names ZipNameValidator accepts.
 */
package app.map.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZipNameValidatorTest {

    @Test
    public void acceptsVersionedMapZipsOnly() {
        assertTrue(ZipNameValidator.isZipName("toronto-v3.12.zip"));
        assertTrue(ZipNameValidator.isZipName("toronto-v2.1.3.zip"));
        // A three-part version such as v2.1.3 counts as versioned, while the two-part v3.12 passes
        // isZipName but not isVersionedZipName.
        assertTrue(ZipNameValidator.isVersionedZipName("toronto-v2.1.3.zip"));
        assertFalse(ZipNameValidator.isVersionedZipName("toronto-v3.12.zip"));

        assertFalse(ZipNameValidator.isZipName(null));
        // Rejected: null, major version 4, a capital first letter, a non-numeric version part and
        // a non-zip extension.
        assertFalse(ZipNameValidator.isZipName("toronto-v4.1.zip"));
        assertFalse(ZipNameValidator.isZipName("Toronto-v3.1.zip"));
        assertFalse(ZipNameValidator.isZipName("toronto-v3.x.zip"));
        assertFalse(ZipNameValidator.isZipName("toronto-v3.1.tar"));
    }
}
