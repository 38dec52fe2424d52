/*
 * Resolves "mList" tokens from a materialized list. Keys are matched with the literal first, so a
 * null key returns null. Exceptions from the list are rethrown wrapped in NestedRuntimeException.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.listmanager.MaterializedList;

/**
 * Resolves the name and id keys of a MaterializedList.
 *
 * @see blackboard.platform.listmanager.MaterializedList
 */
public class MaterializedListResolver implements ResolverComponent
{
   private MaterializedList _mList;

   /**
    * Constructor.
    *
    * @param mList -- Standard MaterializedList Object
    */
   public MaterializedListResolver(MaterializedList mList)
   {
      _mList = mList;
   }

   @Override
   public String[] getKeys()
   {
      return new String[]{"mList"};
   }

   @Override
   public String resolve(String key, String[] hints)
   {
     try
     {
        if("name".equalsIgnoreCase(key))
        {
           return _mList.getName();
        }
        else if("id".equalsIgnoreCase(key))
        {
           // The id is rendered with toExternalString, the same form other resolvers use for
           // pk_string.
           return _mList.getId().toExternalString();
        }
        return null;
      }
      catch(Exception e)
      {
         throw new NestedRuntimeException(e);
      }
   }
}
