package blackboard.platform.gradebook2.impl;

import blackboard.data.gradebook.impl.AttemptReceiptFile;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

import java.util.Collections;
import java.util.List;

/**
 * @see AttemptReceiptFile for more information
 */
public class AttemptReceiptFileDAO extends SimpleDAO<AttemptReceiptFile>
{
  /**
   * Built eagerly and returned by get(); the public constructor still allows further instances.
   */
  private static final AttemptReceiptFileDAO INSTANCE = new AttemptReceiptFileDAO();

  /**
   * Constructs a new <code>AttemptReceiptFileDAO</code> object.
   */
  public AttemptReceiptFileDAO()
  {
    // Passes the same second name as AttemptReceiptDAO and AttemptReceiptUserDAO.
    super(AttemptReceiptFile.class, "AttemptReceipt");
  }

  /**
   * @return a <code>AttemptReceiptFileDAO</code> that can be used to access methods of <code>AttemptReceiptFileDAO</code>
   */
  public static AttemptReceiptFileDAO get()
  {
    return INSTANCE;
  }
  
  /**
   * @return db mapping for this class
   */
  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(AttemptReceiptFile.class);
  }

  /**
   * Fetches a set of AttemptReceiptFiles that are associated with the passed in AttemptReceipt id
   * @param attemptReceiptId id of the receipt to fetch files for
   * @return  the list of files associated with the passed in AttemptReceipt id
   */
  public List<AttemptReceiptFile> loadByAttemptReceiptId(Id attemptReceiptId)
  {
    // An id that fails Id.isValid returns an immutable empty list without querying.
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
   * The receipts are not deleted, so this method is not implemented! 
   */
  @Override
  public void deleteById(Id id)
  {
    // Receipt files are insert-only: this and update always throw UnsupportedOperationException;
    // files are written only through persist.
    throw new UnsupportedOperationException();
  }

  /**
   * The receipt files are not ever updated so this method is not implemented!
   * 
   * @param  attemptFile - the receipt file to be updated
   */
  @Override
  public void update(AttemptReceiptFile attemptFile) 
  {
    throw new UnsupportedOperationException();
  }

}
