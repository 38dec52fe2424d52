/*
 * Lists what one user has received and can open: portfolios shared with them from two table
 * families (prtfl and pflio), plus the user's own folders, either at the top level or inside one
 * parent folder. The public class checks the user id and wraps a private SelectQuery subclass.
 * Callers can add title or description filters through addCriteria; these are applied to both
 * portfolio branches of a UNION and bound once per branch. prepareStatement builds the SQL and
 * binds parameters in the order their placeholders appear, and processRow turns each row into a
 * ReceivedPortfolioView.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioFolderDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ReceivedPortfolioSearch
{
  /**
   * Holds both the SQL builder and any criteria added through addCriteria; callers run it through
   * getQuery.
   */
  private final SearchQuery _query;
  
  public SelectQuery getQuery()
  {
    return _query;
  }
  

  /**
   * userId must be non-null and set, or IllegalArgumentException is thrown; a null parentId
   * selects the top-level listing instead of one folder's contents.
   */
  public ReceivedPortfolioSearch(Id userId, Id parentId)
  {
    if ((userId == null) || (!userId.isSet()))
    {
      throw new IllegalArgumentException();
    }
    _query = new SearchQuery(userId, parentId);
  }
  

  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    // Criteria are built against alias "p", which both portfolio branches use for their table. The
    // generated SQL therefore fits either branch, while the folder branch is left unfiltered.
    SearchUtil.addCriteria(c, c.createBuilder("p"), field
      .getSearchFieldDefinition(), operator, value);
  }
  
  public static enum SearchField
  {
    NAME(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)), 
    

    DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));
    
    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;
    
    private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }
    
    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition() { return _searchFieldDefinition; }
  }
  
  /**
   * A non-static inner class, so it exists only inside a ReceivedPortfolioSearch; it repeats the
   * user id check because it can also be built directly within this class.
   */
  private class SearchQuery extends SelectQuery
  {
    public SearchQuery(Id userId, Id parentId) {
      if ((userId == null) || (!userId.isSet()))
      {
        throw new IllegalArgumentException();
      }
      _userId = userId;
      _parentId = parentId;
      DbMappingQueryContext qc = getQuerySupport()
        .getDbMappingQueryContext();
      // Registering "p" lets criteria built with the "p" builder resolve title and description to
      // portfolio columns.
      qc.registerMap("f", PortfolioFolderDbMap.MAP);
      qc.registerMap("p", PortfolioDbMap.MAP);
    }
    
    private Id _userId;
    private Id _parentId;
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      int bindIndex = 0;
      // Top level: rows from prtfl and from pflio shared with the user, except those the user has
      // filed into one of their own folders (the COUNT(*) = 0 subqueries), plus the user's root
      // folders. Filed items then appear only when that folder is listed.
      if (_parentId == null) {
        sb.append(" SELECT   ")
          .append(" u.firstname, u.lastname, u.user_id,   ")
          .append(" p.pk1 pk1, p.title title, p.description description, p.dtmodified modified_date,   ")
          .append(" NULL association_pk1,   ")
          .append(" CASE WHEN basic_ind = 'Y' THEN '")
          .append(ReceivedPortfolioView.Type.PERSONAL_PORTFOLIO.name())
          .append("' ELSE '")
          .append(ReceivedPortfolioView.Type.OUTCOMES_PORTFOLIO.name())
          .append("' END type ").append(" FROM prtfl p ")
          .append(" INNER JOIN prtfl_user r ON p.pk1 = r.prtfl_pk1 ")
          .append(" INNER JOIN users u ON p.users_pk1 = u.pk1 ")
          .append(" WHERE (r.users_pk1 =  ?) ")
          .append("   AND 0 = (SELECT COUNT(*) FROM prtfl_folder_association pfa ")
          .append("     INNER JOIN prtfl_folder pf ON pf.pk1 = pfa.prtfl_folder_pk1 ")
          .append("     WHERE pfa.prtfl_pk1 = p.pk1 AND pf.users_pk1 = ?) ");
        










        // The same criteria SQL is appended after each portfolio branch's WHERE, so its
        // placeholders occur twice and must be bound twice.
        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }
        
        // UNION removes duplicate rows across branches; every branch must list the same nine
        // columns in the same order, hence the NULL fillers.
        sb.append(" UNION ");
        sb.append(" SELECT   ")
          .append(" u.firstname, u.lastname, u.user_id,   ")
          .append(" p.pk1 pk1, p.title title, p.description description, NULL modified_date,  ")
          .append(" NULL association_pk1,    ")
          .append("'")
          .append(ReceivedPortfolioView.Type.BASIC_PORTFOLIO.name())
          .append("' type").append(" FROM pflio p ")
          .append(" INNER JOIN pflio_acc_user r ON p.pk1 = r.pflio_pk1 ")
          .append(" INNER JOIN users u ON p.owner_users_pk1 = u.pk1 ")
          .append(" WHERE (r.users_pk1 =  ?) ")
          .append("   AND 0 = (SELECT COUNT(*) FROM pflio_folder_association pfa ")
          .append("     INNER JOIN prtfl_folder pf ON pf.pk1 = pfa.prtfl_folder_pk1 ")
          .append("     WHERE pfa.pflio_pk1 = p.pk1 AND pf.users_pk1 = ?) ");
        










        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }
        
        sb.append(" UNION ");
        sb.append(" SELECT   ")
          .append(" u.firstname, u.lastname, u.user_id,   ")
          .append(" f.pk1 pk1, f.title title, NULL description, f.dtmodified modified_date,  ")
          .append(" NULL association_pk1,    ")
          .append("'")
          .append(ReceivedPortfolioView.Type.FOLDER.name())
          .append("' type").append(" FROM prtfl_folder f ")
          .append(" INNER JOIN users u ON f.users_pk1 = u.pk1 ")
          .append(" WHERE (f.users_pk1 = ? AND f.parent_pk1 is null) ");
      }
      else {
        // Folder case: only portfolios linked to folder _parentId through an association row,
        // returning that association's pk1 so the caller can identify the link.
        sb.append(" SELECT   ")
          .append(" u.firstname, u.lastname, u.user_id,   ")
          .append(" p.pk1 pk1, p.title title, p.description description, p.dtmodified modified_date,   ")
          .append(" a.pk1 association_pk1,   ")
          .append(" CASE WHEN basic_ind = 'Y' THEN '")
          .append(ReceivedPortfolioView.Type.PERSONAL_PORTFOLIO.name())
          .append("' ELSE '")
          .append(ReceivedPortfolioView.Type.OUTCOMES_PORTFOLIO.name())
          .append("' END type ").append(" FROM prtfl p ")
          .append(" INNER JOIN prtfl_user r ON p.pk1 = r.prtfl_pk1 ")
          .append(" INNER JOIN users u ON p.users_pk1 = u.pk1 ")
          .append(" INNER JOIN prtfl_folder_association a ON p.pk1 = a.prtfl_pk1 ")
          .append(" INNER JOIN prtfl_folder f ON a.prtfl_folder_pk1 = f.pk1 ")
          .append(" WHERE (r.users_pk1 =  ? AND f.pk1 = ? )  ");
        











        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }
        
        sb.append(" UNION ");
        sb.append(" SELECT   ")
          .append(" u.firstname, u.lastname, u.user_id,   ")
          .append(" p.pk1 pk1, p.title title, p.description description, null modified_date,   ")
          .append(" a.pk1 association_pk1,    ")
          .append('\'')
          .append(ReceivedPortfolioView.Type.BASIC_PORTFOLIO.name())
          .append("' type ").append(" FROM pflio p ")
          .append(" INNER JOIN pflio_acc_user r ON p.pk1 = r.pflio_pk1 ")
          .append(" INNER JOIN users u ON p.owner_users_pk1 = u.pk1 ")
          .append(" INNER JOIN pflio_folder_association a ON p.pk1 = a.pflio_pk1 ")
          .append(" INNER JOIN prtfl_folder f ON a.prtfl_folder_pk1 = f.pk1 ")
          .append(" WHERE (r.users_pk1 =  ? AND f.pk1 = ? )  ");
        










        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }
        
        sb.append(" UNION ");
        // Subfolders of the given parent that the user owns; folders carry no description or
        // association.
        sb.append(" SELECT   ")
          .append(" u.firstname, u.lastname, u.user_id,   ")
          .append(" f.pk1 pk1, f.title title, NULL description, f.dtmodified modified_date,   ")
          .append(" NULL association_pk1,    ")
          .append('\'')
          .append(ReceivedPortfolioView.Type.FOLDER.name())
          .append("' type").append(" FROM prtfl_folder f ")
          .append(" INNER JOIN users u ON f.users_pk1 = u.pk1 ")
          .append(" WHERE (f.users_pk1 = ? AND f.parent_pk1 = ?) ");
      }
      

      // Parameters are bound strictly in placeholder order, so any change to the SQL above must be
      // mirrored in the binding below.
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      // Without criteria the top-level query binds userId at positions 1 to 5, and the folder
      // query binds userId and parentId alternately at 1 to 6.
      if (_parentId == null) {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        if (getQuerySupport().containsCriteria()) {
          // The criteria bind starting at the next free position. bindIndex is then set to one
          // below bi's index so the following ++bindIndex continues right after the criteria
          // values.
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        if (getQuerySupport().containsCriteria()) {
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
      } else {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _parentId);
        if (getQuerySupport().containsCriteria()) {
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _parentId);
        if (getQuerySupport().containsCriteria()) {
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _parentId);
      }
      

      return stmt;
    }

    protected void processRow(ResultSet rst)
      throws SQLException
    {
      ReceivedPortfolioView view = new ReceivedPortfolioView();
      // pk1 is the portfolio's key or the folder's key, depending on the branch. association_pk1
      // is NULL except for portfolios listed inside a folder.
      view.setId((Number)rst.getObject("pk1"));
      view.setAssociationId((Number)rst.getObject("association_pk1"));
      view.setTitle(rst.getString("title"));
      view.setDescription(rst.getString("description"));
      view.setFirstName(rst.getString("firstname"));
      view.setLastName(rst.getString("lastname"));
      view.setUserName(rst.getString("user_id"));
      // The type text always comes from a Type name() written into the SQL, so valueOf finds a
      // matching constant.
      view.setType(ReceivedPortfolioView.Type.valueOf(rst.getString("type")));
      // If getCalendar throws ConstraintViolationException, the row is still added, just without a
      // modified date; pflio rows select NULL for this column.
      try { view.setModifiedDate(DbUtil.getCalendar(rst, "modified_date"));
      }
      catch (ConstraintViolationException e) {}
      // addResult adds the view to the SelectQuery's result list, one view per row in result-set
      // order.
      addResult(view);
    }
  }
}
