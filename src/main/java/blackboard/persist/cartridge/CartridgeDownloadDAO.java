/*
 * Reads the cartridge download rows of one course. All other loads and saves come from SimpleDAO,
 * and getInstance returns a new DAO each time.
 */
package blackboard.persist.cartridge;

import blackboard.data.cartridge.CartridgeDownload;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * Loads and stores the cartridge downloads queued for courses.
 */
public class CartridgeDownloadDAO extends SimpleDAO<CartridgeDownload>
{
  public static CartridgeDownloadDAO getInstance()
  {
    return new CartridgeDownloadDAO();
  }

  public CartridgeDownloadDAO()
  {
    super(CartridgeDownload.class);
  }

  public List<CartridgeDownload> loadByCourseId(Id courseId)
  {
    // The query is built without an alias and filtered through a Criteria builder rather than
    // addWhere.
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    Criteria crit = q.getCriteria();
    CriterionBuilder builder = crit.createBuilder();
    // Equality on courseId is the only condition.
    crit.add(builder.equal("courseId", courseId));
    return getDAOSupport().loadList(q);
  }
}
