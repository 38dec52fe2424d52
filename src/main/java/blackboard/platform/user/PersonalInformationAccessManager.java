/*
 * Loads every personal-information-access record through the default database loader and indexes
 * them by column name in a new HashMap built on each call, with no caching between calls.
 */
package blackboard.platform.user;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.system.PersonalInformationAccessDbLoader;
import blackboard.platform.log.LogServiceFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersonalInformationAccessManager
{
  public Map<String, PersonalInformationAccess> getColumnNameMappings()
  {
    List<PersonalInformationAccess> _list = null;
    Map<String, PersonalInformationAccess> _map = new HashMap<String, PersonalInformationAccess>();
    
    try 
    {
      _list = PersonalInformationAccessDbLoader.Default.getInstance().loadAll();
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception", e);
      // The load error is logged and then rethrown unchecked, so callers get either a full map or
      // an exception, never a partial one.
      throw new RuntimeException(e);
    }
    
    Iterator<PersonalInformationAccess> itr = _list.iterator();
    while (itr.hasNext())
    {
      PersonalInformationAccess pia = itr.next();
      // If two records share a column name, the later one in list order replaces the earlier one.
      _map.put(pia.getColumnName(), pia);
    }
    
    return _map;
  }
}
