/*
 * Holds the edition and working-mode checks used before a patch is applied. The edition comes from
 * the proType system property, and the working mode comes from WORKING_MODE in
 * conf/netflow/nfa.properties, cached after the first successful read. It can also check
 * Collector_Properties for an internal collector. getInstance hands out the single instance, and
 * the private constructor blocks any other way to create one.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

public class NFAPatchChangesForPreProcessor {

     private static volatile NFAPatchChangesForPreProcessor nfaPatchChangesForPreProcessor = null;
     private static final Logger LOGGER=Logger.getLogger(NFAPatchChangesForPreProcessor.class.getName());
     /**
      * Stays -1 until WORKING_MODE is parsed. A failed read leaves -1, so the file is read again
      * on the next call.
      */
     private int workingMode=-1;
    
     public static NFAPatchChangesForPreProcessor getInstance(){
         if(nfaPatchChangesForPreProcessor!=null){
             return nfaPatchChangesForPreProcessor;
         }else{
                synchronized (NFAPatchChangesForPreProcessor.class) {
                     if(nfaPatchChangesForPreProcessor==null){
                         nfaPatchChangesForPreProcessor= new NFAPatchChangesForPreProcessor();
                     }
                }
         }
         return nfaPatchChangesForPreProcessor;
     }
     private NFAPatchChangesForPreProcessor() {

     }

     /**
      * Returns the cached mode if set. Otherwise it loads the properties file, with any error
      * printed and -1 returned.
      */
     private int getWorkingMode() {
		if(workingMode != -1) {
			return workingMode;
		}

		LOGGER.info("Getting working mode from nfa.properties");

		String opmPath = PureUtils.rootDir + File.separator + "conf" + File.separator + "netflow" + File.separator + "nfa.properties";

		FileInputStream fis = null; 
		try {
			try {
				fis = new FileInputStream(opmPath);
				Properties p = new Properties();
				p.load(fis);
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

		LOGGER.info("NFA workingmode: "+workingMode); 

		return  workingMode;
	}
    /**
     * Unlike the post-processor checks, this does not also require a NetFlow edition.
     */
    public boolean isNFACentralServer() {
		return getWorkingMode() == 1;
	}
    
    /**
     * Written with the constant first. A -1 from a failed read gives false here, just as it does
     * for isNFACentralServer.
     */
    public boolean isNFAStandaloneInstallation()
    {
        return 0 == getWorkingMode();
    }
    
     public boolean isNetFlow() {
		String edition = System.getProperty("proType");
		if("NETFLOW".equals(edition)||"NFADE".equals(edition)) {
			return true;
		}
		return false;
	}

   /**
    * Returns true at the first row, in ascending COLLECTOR_ID order, with IS_INTERNAL_COLL true.
    * An empty table or a DataAccessException gives false.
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
                    // A null value throws NullPointerException on unboxing, and this catch does
                    // not handle it.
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
   
}
