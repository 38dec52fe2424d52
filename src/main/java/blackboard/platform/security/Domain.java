package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;

import java.util.ArrayList;
import java.util.List;

/**
 * A domain: a named set of collections of courses, organizations, users, modules and tabs that
 * the domain's administrators manage.
 */
public class Domain extends BbObject
{
  private static final long serialVersionUID = 1L;

  public static final DataType DATA_TYPE = new DataType(Domain.class);

  /**
   * Creates a new Domain, setting defaults for all its attributes
   */
  public Domain()
  {
    _bbAttributes.setString("name", null);
    _bbAttributes.setString("batchUid", null);
    _bbAttributes.setString("description", null);
    _bbAttributes.setBoolean("isDefault", false);
    _bbAttributes.setBoolean("isManual", false);
    _bbAttributes.setObject("courseCollection", new CourseCollection(DomainCollection.Type.Course));
    _bbAttributes.setObject("orgCollection", new CourseCollection(DomainCollection.Type.Organization));
    _bbAttributes.setObject("userCollection", new UserCollection());
    _bbAttributes.setObject("moduleCollection", new ModuleCollection());
    _bbAttributes.setObject("tabCollection", new TabCollection());
  }

  public String getName()
  {
    return _bbAttributes.getSafeString("name");
  }

  public void setName(String name)
  {
    _bbAttributes.setString("name", name);
  }

  public String getBatchUid()
  {
    return _bbAttributes.getSafeString("batchUid");
  }

  public void setBatchUid(String batchUid)
  {
    _bbAttributes.setString("batchUid", batchUid);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("description");
  }

  public void setDescription(String description)
  {
    _bbAttributes.setString("description", description);
  }

  /**
   * @return whether this is the default domain, which covers the whole system
   */
  public boolean getIsDefault()
  {
    return _bbAttributes.getSafeBoolean("isDefault");
  }

  /**
   * @return whether this domain's collections are kept by hand rather than calculated
   */
  public boolean getIsManual()
  {
    return _bbAttributes.getSafeBoolean("isManual");
  }

  /**
   * The collection of the given name, bound to this domain's id.
   */
  private <T extends DomainCollection> T getCollection(String name)
  {
    @SuppressWarnings("unchecked")
    T collection = (T) _bbAttributes.getObject(name);
    collection.setDomainId(getId());
    return collection;
  }

  public List<DomainCollection> getCollections()
  {
    List<DomainCollection> collections = new ArrayList<DomainCollection>();
    collections.add(getCourseCollection());
    collections.add(getOrgCollection());
    collections.add(getUserCollection());
    collections.add(getModuleCollection());
    collections.add(getTabCollection());
    return collections;
  }

  /**
   * @return this domain's collection of the given type, null for a type the domain holds no
   *         collection of
   */
  public DomainCollection getCollection(DomainCollection.Type type)
  {
    for (DomainCollection collection : getCollections())
    {
      if (collection.getType() == type)
      {
        return collection;
      }
    }
    return null;
  }

  public CourseCollection getCourseCollection()
  {
    return getCollection("courseCollection");
  }

  public CourseCollection getOrgCollection()
  {
    return getCollection("orgCollection");
  }

  public ModuleCollection getModuleCollection()
  {
    return getCollection("moduleCollection");
  }

  public UserCollection getUserCollection()
  {
    return getCollection("userCollection");
  }

  public TabCollection getTabCollection()
  {
    return getCollection("tabCollection");
  }

  /**
   * Works out the members of all of this domain's collections.
   */
  public void calculateCollections() throws PersistenceException
  {
    for (DomainCollection collection : getCollections())
    {
      collection.calculate();
    }
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
