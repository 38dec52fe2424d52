/*
 * Resolves "entityRecord" tokens for one entity type record. "key" gives the record's key as is,
 * and "name" uses that key to look up a localized string.
 */
package blackboard.util.resolver;

import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

public class EntityRecordResolver implements ResolverComponent
{
    private EntityTypeRegistry.EntityRecord _entityRecord = null;

    public EntityRecordResolver(EntityTypeRegistry.EntityRecord entityRecord)
    {
        _entityRecord = entityRecord;
    }
    
    public String[] getKeys()
    {
        return new String[] { "entityRecord" };
    }

    public String resolve(String key, String[] hints)
    {
      
        if(key.equalsIgnoreCase("name"))
        {
          // The record key doubles as the message key in the "clp_forms" bundle, so each record's
          // key must have an entry there.
          BbResourceBundle bndl = BundleManagerFactory.getInstance().getBundle("clp_forms");
          String key_internal = _entityRecord.getKey();          
          return bndl.getString(key_internal); 
        } else if(key.equalsIgnoreCase("key"))
        {
          return _entityRecord.getKey();
        } 

        return null;
    }

}
