/*
 * Finds, creates and deletes the CourseMembershipUID record linked to a course membership, through
 * one lazily built DAO instance. Lookups go by membership id. When no record exists and creation
 * is allowed, the code checks that the membership exists, saves a new record whose batch UID is a
 * fresh UUID, and then loads it back from the database. The one-argument lookup always creates on
 * a miss, so callers get a stored record or an exception.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseMembershipUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.util.UuidFactory;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * Provide APIs to {@link CourseMembershipUID} use cases.
 */
public class CourseMembershipUIDDAO extends SimpleDAO<CourseMembershipUID>
{
  public CourseMembershipUIDDAO()
  {
    super(CourseMembershipUID.class);
  }

  public DbObjectMap getMap()
  {
    return getDAOSupport().getMap();
  }

  /**
   * Suppliers.memoize builds the DAO on the first get() and returns that same instance on every
   * later call, across threads.
   */
  private final static Supplier<CourseMembershipUIDDAO> DAO_SUPPLIER =
      Suppliers.memoize(new Supplier<CourseMembershipUIDDAO>(){
        @Override
        public CourseMembershipUIDDAO get()
        {
          return new CourseMembershipUIDDAO();
        }}
      );
  
  public static CourseMembershipUIDDAO get()
  {
    return DAO_SUPPLIER.get();
  }
  
  /**
   * Delete CourseMembershipUID by Membership Id.
   */
  public void deleteByMembershipId(Id membershipId)
  {
    // Every row whose courseMembershipId equals the given id matches this delete.
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    query.getCriteria().add(
        query.getCriteria().equal("courseMembershipId", membershipId));
    getDAOSupport().delete(query);
  }

  public CourseMembershipUID loadByMembershipId(Id membershipId) throws PersistenceException
  {
    // The default lookup creates the record when it is missing.
    final boolean createIfNotExist = true;
    return loadByMembershipId(membershipId, createIfNotExist);
  }

  public CourseMembershipUID loadByMembershipId(Id membershipId, final boolean createIfNotExist)
      throws PersistenceException
  {
    try
    {
      // A miss shows up as KeyNotFoundException, which is what sends control to the create branch.
      return this.loadCourseMembershipUID(membershipId);
    }
    catch (KeyNotFoundException e)
    {
      if (createIfNotExist)
      {
        return this.createCourseMembershipUID(membershipId);
      }
      // With creation turned off, the original KeyNotFoundException reaches the caller.
      throw e;
    }
  }

  /**
   * Load a {@link CourseMembershipUID} for a CourseMembership by its id.
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  private CourseMembershipUID loadCourseMembershipUID(Id membershipId) throws KeyNotFoundException,
      PersistenceRuntimeException
  {
    // "cmuid" is the table alias used by the select.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "cmuid");
    query.addWhere("courseMembershipId", membershipId);
    return getDAOSupport().load(query);
  }

  /**
   * @return A new object persisted in database.
   * @throws KeyNotFoundException If the CourseMembership doesn't exist
   * @throws PersistenceException Other exception when create {@link CourseMembershipUID}.
   */
  private CourseMembershipUID createCourseMembershipUID(Id membershipId) throws KeyNotFoundException, PersistenceException
  {
    // If the membership is missing, the loader's exception leaves this method before anything is
    // saved, so no UID row is written for a membership that is not there.
    CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();
    // Verify if the membership ID is valid. If not, an exception will be toss out.
    loader.loadById(membershipId);

    CourseMembershipUID membershipUID = new CourseMembershipUID();
    membershipUID.setBatchUID(UuidFactory.createUuid());
    membershipUID.setCourseMembershipId(membershipId);
    persist(membershipUID);
    // The saved row is loaded back through the creating overload, so the caller gets the row as
    // stored, not the object built above.
    return loadByMembershipId(membershipId);
  }
}
