/*
 * Runs follow-up steps after a patch is applied. The edition comes from the proType system
 * property, and the working mode is read from conf/netflow/nfa.properties under PureUtils.rootDir
 * and cached in workingMode. Together these decide which steps apply. Database work goes through
 * DataAccess: it looks for internal collectors, repoints one dashboard widget association, enables
 * the DPI module for the super admin and for administrators, and on Windows records a one-time
 * tray icon install in SYSTEM_PROPERTIES. The class keeps one shared instance from getInstance, so
 * the cached workingMode is read at most once per successful load.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class NFAPatchChangesForPostProcessor {
    
     private static volatile NFAPatchChangesForPostProcessor nfaPatchChangesForPostProcessor = null;
     private static final Logger LOGGER=Logger.getLogger(NFAPatchChangesForPostProcessor.class.getName());
     /**
      * -1 means the mode has not been loaded yet. While it stays -1, for example because the file
      * is missing or WORKING_MODE is not an integer, each call to getWorkingMode reads the file
      * again.
      */
     private int workingMode=-1;
    
     /**
      * Lazy singleton with a double check under the class lock. The field is volatile, so
      * another thread sees the instance only after its construction is published.
      */
     public static NFAPatchChangesForPostProcessor getInstance(){
         if(nfaPatchChangesForPostProcessor!=null){
             return nfaPatchChangesForPostProcessor;
         }else{
                synchronized (NFAPatchChangesForPostProcessor.class) {
                     if(nfaPatchChangesForPostProcessor==null){
                         nfaPatchChangesForPostProcessor= new NFAPatchChangesForPostProcessor();
                     }
                }
         }
         return nfaPatchChangesForPostProcessor;
     }
   
          
   /**
    * Reads every Collector_Properties row in ascending COLLECTOR_ID order and returns true at the
    * first row whose IS_INTERNAL_COLL is true. An empty table, or a DataAccessException, gives
    * false.
    */
   public boolean isInternalCollecor()
   {
   try{
        String collProp="Collector_Properties";
        String collID="COLLECTOR_ID";
       
        SelectQuery confSel = new SelectQueryImpl(new Table(collProp));
        confSel.addSelectColumn(new Column(collProp,"*"));
        confSel.addSortColumn(new SortColumn(new Column(collProp,collID),true)); 
          
        DataObject confDataObj= DataAccess.get(confSel);
              
        Iterator confIter=confDataObj.getRows(collProp);
       

           while(confIter.hasNext()){
          
                    Row colPropRow=(Row) confIter.next();
                    // A null IS_INTERNAL_COLL throws NullPointerException on unboxing. The catch
                    // below handles only DataAccessException, so that exception reaches the
                    // caller.
                    boolean isInternalColl=(Boolean)colPropRow.get("IS_INTERNAL_COLL");
                    LOGGER.info("isInternal collector=="+isInternalColl);
                    if(isInternalColl)
                    {
                        return true;
                    }
          }
     
      }catch (DataAccessException e) {
            e.printStackTrace();
      }return false;   
     }
      /**
       * The match is exact and case-sensitive, so "netflow" or an unset property gives false.
       */
      public boolean isNetFlow() {
		String edition = System.getProperty("proType");
		if("NETFLOW".equals(edition)||"NFADE".equals(edition)) {
			return true;
		}
		return false;
	}

     /**
      * Returns the cached value once it is set. Otherwise it loads the properties file and parses
      * WORKING_MODE. Any error is printed and leaves -1, which is then returned.
      */
     private int getWorkingMode() {
		if(workingMode != -1) {
			return workingMode;
		}

		LOGGER.info("Getting working mode..!!");

		String opmPath = PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";

		FileInputStream fis = null; 
		try {
			try {
				fis = new FileInputStream(opmPath);
				Properties p = new Properties();
				p.load(fis);
				// A missing key passes null to parseInt, which throws NumberFormatException. That
				// is caught just below, so workingMode stays -1.
				workingMode = Integer.parseInt(p.getProperty("WORKING_MODE"));
			}
			catch(Exception ex) {
				ex.printStackTrace(); 
			}
			finally {
				try {
					if(fis != null) {
						fis.close();	
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		LOGGER.info("NFA workingMode = "+workingMode); 
		return  workingMode;
	}
	

	public boolean isNetFlowDE() {
		// Because && short-circuits, the properties file is only read when the edition check
		// passes. Modes 1 and 2 are the same values that isNetFlowDECentral and
		// isNetFlowDECollector test.
		return isNetFlow() && (getWorkingMode() == 1 || getWorkingMode() == 2);
	}

	public boolean isNetFlowDECollector() {
		return isNetFlow() && getWorkingMode() == 2;
	}

	public boolean isNetFlowDECentral() {
		return isNetFlow() && getWorkingMode() == 1;
	}

     /**
      * Acts only on Windows, when no trayIconStatus row exists, and only for the NetFlow editions.
      * It rewrites trayDisplayName in DefaultBrandProps.properties, runs trayIcon.bat with -r 1,
      * and deletes the old tray executable. It then runs the batch file again with -shortcut and
      * records success in SYSTEM_PROPERTIES. All exceptions are printed, not thrown.
      */
     public void installTrayIcon() {
        
        FileOutputStream defaultRebrandOutput = null;
        try {
                String osName = System.getProperty("os.name");

                DataObject obj = DataAccess.get("SYSTEM_PROPERTIES", new Criteria(new Column("SYSTEM_PROPERTIES","PARAMETER"),"trayIconStatus",QueryConstants.EQUAL));
                // The trayIconStatus row acts as a marker. Once it is present, later calls skip
                // the whole install.
                if(osName.startsWith("Win") && obj.isEmpty()) {
                    LOGGER.info("NetFlowTrayIcon.exe is not present in system_properties");
                    String productHome = PureUtils.rootDir + File.separator;
                    if( isNetFlow() ) {
                    File defaultRebrandFile = new File(productHome+"conf"+File.separator+"OpManager"+File.separator+"DefaultBrandProps.properties");
                    Properties defaultBrandProps = new Properties();
                    try (FileInputStream defaultRebrandInput = new FileInputStream(defaultRebrandFile)) {
                        defaultBrandProps.load(defaultRebrandInput);
                    }
                    int trayIconType = 6;
                    defaultBrandProps.setProperty("trayDisplayName", "ManageEngine NetFlow Analyzer");
                    defaultRebrandOutput = new FileOutputStream(defaultRebrandFile);
                    // store writes back every loaded property plus the new display name. Comments
                    // and key order from the original file are not kept.
                    defaultBrandProps.store(defaultRebrandOutput, null);
                    ArrayList<String> commands = new ArrayList<>();
                    commands.add( productHome + "bin" + File.separator + "trayIcon.bat" );
                    commands.add("-r");
                    commands.add("1");
                    // The result of this first command is not checked, so deletion and the
                    // shortcut step run even if it failed.
                    runCommand(commands, productHome+"bin");
                                deleteFile(productHome + "bin" + File.separator + "OpManagerTrayIcon.exe");
                    commands = new ArrayList<>();
                    commands.add( productHome + "bin" + File.separator + "trayIcon.bat" );
                    commands.add("-shortcut");
                    commands.add(""+trayIconType);
                    // result is false when the command could not be started or waited on, was killed
                    // after the timeout, or exited with a non-zero code.
                    boolean result =  runCommand(commands, productHome+"bin");
                    if(result) {
                        // Inserted only after the shortcut command succeeds, so a failed install
                        // is attempted again on the next call.
                        Row row = new Row("SYSTEM_PROPERTIES");
                        row.set("CATEGORY","Application");
                        row.set("PARAMETER","trayIconStatus");
                        row.set("PARAMVALUE","true");
                        DataObject dobj = DataAccess.constructDataObject();
                        dobj.addRow(row);
                        DataAccess.add(dobj);
                    }else{
                        LOGGER.info("Error installing tray icon");
                        System.err.println("Error installing tray icon");
                    }
                    }
                }
        }
        catch( Exception e )
        {

            e.printStackTrace();
        }
        finally {
            // Closed here because the output stream is opened outside a try-with-resources, unlike
            // the input stream above.
            try {
                if(defaultRebrandOutput != null) {
                    defaultRebrandOutput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
     // Waits for the process to end, killing it once the timeout has passed; true only on exit code 0
     private boolean runCommand( ArrayList<String> command, String workingDir ) {
        Process p;
        final long timeoutInMillis = 90000;
        try
        {
            System.out.println("Running command "+command);
            LOGGER.info("command :" + command);
            ProcessBuilder pb = new ProcessBuilder(command);
            pb.directory(new File(workingDir));
            p = pb.start();
            p.getErrorStream().close();
            long now = System.currentTimeMillis();
            // The deadline is the start time plus 90000 ms. A process still running after 90
            // seconds is destroyed at the next 10 ms poll.
            long finish = now + timeoutInMillis;
            while( isAlive( p ) ) {
                Thread.sleep( 10 );
                if( System.currentTimeMillis() > finish ) {
                    // destroy runs again on every poll after the deadline until the process has
                    // exited.
                    p.destroy();
                }
            }
            // The loop only ends once exitValue no longer throws, so this call returns the real
            // code. An InterruptedException from sleep is caught below and gives false.
            return p.exitValue() == 0;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Process.exitValue throws IllegalThreadStateException while the process is still running.
     * That exception is treated here as alive.
     */
    private boolean isAlive(Process p) {
        try
        {
            p.exitValue();
            return false;
        }catch(IllegalThreadStateException e) {
            return true;
        }
    }
    
    private void deleteFile(String file){
        try{
            // File.delete returns false on failure instead of throwing, and that value is not
            // checked. The catch only sees exceptions such as SecurityException.
            new File(file).delete();
                LOGGER.info("Deleted OpManagerTrayIcon.exe");
            }catch(Exception e){
                System.err.println( "Unable to delete file : "+ file);
            }
        }
    public void handleFileChanges(int buildNumber,boolean isWindows) throws Exception {
 
    }
    /**
     * Looks up the id of the widget named widget.fwa.security.attacks. It then finds the
     * NBA.TopPrbm association on the enterprise dashboard and sets that association's WIDGETID to
     * the widget id. Any exception is printed, not rethrown.
     */
    public void updateNBAWidgetinOPMDashboard()throws Exception{
     
        try{
        SelectQuery sq = new SelectQueryImpl(new Table("Widget"));
        sq.addSelectColumn(new Column("Widget", "*"));
        Criteria nbacrit = new Criteria(new Column("Widget", "WIDGETNAME"), "widget.fwa.security.attacks", QueryConstants.EQUAL);
        sq.setCriteria(nbacrit);
        DataObject dObj = DataAccess.get(sq);
        Iterator iter = dObj.getRows("Widget");
        // With no matching widget row, widgetID falls back to 0, and the update below still runs
        // with that value.
        long widgetID = iter.hasNext() ? (long)((Row)iter.next()).get("WIDGETID") : 0;
      
            
        SelectQuery sq1 = new SelectQueryImpl(new Table("Dashboard"));
        sq1.addSelectColumn(new Column("Dashboard", "*"));
        sq1.addSelectColumn(new Column("WidgetAssociation", "*"));
        sq1.addJoin(new Join("Dashboard", "WidgetAssociation",
        new Criteria(new Column("Dashboard", "DASHBOARDID"), new Column("WidgetAssociation", "DASHBOARDID"), QueryConstants.EQUAL), 2));
        Criteria crit= new Criteria(new Column("WidgetAssociation","NAME"),"NBA.TopPrbm",QueryConstants.EQUAL).and(new Criteria(new Column("Dashboard", "DASHBOARDNAME"), "dashboard.name.enterprisedashboard", QueryConstants.EQUAL));
        sq1.setCriteria(crit);
        DataObject dbj= DataAccess.get(sq1);
        iter = dbj.getRows("WidgetAssociation");
        // With no matching association, assoID is 0, and the update targets ASSOCIATIONID 0.
        long assoID = iter.hasNext() ? (long)((Row)iter.next()).get("ASSOCIATIONID") : 0;
            
        UpdateQueryImpl upQry = new UpdateQueryImpl("WidgetAssociation");
        upQry.setUpdateColumn("WIDGETID", widgetID);
        Criteria criteriaasso=new Criteria(new Column("WidgetAssociation","ASSOCIATIONID"),assoID,QueryConstants.EQUAL);
        upQry.setCriteria(criteriaasso);
        DataAccess.update(upQry); 
 }catch(Exception e){
     e.printStackTrace();
 }      
}
    
    /**
     * The super admin is always handled. Users holding the Administrator role are handled only for
     * the NetFlow editions.
     */
    public void enableDPIForAllAdmins() throws Exception {
        enableDPIForSuperAdmin(ITOMAAAUtil.getSuperAdminUserId());
        if (isNetFlow()) {
            Long roleID = getAdminRoleID();
            List<Long> userIDs = ITOMAAAUtil.getUserIdsForRole(roleID);
            enableAdmins(userIDs);
        }
    }
    /**
     * Only the first matching USER_ID and DPI row gets IS_ENABLED and IS_VISIBLE set to true.
     * DataAccess.update is called even when no row matched.
     */
    private void enableDPIForSuperAdmin(long userID) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("ITOMUserModules"));
        sq.addSelectColumn(new Column("ITOMUserModules", "*"));
        Criteria userModcrit = new Criteria(new Column("ITOMUserModules", "USER_ID"), userID,
                QueryConstants.EQUAL);
        Criteria module = new Criteria(new Column("ITOMUserModules", "MODULE"), "DPI",
            QueryConstants.EQUAL);
        userModcrit = userModcrit.and(module);
        sq.setCriteria(userModcrit);
        DataObject dObj = DataAccess.get(sq);
    
                
        Iterator iter = dObj.getRows("ITOMUserModules");
        Row row = null;
        if (iter.hasNext()) {
            row=(Row)iter.next();
            row.set("IS_ENABLED",Boolean.TRUE);
            row.set("IS_VISIBLE", Boolean.TRUE);
            dObj.updateRow(row);
        }
        DataAccess.update(dObj);
        return;
    }
    /**
     * Returns the ROLE_ID of the role named Administrator. It returns -1 when the lookup yields no
     * DataObject or no row, or throws.
     */
    private long getAdminRoleID() throws Exception
	{
		Criteria rolecrit = new Criteria(new Column("AaaRole", "NAME"), "Administrator", QueryConstants.EQUAL);
			try {
				DataObject dObj = DataAccess.get("AaaRole", rolecrit);
				if(dObj == null){
					return -1;
				}
				Row r = dObj.getFirstRow("AaaRole");
				if(r == null)
				{
					return -1;
				}
				return (long) r.get("ROLE_ID");
			}
			catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
	}
	/**
	 * Unlike the super admin path, every DPI row for any user in userIDs is enabled and made
	 * visible. All changes are then written in one update.
	 */
	private void enableAdmins(List<Long> userIDs) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("ITOMUserModules"));
        sq.addSelectColumn(new Column("ITOMUserModules", "*"));
        Criteria userModcrit = new Criteria(new Column("ITOMUserModules", "USER_ID"), userIDs.toArray(), QueryConstants.IN);
        Criteria module =  new Criteria(new Column("ITOMUserModules", "MODULE"), "DPI", QueryConstants.EQUAL);
        userModcrit = userModcrit.and(module);
        sq.setCriteria(userModcrit);
        DataObject dObj = DataAccess.get(sq);
       Iterator iter = dObj.getRows("ITOMUserModules");
        Row row = null;
        while (iter.hasNext()) {
               row=(Row)iter.next();
               row.set("IS_ENABLED",Boolean.TRUE);
               row.set("IS_VISIBLE", Boolean.TRUE);
               dObj.updateRow(row);
        }
        DataAccess.update(dObj);
        return;
       }
}
