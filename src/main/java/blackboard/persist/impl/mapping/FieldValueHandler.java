/*
 * Reads and writes an object's field directly by reflection, using the field named by the
 * mapping's physical name. Any exception, whether from the mapping lookup or the reflective
 * access, is rethrown wrapped in PersistenceException.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.util.ReflectionUtil;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

public class FieldValueHandler implements ValueHandler
{


  /**
   * @see ValueHandler#setTargetValue(Object, DbObjectMap, String, Object)
   */
  public void setTargetValue(Object target, DbObjectMap map, String mappingName, Object value) throws PersistenceException
  {
    try
    {
      DbMapping mapping = map.getMapping(mappingName);
      // The physical name, not the mapping name, is used as the field name, so the two may differ.
      ReflectionUtil.setFieldValue(mapping.getPhysicalName(), target, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }
  
  

  /**
   * @see ValueHandler#getTargetValue(Object, DbObjectMap, String)
   */
  @Override
  public Object getTargetValue(final Object target, DbObjectMap map, String mappingName) throws PersistenceException
  {
    try
    {
      
      final DbMapping mapping = map.getMapping(mappingName);

      // A checked exception thrown inside run reaches the catch below as a
      // PrivilegedActionException, which is then wrapped in turn.
      return AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
        
        @Override
        public Object run() throws Exception
        {
          return ReflectionUtil.getFieldValue(mapping.getPhysicalName(), target);
        }
      });
    }
    catch (Exception e)
    {
      throw new PersistenceException(e);
    }
  }
}
