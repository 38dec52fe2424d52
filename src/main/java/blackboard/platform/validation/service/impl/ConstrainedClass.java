/*
 * Reflects a bean class once and caches the result: for each readable property whose getter
 * carries an annotation that is itself marked with Constraint, it keeps a ConstrainedMethod keyed
 * by property name. ValidatorImpl walks these elements to validate instances.
 */
package blackboard.platform.validation.service.impl;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConstrainedClass
{
  private static final HashMap<Class<?>, ConstrainedClass> _cache = new HashMap<Class<?>, ConstrainedClass>();
  private Class<?> _class;
  private LinkedHashMap<String, ConstrainedElement<?>> _elements = new LinkedHashMap<String, ConstrainedElement<?>>();

  public static final ConstrainedClass getInstance(Class<?> clazz)
  {
    ConstrainedClass ret = _cache.get(clazz);
    if(ret == null)
    {
      try
      {
        ret = new ConstrainedClass(clazz);
      }
      catch(IntrospectionException err)
      {
        // The IntrospectionException is rethrown unchecked and nothing is cached, so a later call
        // for the same class tries introspection again.
        throw new RuntimeException("Unable to introspect " + clazz, err);
      }
      _cache.put(clazz, ret);
    }
    return ret;
  }

  private ConstrainedClass(Class<?> clazz) throws IntrospectionException
  {
    _class = clazz;
    buildElements();
  }

  private void buildElements() throws IntrospectionException
  {
    for(PropertyDescriptor desc : Introspector.getBeanInfo(_class).getPropertyDescriptors())
    {
      if(desc.getReadMethod() != null)
      {
        ConstrainedElement<?> element = new ConstrainedMethod(desc.getName(),desc.getReadMethod());
        // Properties with no constraint annotations are dropped, so getElements holds only what
        // must be checked; LinkedHashMap keeps the property order Introspector returned.
        if(!element.getConstraints().isEmpty())
          _elements.put(element.getName(),element);
      }
    }
  }

  public Class<?> getType()
  {
    return _class;
  }

  public Map<String,ConstrainedElement<?>> getElements()
  {
    return _elements;
  }
}
