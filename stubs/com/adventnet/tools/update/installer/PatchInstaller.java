// Stand-in for the patch installer: runs the validator plug-in, then the pre- and post-patch steps, from the
// product home (the working directory). It plays the installer's part and no more.
package com.adventnet.tools.update.installer;

import com.adventnet.me.opmanager.operations.server.NFAPatchChangesForPostProcessor;
import com.adventnet.me.opmanager.operations.server.NFAPatchChangesForPreProcessor;
import com.adventnet.me.opmanager.operations.server.PPMValidator;
import com.adventnet.tools.update.XmlData;

public class PatchInstaller {

    public static void main(String[] args) throws Exception {
        PatchValidator validator = new PPMValidator();
        boolean allowed = validator.allowPatchUpgrade(new XmlData());
        System.out.println("allowPatchUpgrade = " + allowed + ", server.home = " + System.getProperty("server.home"));
        if (!allowed) {
            return;
        }

        NFAPatchChangesForPreProcessor pre = NFAPatchChangesForPreProcessor.getInstance();
        System.out.println("pre: isNetFlow = " + pre.isNetFlow());
        System.out.println("pre: isNFAStandaloneInstallation = " + pre.isNFAStandaloneInstallation());
        System.out.println("pre: isNFACentralServer = " + pre.isNFACentralServer());
        System.out.println("pre: isInternalCollecor = " + pre.isInternalCollecor());

        NFAPatchChangesForPostProcessor post = NFAPatchChangesForPostProcessor.getInstance();
        System.out.println("post: isNetFlow = " + post.isNetFlow());
        System.out.println("post: isNetFlowDE = " + post.isNetFlowDE());
        System.out.println("post: isNetFlowDECentral = " + post.isNetFlowDECentral());
        System.out.println("post: isNetFlowDECollector = " + post.isNetFlowDECollector());
        System.out.println("post: isInternalCollecor = " + post.isInternalCollecor());
        System.out.println("post: installTrayIcon");
        post.installTrayIcon();
        System.out.println("post: updateNBAWidgetinOPMDashboard");
        post.updateNBAWidgetinOPMDashboard();
        System.out.println("post: enableDPIForAllAdmins");
        post.enableDPIForAllAdmins();
        System.out.println("patch steps done");
    }
}
