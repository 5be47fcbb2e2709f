// Stand-in for the patch installer's patch data, handed to a PatchValidator. The code reads nothing from it.
package com.adventnet.tools.update;

public class XmlData {
}
