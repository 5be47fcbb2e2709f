/*
 * Tests the NFA pre- and post-patch processors against a fresh product home for each test.
 * @BeforeEach points PureUtils.rootDir at a JUnit temp directory, so each test writes its conf
 * files there and DataAccess opens a database under db/ in that directory. The proType system
 * property picks the edition and is cleared after each test. The helpers write nfa.properties,
 * insert rows through DataAccess and read back the first row that matches, so each test can seed
 * its tables, run one processor step and then check the rows and files it changed.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NFAPatchChangesTest {

    /**
     * JUnit creates a new directory for each test and deletes it afterwards.
     */
    @TempDir
    Path home;

    @BeforeEach
    void useTempHome() {
        // DataAccess builds its database path from rootDir on every call, so each test starts with
        // no conf files and an empty database, and rows inserted by one test cannot reach another.
        PureUtils.rootDir = home.toString();
    }

    @AfterEach
    void clearEdition() {
        // proType is a JVM-wide property, so without this one test's edition would still be set in
        // the next test.
        System.clearProperty("proType");
    }

    /**
     * Creates conf/netflow if it is absent and overwrites nfa.properties with a single line, so
     * mode 2 writes "WORKING_MODE=2" and replaces any earlier mode.
     */
    private void writeWorkingMode(int mode) throws Exception {
        Files.createDirectories(home.resolve("conf/netflow"));
        Files.writeString(home.resolve("conf/netflow/nfa.properties"), "WORKING_MODE=" + mode + "\n");
    }

    /**
     * Takes column names and values in alternating order. For example, ("Widget", "WIDGETID", 3L,
     * "WIDGETNAME", "widget.other") sets two columns on one row. An odd count fails on the missing
     * value at i + 1, and a non-String at an even position fails its cast.
     */
    private static void insert(String table, Object... columnsAndValues) throws Exception {
        Row row = new Row(table);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.set((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        DataObject dataObject = DataAccess.constructDataObject();
        dataObject.addRow(row);
        DataAccess.add(dataObject);
    }

    /**
     * Gives the first row where the column equals the value, or null when no row matches.
     */
    private static Row find(String table, String column, Object value) throws Exception {
        return DataAccess.get(table, new Criteria(new Column(table, column), value, QueryConstants.EQUAL)).getFirstRow(table);
    }

    @Test
    void editionAndWorkingMode() throws Exception {
        NFAPatchChangesForPreProcessor pre = NFAPatchChangesForPreProcessor.getInstance();
        // NETFLOW and NFADE are both expected to count as NetFlow editions and OPMANAGER is not,
        // for the pre-processor and the post-processor alike.
        for (String edition : new String[] {"NETFLOW", "NFADE", "OPMANAGER"}) {
            System.setProperty("proType", edition);
            assertEquals(!edition.equals("OPMANAGER"), pre.isNetFlow(), edition);
            assertEquals(!edition.equals("OPMANAGER"), new NFAPatchChangesForPostProcessor().isNetFlow(), edition);
        }

        // The pre-processor is a singleton that caches the mode once read: the missing file comes first.
        assertFalse(pre.isNFAStandaloneInstallation());
        assertFalse(pre.isNFACentralServer());
        // WORKING_MODE 0 is expected to mean a standalone install, not a central server.
        writeWorkingMode(0);
        assertTrue(pre.isNFAStandaloneInstallation());
        assertFalse(pre.isNFACentralServer());

        System.setProperty("proType", "NETFLOW");
        NFAPatchChangesForPostProcessor post = new NFAPatchChangesForPostProcessor();
        assertFalse(post.isNetFlowDE());
        // A new post-processor is built after each write. Mode 1 is expected to be a DE central
        // server and mode 2 a DE collector, and both count as DE.
        writeWorkingMode(1);
        post = new NFAPatchChangesForPostProcessor();
        assertTrue(post.isNetFlowDE());
        assertTrue(post.isNetFlowDECentral());
        assertFalse(post.isNetFlowDECollector());
        writeWorkingMode(2);
        post = new NFAPatchChangesForPostProcessor();
        assertTrue(post.isNetFlowDE());
        assertFalse(post.isNetFlowDECentral());
        assertTrue(post.isNetFlowDECollector());
        // The same instance answers false once the edition is switched, so the test expects
        // isNetFlowDE to check proType on each call and not only when the instance is built.
        System.setProperty("proType", "OPMANAGER");
        assertFalse(post.isNetFlowDE());
    }

    @Test
    void internalCollector() throws Exception {
        // Two collectors that are not internal give false. A third one with IS_INTERNAL_COLL true
        // makes both processors answer true, so one internal row among several is enough.
        insert("Collector_Properties", "COLLECTOR_ID", 1L, "IS_INTERNAL_COLL", false);
        insert("Collector_Properties", "COLLECTOR_ID", 2L, "IS_INTERNAL_COLL", false);
        assertFalse(NFAPatchChangesForPreProcessor.getInstance().isInternalCollecor());
        assertFalse(new NFAPatchChangesForPostProcessor().isInternalCollecor());
        insert("Collector_Properties", "COLLECTOR_ID", 3L, "IS_INTERNAL_COLL", true);
        // The pre-processor's answer is expected to change after the insert, so unlike the working
        // mode this value is not kept from the first call.
        assertTrue(NFAPatchChangesForPreProcessor.getInstance().isInternalCollecor());
        assertTrue(new NFAPatchChangesForPostProcessor().isInternalCollecor());
    }

    @Test
    void trayIconInstalledOnceOnWindows() throws Exception {
        Path brand = home.resolve("conf/OpManager/DefaultBrandProps.properties");
        Files.createDirectories(brand.getParent());
        Files.writeString(brand, "productName=NFA\n");
        Path bin = Files.createDirectories(home.resolve("bin"));
        Path script = bin.resolve("trayIcon.bat");
        // The file has a .bat name but holds a shell script that appends its arguments to ran.txt
        // by a relative path. The test reads bin/ran.txt, so it expects the script to be run with
        // bin as the working directory. This needs a host with sh.
        Files.writeString(script, "#!/bin/sh\necho \"$@\" >> ran.txt\n");
        assertTrue(script.toFile().setExecutable(true));
        Path oldExe = Files.createFile(bin.resolve("OpManagerTrayIcon.exe"));
        Path ran = bin.resolve("ran.txt");
        System.setProperty("proType", "NETFLOW");
        NFAPatchChangesForPostProcessor post = new NFAPatchChangesForPostProcessor();

        // On the real, non-Windows os.name the call is expected to do nothing: the script does not
        // run and the old exe stays.
        post.installTrayIcon();
        assertFalse(Files.exists(ran));
        assertTrue(Files.exists(oldExe));

        // The JDK reads os.name when it starts its first process.
        new ProcessBuilder("true").start().waitFor();
        String osName = System.getProperty("os.name");
        // Only the code under test sees the changed os.name. The finally block restores it so a
        // failed assertion cannot leave later tests on a fake Windows.
        System.setProperty("os.name", "Windows 10");
        try {
            post.installTrayIcon();
            post.installTrayIcon();
        } finally {
            System.setProperty("os.name", osName);
        }
        // Over both calls the script must run exactly twice, first with "-r 1" and then with
        // "-shortcut 6". Any further run would add a third line.
        assertEquals(List.of("-r 1", "-shortcut 6"), Files.readAllLines(ran));
        assertFalse(Files.exists(oldExe));
        // trayDisplayName is expected to be added to the brand file while productName is kept.
        assertTrue(Files.readString(brand).contains("trayDisplayName"));
        assertTrue(Files.readString(brand).contains("productName"));
        assertEquals("true", find("SYSTEM_PROPERTIES", "PARAMETER", "trayIconStatus").get("PARAMVALUE"));
    }

    @Test
    void nbaWidgetOnEnterpriseDashboard() throws Exception {
        // Widget 7 is the security-attacks widget. Association 10 is on an ordinary dashboard and
        // association 11 on the enterprise dashboard, and both point NBA.TopPrbm at widget 3.
        insert("Widget", "WIDGETID", 3L, "WIDGETNAME", "widget.other");
        insert("Widget", "WIDGETID", 7L, "WIDGETNAME", "widget.fwa.security.attacks");
        insert("Dashboard", "DASHBOARDID", 1L, "DASHBOARDNAME", "dashboard.name.other");
        insert("Dashboard", "DASHBOARDID", 2L, "DASHBOARDNAME", "dashboard.name.enterprisedashboard");
        insert("WidgetAssociation", "ASSOCIATIONID", 10L, "DASHBOARDID", 1L, "NAME", "NBA.TopPrbm", "WIDGETID", 3L);
        insert("WidgetAssociation", "ASSOCIATIONID", 11L, "DASHBOARDID", 2L, "NAME", "NBA.TopPrbm", "WIDGETID", 3L);

        new NFAPatchChangesForPostProcessor().updateNBAWidgetinOPMDashboard();

        // Only the association on the enterprise dashboard is expected to move to widget 7; the
        // one on dashboard 1 keeps widget 3.
        assertEquals(3L, find("WidgetAssociation", "ASSOCIATIONID", 10L).get("WIDGETID"));
        assertEquals(7L, find("WidgetAssociation", "ASSOCIATIONID", 11L).get("WIDGETID"));
    }

    @Test
    void dpiForAdmins() throws Exception {
        for (String edition : new String[] {"NETFLOW", "OPMANAGER"}) {
            // Each edition gets its own subdirectory and so its own empty database, which lets the
            // second pass insert the same ids again.
            PureUtils.rootDir = home.resolve(edition).toString();
            System.setProperty("proType", edition);
            // User 1 is the admin login, user 2 holds the Administrator role and user 3 the
            // Operator role. All three start with DPI disabled and hidden.
            insert("AaaLogin", "LOGIN_ID", 1L, "USER_ID", 1L, "NAME", "admin");
            insert("AaaRole", "ROLE_ID", 1L, "NAME", "Operator");
            insert("AaaRole", "ROLE_ID", 2L, "NAME", "Administrator");
            insert("AaaUserRole", "USER_ID", 2L, "ROLE_ID", 2L);
            insert("AaaUserRole", "USER_ID", 3L, "ROLE_ID", 1L);
            for (long user = 1; user <= 3; user++) {
                insert("ITOMUserModules", "USER_ID", user, "MODULE", "DPI", "IS_ENABLED", false, "IS_VISIBLE", false);
            }

            new NFAPatchChangesForPostProcessor().enableDPIForAllAdmins();

            // The admin login is enabled in both editions, the Administrator-role user only on
            // NETFLOW and the Operator never, so OPMANAGER expects {true, false, false}.
            boolean[] expected = {true, edition.equals("NETFLOW"), false};
            for (int user = 1; user <= 3; user++) {
                Row row = find("ITOMUserModules", "USER_ID", (long) user);
                assertEquals(expected[user - 1], row.get("IS_ENABLED"), edition + " user " + user);
                assertEquals(expected[user - 1], row.get("IS_VISIBLE"), edition + " user " + user);
            }
        }
    }
}
