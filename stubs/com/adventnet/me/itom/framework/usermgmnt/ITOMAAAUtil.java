// Stand-in for the user-management util: reads logins and roles through DataAccess.
package com.adventnet.me.itom.framework.usermgmnt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ITOMAAAUtil {

    /** The USER_ID of the admin login, or -1 when there is none. */
    public static long getSuperAdminUserId() throws DataAccessException {
        Row row = DataAccess.get("AaaLogin", new Criteria(new Column("AaaLogin", "NAME"), "admin", QueryConstants.EQUAL)).getFirstRow("AaaLogin");
        return row == null ? -1 : (Long) row.get("USER_ID");
    }

    public static List<Long> getUserIdsForRole(Long roleID) throws DataAccessException {
        Iterator iter = DataAccess.get("AaaUserRole", new Criteria(new Column("AaaUserRole", "ROLE_ID"), roleID, QueryConstants.EQUAL)).getRows("AaaUserRole");
        List<Long> userIds = new ArrayList<>();
        while (iter.hasNext()) {
            userIds.add((Long) ((Row) iter.next()).get("USER_ID"));
        }
        return userIds;
    }
}
