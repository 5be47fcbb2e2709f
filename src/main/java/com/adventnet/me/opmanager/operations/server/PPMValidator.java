/*
 * A patch validator that sets server.home to the JVM's working directory and then always allows
 * the patch upgrade.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.tools.update.XmlData;
import com.adventnet.tools.update.installer.PatchValidator;

public class PPMValidator implements  PatchValidator {
   
 @Override 
 public boolean allowPatchUpgrade(XmlData genpatchData) {
      String serverHome = System.getProperty("user.dir");
      System.setProperty("server.home",serverHome);
      return true;
   }
   
}
