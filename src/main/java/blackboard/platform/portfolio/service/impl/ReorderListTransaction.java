/*
 * Moves one row of a portfolio page or page template list to a new display_order within its
 * parent, as a single database transaction. A subclass supplies persist, which run calls first on
 * the same connection. run then shifts every sibling row between the old and new positions by one
 * and writes the new position onto the moved row. perform decides whether to open a transaction or
 * join the caller's.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.platform.log.LogServiceFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class ReorderListTransaction extends DatabaseTransaction
{
  private static final String TRANSACTION_NAME = ReorderListTransaction.class.getName();

  /**
   * Moving from a lower to a higher position: with oldPos 2 and newPos 5, siblings at 3, 4 and 5
   * become 2, 3 and 4, and the strict lower bound leaves the moved row at 2 untouched.
   */
  private static final String MOVE_LIST_UP_UPDATE_QUERY_PT =
      "UPDATE prtfl_page_tmplt SET display_order = display_order-1 WHERE display_order > ? AND display_order <= ? AND prtfl_tmplt_pk1= ?";
  /**
   * Moving from a higher to a lower position: with oldPos 5 and newPos 2, siblings at 2, 3 and 4
   * become 3, 4 and 5, again excluding the moved row at 5.
   */
  private static final String MOVE_LIST_DOWN_UPDATE_QUERY_PT =
      "UPDATE prtfl_page_tmplt SET display_order = display_order+1 WHERE display_order < ? AND display_order >= ? AND prtfl_tmplt_pk1= ?";
  private static final String REPOSITION_UPDATE_QUERY_PT =
      "UPDATE prtfl_page_tmplt SET display_order = ? WHERE pk1= ?";

  /**
   * These are the same three statements for prtfl_page rows, scoped by prtfl_pk1 instead of
   * prtfl_tmplt_pk1.
   */
  private static final String MOVE_LIST_UP_UPDATE_QUERY_PP =
      "UPDATE prtfl_page SET display_order = display_order-1 WHERE display_order > ? AND display_order <= ? AND prtfl_pk1= ?";
  private static final String MOVE_LIST_DOWN_UPDATE_QUERY_PP =
      "UPDATE prtfl_page SET display_order = display_order+1 WHERE display_order < ? AND display_order >= ? AND prtfl_pk1= ?";
  private static final String REPOSITION_UPDATE_QUERY_PP = "UPDATE prtfl_page SET display_order = ? WHERE pk1= ?";

  private final BbPersistenceManager _pm;
  private final int _oldPos;
  private final int _newPos;

  /**
   * Primary key of the moved row for either object type; the reposition statement matches it
   * against pk1.
   */
  private final Id _pageTempId;
  /**
   * Parent key that limits the shift to the siblings of one list.
   */
  private final Id _portfolioTempId;

  private final ReorderType _reorderStr;
  private final ObjectType _objStr;

  public static enum ReorderType
  {
    moveUp, moveDown;

    public static final ReorderType DEFAULT = moveUp;

    public String getName()
    {
      return name();
    }
  }

  public static enum ObjectType
  {
    portfolioPage, portfolioPageTemplate;

    public static final ObjectType DEFAULT = portfolioPageTemplate;

    public String getName()
    {
      return name();
    }
  }

  protected abstract void persist(Connection paramConnection) throws ValidationException, PersistenceException;

  /**
   * Rejects a null manager, null ids and a null reorder type; a null object type is accepted here
   * and only fails when run reaches its final else.
   */
  public ReorderListTransaction(BbPersistenceManager pm, int oldPos, int newPos, Id pageTemplateId,
      Id portfolioTemplateId, ReorderType reorderTypeStr, ObjectType objectType)
  {
    super(TRANSACTION_NAME);

    if (pm == null)
    {
      throw new IllegalArgumentException();
    }
    if (pageTemplateId == null)
    {
      throw new IllegalArgumentException();
    }
    if (portfolioTemplateId == null)
    {
      throw new IllegalArgumentException();
    }
    if (reorderTypeStr == null)
    {
      throw new IllegalArgumentException();
    }
    _pm = pm;
    _oldPos = oldPos;
    _newPos = newPos;
    _pageTempId = pageTemplateId;
    _portfolioTempId = portfolioTemplateId;
    _reorderStr = reorderTypeStr;
    _objStr = objectType;
  }

  @Override
  public void run(final Connection con) throws PersistenceException, ValidationException
  {
    final String sql1;
    final String sql2;
    if (_objStr == ObjectType.portfolioPageTemplate)
    {
      switch (_reorderStr)
      {
        case moveUp:
          sql1 = MOVE_LIST_UP_UPDATE_QUERY_PT;
          sql2 = REPOSITION_UPDATE_QUERY_PT;
          break;

        case moveDown:
          sql1 = MOVE_LIST_DOWN_UPDATE_QUERY_PT;
          sql2 = REPOSITION_UPDATE_QUERY_PT;
          break;

        default:
          throw new IllegalArgumentException();
      }
    }
    else if (_objStr == ObjectType.portfolioPage)
    {
      switch (_reorderStr)
      {
        case moveUp:
          sql1 = MOVE_LIST_UP_UPDATE_QUERY_PP;
          sql2 = REPOSITION_UPDATE_QUERY_PP;
          break;

        case moveDown:
          sql1 = MOVE_LIST_DOWN_UPDATE_QUERY_PP;
          sql2 = REPOSITION_UPDATE_QUERY_PP;
          break;

        default:
          throw new IllegalArgumentException();
      }
    }
    else
    {
      throw new IllegalArgumentException();
    }

    // Subclass work runs before the reordering, on the same connection as the two updates that
    // follow.
    persist(con);
    try
    {
      // Both updates run inside doPrivileged; any exception they throw arrives wrapped and is
      // rethrown below as a PersistenceException built from its cause.
      AccessController.doPrivileged(new PrivilegedExceptionAction<Object>()
      {
        public Object run() throws Exception
        {
          _pm.runDbQuery(new ModificationQuery()
          {
            @Override
            protected Statement prepareStatement(Connection con) throws SQLException
            {
              return con.prepareStatement(sql1);
            }

            @Override
            protected void doExecute(Connection con) throws KeyNotFoundException, SQLException, PersistenceException
            {
              PreparedStatement stmt = getStatement();
              // Parameters 1 and 2 are the old and new positions used as the range bounds, and
              // parameter 3 is the parent key.
              DbUtil.setInteger(stmt, 1, _oldPos);
              DbUtil.setInteger(stmt, 2, _newPos);
              Bb5Util.setId(stmt, 3, _portfolioTempId);
              super.doExecute(con);
            }
          }, con);

          // Runs after the shift: if it ran first, the moved row would sit at newPos, fall inside
          // the shift range and be moved one step as well.
          _pm.runDbQuery(new ModificationQuery()
          {
            @Override
            protected Statement prepareStatement(Connection con) throws SQLException
            {
              return con.prepareStatement(sql2);
            }

            @Override
            protected void doExecute(Connection con) throws KeyNotFoundException, SQLException, PersistenceException
            {
              PreparedStatement stmt = getStatement();
              DbUtil.setInteger(stmt, 1, _newPos);
              Bb5Util.setId(stmt, 2, _pageTempId);
              super.doExecute(con);
            }
          }, con);

          return null;
        }
      });
    }
    catch (final PrivilegedActionException e)
    {
      throw new PersistenceException(e.getCause());
    }
  }

  public final void perform(Connection pCon) throws PersistenceException, ValidationException
  {
    // With no connection, the default ConnectionManager runs the whole transaction on its own
    // connection.
    if (pCon == null)
    {
      ConnectionManager.getDefaultInstance().performTransaction(this);
    }
    else
    {
      boolean isAuto;
      try
      {
        isAuto = pCon.getAutoCommit();
      }
      catch (final SQLException e)
      {
        LogServiceFactory.getInstance().logError("", e);
        throw new PersistenceException(e);
      }
      // An auto-commit connection is wrapped in a transaction; a connection with auto-commit off
      // is taken as already inside the caller's transaction, so run joins it directly.
      if (isAuto)
      {
        ConnectionManager.getDefaultInstance().performTransaction(this, pCon);
      }
      else
      {
        run(pCon);
      }
    }
  }
}
