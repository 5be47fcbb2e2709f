// Stand-in for the patch installer's validator plug-in interface.
package com.adventnet.tools.update.installer;

import com.adventnet.tools.update.XmlData;

public interface PatchValidator {
    boolean allowPatchUpgrade(XmlData patchData);
}
