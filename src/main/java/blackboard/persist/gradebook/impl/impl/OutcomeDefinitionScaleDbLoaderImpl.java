/*
 * Loads grade scales and their symbols for a course, by scale id, by course and title, or as a
 * list for the whole course. Each public load has an overload without a connection that passes
 * null through to the base loader. All three queries outer-join the scale table to its symbol
 * table, using Oracle's (+) syntax on Oracle and an ANSI left join elsewhere. A scale with no
 * symbols still yields one row, with null symbol columns. Each processRow builds a scale from its
 * first row and attaches the symbol of every row to a scale. isInUse reports whether any outcome
 * definition refers to the scale.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.data.gradebook.impl.OutcomeDefinitionScaleSymbol;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutcomeDefinitionScaleDbLoaderImpl extends
      NewBaseDbLoader<OutcomeDefinitionScale> implements
      OutcomeDefinitionScaleDbLoader
{

   public OutcomeDefinitionScale loadById(Id id) throws KeyNotFoundException,
         PersistenceException
   {
      return loadById(id, null);
   }

   public OutcomeDefinitionScale loadById(Id id, Connection con)
         throws KeyNotFoundException, PersistenceException
   {
      LoadByIdQuery query = new LoadByIdQuery(id);
      OutcomeDefinitionScale outcomeDefinitionScale = super.loadObject(query, con);
  
      return outcomeDefinitionScale;
   }

   public OutcomeDefinitionScale loadByCourseIdAndTitle(Id courseId, String title)
         throws KeyNotFoundException, PersistenceException
   {
      return loadByCourseIdAndTitle(courseId, title, null);
   }

   public OutcomeDefinitionScale loadByCourseIdAndTitle(Id courseId, String title,
         Connection con) throws KeyNotFoundException, PersistenceException
   {
      LoadByCourseIdAndTitleQuery query = new LoadByCourseIdAndTitleQuery(courseId, title);
      OutcomeDefinitionScale outcomeDefinitionScale = super.loadObject(query, con);
  
      return outcomeDefinitionScale;
   }

   public List<OutcomeDefinitionScale> loadByCourseId(Id courseId)
         throws KeyNotFoundException, PersistenceException
   {
      return loadByCourseId(courseId, null);
   }

   public List<OutcomeDefinitionScale> loadByCourseId(Id courseId, Connection con)
         throws KeyNotFoundException, PersistenceException
   {
      LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
      List<OutcomeDefinitionScale> outcomeDefinitionScales = super.loadList(query, con);
  
      return outcomeDefinitionScales;
   }

   public boolean isInUse(Id scaleId) throws KeyNotFoundException,
         PersistenceException
   {
      return isInUse(scaleId, null);
   }

   public boolean isInUse(Id scaleId, Connection con) throws KeyNotFoundException,
         PersistenceException
   {
      // The check is delegated to the outcome definition loader, and the connection is passed on
      // as given, even when it is null.
      OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader)_pm.getLoader("OutcomeDefinitionDbLoader");
      List<OutcomeDefinition> odList = odLoader.loadByScaleId(scaleId, con);
      // True as soon as one outcome definition refers to the scale; an empty list gives false.
      return 0 < odList.size();
   }

   /**
    * Builds one scale from all joined rows for a single scale id; the rows differ only in their
    * symbol columns.
    */
   public class LoadByIdQuery extends SelectQuery
   {
      Id _id = null;
      OutcomeDefinitionScale _outcomeDefinitionScale = null;
      DbBbObjectMapUnmarshaller _scaleUnmarshaller;
      DbBbObjectMapUnmarshaller _symbolUnmarshaller;
      
      public LoadByIdQuery(Id id)
      {
         _id = id;
      }
      
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         // prepare column list
         StringBuffer sqlColumns = new StringBuffer();
         // The GT and GS aliases in the column lists must match the prefixes given to the
         // unmarshallers in processRow, which read columns by those aliases.
         sqlColumns.append(OutcomeDefinitionScaleDbMap.MAP.getSelectColumnListSql("GT") + ", ");
         sqlColumns.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getSelectColumnListSql("GS"));
         
         // prepare from clause
         StringBuffer sqlTables = new StringBuffer();
         StringBuffer sql = new StringBuffer();
         if(getBbDatabase().isOracle())
         {
            sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT" + ", ");
            sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
            sql.append("select " + sqlColumns.toString());
            sql.append(" from " + sqlTables.toString());
            sql.append(" where GT.pk1 = ? and ");
            // The (+) marks the symbol side as optional, so a scale without symbols still returns
            // one row; this matches the left join in the other branch.
            sql.append("       GT.pk1 = GS.gradebook_translator_pk1 (+)");
            // With descending lower_bound, symbols are added to the scale highest band first.
            sql.append(" order by GS.lower_bound desc");
         }
         else
         {
            sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT");
            sqlTables.append(" left join ");
            sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
            sqlTables.append(" on (GT.pk1 = GS.gradebook_translator_pk1) ");
            sql.append("select " + sqlColumns.toString());
            sql.append(" from " + sqlTables.toString());
            sql.append(" where GT.pk1 = ?");
            sql.append(" order by GS.lower_bound desc");
         }
         
         PreparedStatement stmt = con.prepareStatement(sql.toString());
         Bb5Util.setId(stmt, 1, _id);
        
         return stmt;
      }
      
      @Override
      protected void processRow(ResultSet rst) throws SQLException, PersistenceException
      {
         // The unmarshallers are created on the first row because init needs the result set; later
         // rows reuse them.
         if(null == _scaleUnmarshaller)
         {
            _scaleUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleDbMap.MAP, "GT");
            _scaleUnmarshaller.init(getContainer(), rst);
         }

         if(null == _symbolUnmarshaller)
         {
            _symbolUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleSymbolDbMap.MAP, "GS");
            _symbolUnmarshaller.init(getContainer(), rst);
         }
         
         // unmarshall outcome definition scale
         if(null == _outcomeDefinitionScale)
         {
            // Only the first row creates the scale and adds it to the results. Every later row
            // contributes a symbol. For example, a scale with three symbols gives three rows: the
            // scale is added once and ends with three symbols, while a scale with none gives one
            // row and no symbols.
            _outcomeDefinitionScale = (OutcomeDefinitionScale)_scaleUnmarshaller.unmarshall();
            addResult(_outcomeDefinitionScale);
         }
         
         // unmarshall symbol; may be null here
         OutcomeDefinitionScaleSymbol outcomeDefinitionScaleSymbol = (OutcomeDefinitionScaleSymbol)_symbolUnmarshaller.unmarshall();
         // Null symbol columns from the outer join come back as no symbol, so a scale without
         // symbols is still returned, with an empty symbol list.
         if(null != outcomeDefinitionScaleSymbol)
            _outcomeDefinitionScale.addSymbol(outcomeDefinitionScaleSymbol);
      }
   }
   
   
   /**
    * Like LoadByIdQuery, but the scale is selected by course and title, and the title is bound
    * with DbUtil.setNString using the Oracle flag.
    */
   public class LoadByCourseIdAndTitleQuery extends SelectQuery
   {
      Id _courseId = null;
      String _title = null;
      OutcomeDefinitionScale _outcomeDefinitionScale = null;
      DbBbObjectMapUnmarshaller _scaleUnmarshaller;
      DbBbObjectMapUnmarshaller _symbolUnmarshaller;
      
      public LoadByCourseIdAndTitleQuery(Id id, String title)
      {
         _courseId = id;
         _title = title;
      }
      
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         // prepare column list
         StringBuffer sqlColumns = new StringBuffer();
         sqlColumns.append(OutcomeDefinitionScaleDbMap.MAP.getSelectColumnListSql("GT") + ", ");
         sqlColumns.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getSelectColumnListSql("GS"));
         
         // prepare from clause
         StringBuffer sqlTables = new StringBuffer();
         StringBuffer sql = new StringBuffer();
         if(getBbDatabase().isOracle())
         {
            sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT" + ", ");
            sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
            sql.append("select " + sqlColumns.toString());
            sql.append(" from " + sqlTables.toString());
            sql.append(" where GT.crsmain_pk1 = ? and gt.title=? and ");
            sql.append("       GT.pk1 = GS.gradebook_translator_pk1 (+)");
            // The ordering is by title, then descending lower_bound, so the scale keeps its
            // symbols highest band first.
            sql.append(" order by GT.title, GS.lower_bound desc");
         }
         else
         {
            sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT");
            sqlTables.append(" left join ");
            sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
            sqlTables.append(" on (GT.pk1 = GS.gradebook_translator_pk1) ");
            sql.append("select " + sqlColumns.toString());
            sql.append(" from " + sqlTables.toString());
            sql.append(" where GT.crsmain_pk1 = ? and gt.title=? ");
            sql.append(" order by GT.title, GS.lower_bound desc");
         }
         
         PreparedStatement stmt = con.prepareStatement(sql.toString());
         Bb5Util.setId(stmt, 1, _courseId);
         DbUtil.setNString(stmt, 2, _title, _bbDatabase.isOracle());
        
         return stmt;
      }
      
      @Override
      protected void processRow(ResultSet rst) throws SQLException, PersistenceException
      {
         if(null == _scaleUnmarshaller)
         {
            _scaleUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleDbMap.MAP, "GT");
            _scaleUnmarshaller.init(getContainer(), rst);
         }

         if(null == _symbolUnmarshaller)
         {
            _symbolUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleSymbolDbMap.MAP, "GS");
            _symbolUnmarshaller.init(getContainer(), rst);
         }
         
         // unmarshall outcome definition scale
         if(null == _outcomeDefinitionScale)
         {
            // Only one scale object is built, the one from the first row. The symbols of every
            // later row are attached to it, whichever scale row they were joined to.
            _outcomeDefinitionScale = (OutcomeDefinitionScale)_scaleUnmarshaller.unmarshall();
           addResult(_outcomeDefinitionScale);
         }
         
         // unmarshall symbol; may be null here
         OutcomeDefinitionScaleSymbol outcomeDefinitionScaleSymbol = (OutcomeDefinitionScaleSymbol)_symbolUnmarshaller.unmarshall();
         if(null != outcomeDefinitionScaleSymbol)
            _outcomeDefinitionScale.addSymbol(outcomeDefinitionScaleSymbol);
      }
   }
   
   
   /**
    * Loads every scale in a course, one result per scale. Rows are grouped by title, and within
    * each scale the symbols come in descending lower_bound.
    */
   public class LoadByCourseIdQuery extends SelectQuery
   {
      Id _courseId = null;
      /**
       * Keyed by scale id, because each scale appears on as many rows as it has symbols, or on one
       * row if it has none.
       */
      Map<Id, OutcomeDefinitionScale> _scaleMap = null;
      DbBbObjectMapUnmarshaller _scaleUnmarshaller;
      DbBbObjectMapUnmarshaller _symbolUnmarshaller;
      
      public LoadByCourseIdQuery(Id courseId)
      {
         _courseId = courseId;
         _scaleMap = new HashMap<Id, OutcomeDefinitionScale>();
      }
      
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
         // prepare column list
         StringBuffer sqlColumns = new StringBuffer();
         sqlColumns.append(OutcomeDefinitionScaleDbMap.MAP.getSelectColumnListSql("GT") + ", ");
         sqlColumns.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getSelectColumnListSql("GS"));
         
         // prepare from clause
         StringBuffer sqlTables = new StringBuffer();
         StringBuffer sql = new StringBuffer();
         if(getBbDatabase().isOracle())
         {
            sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT" + ", ");
            sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
            sql.append("select " + sqlColumns.toString());
            sql.append(" from " + sqlTables.toString());
            sql.append(" where GT.crsmain_pk1 = ? and ");
            sql.append("       GT.pk1 = GS.gradebook_translator_pk1 (+)");
            sql.append(" order by GT.title, GS.lower_bound desc");
         }
         else
         {
            sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT");
            sqlTables.append(" left join ");
            sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
            sqlTables.append(" on (GT.pk1 = GS.gradebook_translator_pk1) ");
            sql.append("select " + sqlColumns.toString());
            sql.append(" from " + sqlTables.toString());
            sql.append(" where GT.crsmain_pk1 = ?");
            sql.append(" order by GT.title, GS.lower_bound desc");
         }
         
         PreparedStatement stmt = con.prepareStatement(sql.toString());
         Bb5Util.setId(stmt, 1, _courseId);
        
         return stmt;
      }
      
      @Override
      protected void processRow(ResultSet rst) throws SQLException, PersistenceException
      {
         if(null == _scaleUnmarshaller)
         {
            _scaleUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleDbMap.MAP, "GT");
            _scaleUnmarshaller.init(getContainer(), rst);
         }

         if(null == _symbolUnmarshaller)
         {
            _symbolUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleSymbolDbMap.MAP, "GS");
            _symbolUnmarshaller.init(getContainer(), rst);
         }
         
         // A scale object is unmarshalled on every row, but only the first one seen for each id is
         // kept and added to the results. For example, rows A/s1, A/s2, B/null yield results A and
         // B, with A holding two symbols and B none.
         OutcomeDefinitionScale outcomeDefinitionScale = (OutcomeDefinitionScale)_scaleUnmarshaller.unmarshall();
         if(!_scaleMap.containsKey(outcomeDefinitionScale.getId()))
         {
            _scaleMap.put(outcomeDefinitionScale.getId(), outcomeDefinitionScale);
            addResult(outcomeDefinitionScale);
         }
         
         // unmarshall symbol; may be null here
         OutcomeDefinitionScaleSymbol outcomeDefinitionScaleSymbol = (OutcomeDefinitionScaleSymbol)_symbolUnmarshaller.unmarshall();
         if(null != outcomeDefinitionScaleSymbol)
         {
            // The symbol is attached through its own scale id looked up in the map, not through
            // the scale object just unmarshalled from this row, which may be a discarded
            // duplicate.
            _scaleMap.get(outcomeDefinitionScaleSymbol.getScaleId()).addSymbol(outcomeDefinitionScaleSymbol);
         }
      }
   }
}
