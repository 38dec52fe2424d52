package blackboard.platform.gradebook2.impl;

import blackboard.data.gradebook.impl.AttemptReceiptUser;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.util.Collections;
import java.util.List;

/**
 * @see AttemptReceiptUser for more information 
 */
public class AttemptReceiptUserDAO extends SimpleDAO<AttemptReceiptUser>
{
  /**
   * Built eagerly and returned by get(); the public constructor still allows further instances.
   */
  private static final AttemptReceiptUserDAO INSTANCE = new AttemptReceiptUserDAO();

  /**
   * Constructs a new <code>AttemptReceiptUserDAO</code> object.
   */
  public AttemptReceiptUserDAO()
  {
    // Passes the same second name as AttemptReceiptDAO and AttemptReceiptFileDAO.
    super(AttemptReceiptUser.class, "AttemptReceipt");
  }

  /**
   * @return a <code>AttemptReceiptUserDAO</code> that can be used to access methods of <code>AttemptReceiptUserDAO</code>
   */
  public static AttemptReceiptUserDAO get()
  {
    return INSTANCE;
  }
  
  /**
   * @return db mapping for this class
   */
  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(AttemptReceiptUser.class);
  }

  /**
   * Fetches all AttemptReceiptUsers that are associated with an AttemptReceipt
   * @param attemptReceiptId id of the AttemptReceipt to fetch the AttemptReceiptUsers for
   * @return the users associated with an AttemptReceipt
   */
  public List<AttemptReceiptUser> loadByAttemptReceiptId(Id attemptReceiptId)
  {
    // An id that fails Id.isValid returns an immutable empty list without querying, so callers
    // must not add to it.
    if(Id.isValid(attemptReceiptId))
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getMap());
      query.addWhere("attemptReceiptId", attemptReceiptId);
      return getDAOSupport().loadList(query);
    }
    else
    {
      return Collections.emptyList();
    }
  }

  /**
   * Fetches all of the AttemptReceipts that the given user was on.
   * @param userId the user's ID to fetch receipts for
   * @return A listing of all AttemptReceiptUsers for the given user ID
   */

  public List<AttemptReceiptUser> loadByUserId(Id userId)
  {
    // Same guard as above: an invalid user id yields an immutable empty list and no query.
    if(Id.isValid(userId))
    {
      SimpleSelectQuery query = new SimpleSelectQuery(getMap());
      query.addWhere("userId", userId);
      return getDAOSupport().loadList(query);
    }
    else
    {
      return Collections.emptyList();
    }
  }

  /**
   * The receipts are not deleted, so this method is not implemented!
   */
  @Override
  public void deleteById(Id id)
  {
    // Receipt users are insert-only: this and update always throw UnsupportedOperationException;
    // rows are written only through persist, usually from AttemptReceiptDAO.persist.
    throw new UnsupportedOperationException();
  }

  /**
   * The receipt users are not ever updated so this method is not implemented!
   *
   * @param attemptUser - the attempt receipt user to update
   */
  @Override
  public void update(AttemptReceiptUser attemptUser) 
  {
    throw new UnsupportedOperationException();
  }

}
