/*
 * Checks that PPMValidator accepts an empty XmlData and, in the same call, sets the server.home
 * property to the working directory given by user.dir.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.PatchValidator;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PPMValidatorTest {

    @Test
    void allowsUpgradeAndSetsServerHome() {
        PatchValidator validator = new PPMValidator();
        assertTrue(validator.allowPatchUpgrade(new XmlData()));
        assertEquals(System.getProperty("user.dir"), System.getProperty("server.home"));
    }
}
