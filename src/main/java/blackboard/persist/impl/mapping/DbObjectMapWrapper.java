/*
 * Wraps another DbObjectMap and forwards each method defined here to it unchanged. Subclasses such
 * as FilteredDbObjectMap override chosen methods and reach the wrapped map only through
 * getDelegate.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The class provides a wrapper around a <code>DbObjectMap</code>. It can be
 * used to attach a decorator pattern.
 *
 */
public class DbObjectMapWrapper extends AbstractDbObjectMap
{

  /**
   * Set once by the constructor and never null-checked, so a null delegate fails with
   * NullPointerException on the first forwarded call.
   */
  private DbObjectMap _delegate;

  /**
   * Wraps the DbObjectMap passed in
   *
   * @param delegate the DbObjectMap to wrap
   */
  public DbObjectMapWrapper(DbObjectMap delegate)
  {
    _delegate  = delegate;
  }

  /**
   * Accessor for the delegate
   *
   * @return the underlying delegate DbObjectMap
   */
  protected DbObjectMap getDelegate()
  {
    // Subclasses must use this accessor because the field is private.
    return _delegate;
  }

  public void addMapping(DbMapping am )
  {
    // Changes go to the wrapped map itself, so every other holder of that map sees the added
    // mapping too.
    getDelegate().addMapping(am);
  }

  public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp)
  {
    getDelegate().addUnmarshallingPostProcessing(upp);
  }

  @Override
  public Object clone()
  {
    // The result is the delegate's own clone, not a new wrapper. A copy taken from a subclass
    // therefore does not keep that subclass's overrides.
    return getDelegate().clone();
  }

  public String getAliasTableName()
  {
    return getDelegate().getAliasTableName();
  }

  public DbMapping getMapping(String strName)
  {
    return getDelegate().getMapping(strName);
  }

  public List<DbMapping> getMappingList()
  {
    // Returns the delegate's full list; FilteredDbObjectMap replaces this with a filtered copy.
    return getDelegate().getMappingList();
  }

  public DbMarshaller getMarshaller()
  {
    // Built by the delegate; subclasses that change getMappingList override this as well, so the
    // marshaller sees their list.
    return getDelegate().getMarshaller();
  }

  public DbUnmarshaller getUnmarshaller(String strTableAlias)
  {
    return getDelegate().getUnmarshaller(strTableAlias);
  }

  public DbMapping getPrimaryKeyMapping()
  {
    return getDelegate().getPrimaryKeyMapping();
  }

  public String getTableName()
  {
    return getDelegate().getTableName();
  }

  public Object getTargetValue(Object obj, String strmappingName) throws PersistenceException
  {
    return getDelegate().getTargetValue(obj, strmappingName);
  }

  public DbUnmarshaller getUnmarshaller()
  {
    return getDelegate().getUnmarshaller();
  }

  public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing()
  {
    return getDelegate().getUnmarshallingPostProcessing();
  }

  public Object newObjectInstance(ResultSet rs, String strTableAlias) throws SQLException, PersistenceException
  {
    return getDelegate().newObjectInstance(rs, strTableAlias);
  }

  public void removeMapping(String strName)
  {
    getDelegate().removeMapping(strName);
  }

  public void setTargetValue(Object obj, String strmappingName, Object value) throws PersistenceException
  {
    getDelegate().setTargetValue(obj, strmappingName, value);
  }

}
