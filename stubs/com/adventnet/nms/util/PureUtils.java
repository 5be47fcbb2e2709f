// Stand-in for the product's utility class: only the product home, rootDir, which defaults to the working directory.
package com.adventnet.nms.util;

public class PureUtils {
    public static String rootDir = System.getProperty("user.dir");
}
