/*
 * Loads module placements on portal layouts as ModuleLayout objects, each with a required flag
 * derived from layout_family_req_module. Each public load method builds one of three query objects
 * and passes it to the inherited loadList or loadObject, either with the caller's connection or,
 * in the shorter overloads, with null. Every query picks its SQL text by database type, binds its
 * ids, and reads rows through CustomModuleLayoutUnmarshaller. List results come back sorted by
 * column number and then by position.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.ModuleLayoutDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ModuleLayoutDbLoaderImpl extends NewBaseDbLoader<ModuleLayout> implements ModuleLayoutDbLoader
{

    /**
     * Row reader shared by all three queries. It fills a ModuleLayout from the columns that
     * ModuleLayoutDbMap maps under the "ml" alias, then sets the required flag, which is not one
     * of those mapped columns.
     */
    public class CustomModuleLayoutUnmarshaller extends DbBbObjectMapUnmarshaller
    {
        
        public CustomModuleLayoutUnmarshaller()
        {
            super(ModuleLayoutDbMap.MAP, "ml");
        }

        /**
         * The is_required column comes from the outer join to layout_family_req_module: a matching
         * row yields that row's pk1, and a miss yields -1 through coalesce or NVL. For example, a
         * match with pk1 57 gives true, while a module with no requirement row for the layout's
         * family reads -1 and gives false.
         */
        public Object unmarshall() throws SQLException, PersistenceException
        {
            ModuleLayout ml = (ModuleLayout)super.unmarshall();
            boolean isRequired = true;
            if(_rst.getInt("is_required")==-1)
            {
                isRequired=false;
            }
            ml.setIsRequired(isRequired);
            return ml;
        }
    }

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbLoader#loadByLayoutId(blackboard.persist.Id)
     */
    public List<ModuleLayout> loadByLayoutId(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadByLayoutId(id, null);
    }

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbLoader#loadByLayoutId(blackboard.persist.Id, java.sql.Connection)
     */
    public List<ModuleLayout> loadByLayoutId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        LoadByLayoutId query = new LoadByLayoutId(id);
        return super.loadList(query, con);
    }

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbLoader#loadByLayoutIdAndModuleId(blackboard.persist.Id, blackboard.persist.Id)
     */
    public ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId) throws KeyNotFoundException, PersistenceException
    {
        return loadByLayoutIdAndModuleId(layoutId, moduleId, null);
    }

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbLoader#loadByLayoutIdAndModuleId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
     */
    public ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The query takes the module id first and the layout id second, the reverse of this
        // method's parameters, because it binds the module to placeholder 1 and the layout to
        // placeholder 2.
        LoadByModuleIdAndLayoutId query = new LoadByModuleIdAndLayoutId(moduleId, layoutId);
        return super.loadObject(query, con);
    }

    /**
     * Loads the placements on the default layouts of the given tab that the given portal roles may
     * see: modules in a group of type 'E', or in a group of type 'R' tied to one of the roles.
     */
    public List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles) throws KeyNotFoundException,
            PersistenceException
    {
        return loadDefaultByTabIdAndPortalRoles(tabId, roles, null);
    }

    public List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles, Connection con)
            throws KeyNotFoundException, PersistenceException
    {
        LoadDefaultByTabIdAndPortalRoles query = new LoadDefaultByTabIdAndPortalRoles(tabId, roles);
        return super.loadList(query, con);
    }

    /**
     * Query for every placement on one layout, ordered by column and then position.
     */
    public class LoadByLayoutId extends UnmarshallSelectQuery
    {
        Id _id = Id.UNSET_ID;

        public LoadByLayoutId(Id id)
        {
            _id = id;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
            return um;
        }

        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
        {
            // prepare the query
            StringBuffer sql = new StringBuffer();
            // SQL Server and PostgreSQL use ANSI joins, and Oracle uses (+) outer joins over a
            // subquery, which is why column names there carry the ml__ prefix.
            if (_bbDatabase.isSqlServer() || "pgsql".equalsIgnoreCase(_bbDatabase.getDatabaseType()))
            {
            	// The inner join restricts rows to the bound layout and brings in its
            	// layout_family_pk1, which the left join needs to find requirement rows for that
            	// family; placements without such a row are kept, with is_required set to -1.
            	sql.append("select coalesce(lfrm.pk1, -1) is_required, "+ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml"));
                sql.append(" from module_layout ml join ");
                sql.append("    layout l on (ml.layout_pk1 = l.pk1 and l.pk1=?) ");
                sql.append("left join layout_family_req_module lfrm on  ");
                sql.append("    (ml.module_pk1 = lfrm.module_pk1 and l.layout_family_pk1=lfrm.layout_family_pk1) ");
                sql.append(" order by ml.column_number, ml.position");
            }
            else if (!_bbDatabase.isOracle())
            {
                // Any database that is not SQL Server, PostgreSQL or Oracle fails here, before the
                // id check and before any statement is prepared.
                throw new SQLException("Error, database is neither Oracle or MSSQL.");
            }
            else
            {
            	// The subquery carries l.layout_family_pk1 out beside the mapped columns, so the
            	// outer (+) joins can match on family as well as on module.
            	sql.append(" select NVL(lfrm.pk1, -1) is_required, l_ml.* ");
            	sql.append(" from layout_family_req_module lfrm, ");
                // subquery
                sql.append("(select "+ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml")+",l.layout_family_pk1 ");
                sql.append("                                        from module_layout ml, layout l "); //from statement
                sql.append("                                       where ml.layout_pk1 = l.pk1 and l.pk1=?) l_ml ");
                sql.append(" where l_ml.ml__module_pk1 = lfrm.module_pk1(+)  ");
                sql.append("   and l_ml.layout_family_pk1 = lfrm.layout_family_pk1(+) ");
                sql.append(" order by l_ml.ml__column_number, l_ml.ml__position ");
            }

            // The id is checked after the SQL is built but before prepareStatement, so an unset id
            // fails without creating a statement.
            _id.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // fill in query
            Bb5Util.setId(stmt, 1, _id);

            return stmt;
        }
    }

    /**
     * Query for the single placement of one module on one layout; it has no ORDER BY because its
     * result goes to loadObject.
     */
    public class LoadByModuleIdAndLayoutId extends UnmarshallSelectQuery
    {
        Id _modId = Id.UNSET_ID;
        Id _lytId = Id.UNSET_ID;

        public LoadByModuleIdAndLayoutId(Id modId, Id lytId)
        {
            _modId = modId;
            _lytId = lytId;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
            return um;
        }

        protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
        {
            // prepare the query
            StringBuffer sql = new StringBuffer();
            if (_bbDatabase.isSqlServer() || "pgsql".equalsIgnoreCase(_bbDatabase.getDatabaseType()))
            {
            	sql.append("select coalesce(lfrm.pk1, -1) is_required, "+ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml"));
                sql.append(" from module_layout ml join ");
                // Both ids sit in the join condition, the module at placeholder 1 and the layout
                // at 2; the Oracle text keeps the same order, so one pair of binds below serves
                // both branches.
                sql.append("    layout l on (ml.layout_pk1 = l.pk1 and ml.module_pk1=? and l.pk1=? ) ");
                sql.append("left join layout_family_req_module lfrm on  ");
                sql.append("    (ml.module_pk1 = lfrm.module_pk1 and l.layout_family_pk1=lfrm.layout_family_pk1) ");
            }
            else if (!_bbDatabase.isOracle())
            {
                throw new SQLException("Error, database is neither Oracle or MSSQL.");
            }
            else
            {
            	sql.append(" select NVL(lfrm.pk1, -1) is_required, l_ml.* ");
            	sql.append(" from layout_family_req_module lfrm,");
                // subquery
                sql.append("(select  "+ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml")+", l.layout_family_pk1 ");
                sql.append("                                        from module_layout ml, layout l "); //from statement
                sql.append("                                       where ml.layout_pk1 = l.pk1 ");
                sql.append("                                         and ml.module_pk1=? and l.pk1=?) l_ml ");
                sql.append(" where l_ml.ml__module_pk1 = lfrm.module_pk1(+) ");
                sql.append("   and l_ml.layout_family_pk1 = lfrm.layout_family_pk1(+) ");
            }

            // Both ids are checked before the statement is prepared, the module id first.
            _modId.assertIsSet();
            _lytId.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // fill in query
            Bb5Util.setId(stmt, 1, _modId);
            Bb5Util.setId(stmt, 2, _lytId);

            return stmt;
        }
    }

    /**
     * Query for default-layout placements on a tab, filtered by portal roles; the size of the role
     * list decides how many placeholders the SQL has, so the text is built for each instance.
     */
    public class LoadDefaultByTabIdAndPortalRoles extends UnmarshallSelectQuery
    {
        Id _tabId = Id.UNSET_ID;
        List<PortalRole> _roles = null;

        public LoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles)
        {
            _tabId = tabId;
            _roles = roles;
        }

        protected DbUnmarshaller createUnmarshaller()
        {
            CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
            return um;
        }

        protected Statement prepareStatement(Connection con) throws SQLException, PersistenceException
        {
            // prepare the query
            StringBuffer sql = new StringBuffer();
            if (_bbDatabase.isSqlServer() || "pgsql".equalsIgnoreCase(_bbDatabase.getDatabaseType()))
            {
            	sql.append("select coalesce(lfrm.pk1, -1) is_required, "+ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml"));
                sql.append(" from layout_family lf ");
                // Only layouts flagged default_ind 'Y' within the layout families of the bound tab
                // contribute placements.
                sql.append(" join layout l on (l.layout_family_pk1 = lf.pk1 and l.default_ind='Y' and lf.tab_pk1=?) ");
                sql.append(" join module_layout ml on (ml.layout_pk1 = l.pk1) ");
                sql.append(" join module_module_group mmg on (ml.module_pk1 = mmg.module_pk1) ");
                // The IN list gets one placeholder per role. If the role list is empty, it
                // holds a single null, which matches no role. A null role list throws
                // NullPointerException.
                sql.append(" join module_group mg on (mmg.module_group_pk1 = mg.pk1 and "
                      + "(mg.module_group_type = 'E' or(mg.module_group_type = 'R' and mg.institution_roles_pk1 in ( ");
                if (_roles.isEmpty())
                {
                    sql.append(" null");
                }
                // For example, three roles append " ?, ?, ?", which together with the tab
                // placeholder gives four parameters in all.
                for (int i = 0; i < _roles.size(); i++)
                {
                    sql.append(" ?");
                    if (i + 1 < _roles.size())
                    {
                        sql.append(",");
                    }
                }
                sql.append(" ) ");
                sql.append(" ))) ");
                sql.append(" left join layout_family_req_module lfrm on  ");
                sql.append("   (ml.module_pk1 = lfrm.module_pk1 and l.layout_family_pk1=lfrm.layout_family_pk1) ");
                sql.append(" order by ml.column_number, ml.position ");
            }
            else if (!_bbDatabase.isOracle())
            {
                throw new SQLException("Error, database is neither Oracle or MSSQL.");
            }
            else
            {
            	sql.append(" select NVL(lfrm.pk1, -1) is_required, l_ml_lf_mmg_mg.* ");
            	sql.append(" from layout_family_req_module lfrm,  ");
                // subquery
                sql.append(" (select "+ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml")+",l.layout_family_pk1  ");
                sql.append("    from layout l,module_layout ml,layout_family lf,module_module_group mmg,module_group mg "); //from statement
                // These are the same filters as the ANSI branch, written as comma joins inside the
                // subquery; the tab id is again placeholder 1, so one bind sequence fits both
                // texts.
                sql.append("   where l.layout_family_pk1 = lf.pk1 and l.default_ind='Y' and lf.tab_pk1=? ");
                sql.append("     and ml.layout_pk1 = l.pk1 ");
                sql.append("     and ml.module_pk1 = mmg.module_pk1  ");
                sql.append("     and mmg.module_group_pk1 = mg.pk1  ");
                sql.append("     and (mg.module_group_type = 'E'  ");
                sql.append("          or (mg.module_group_type = 'R' and mg.institution_roles_pk1 in ( ");
                if (_roles.isEmpty())
                {
                    sql.append(" null");
                }
                for (int x = 0; x < _roles.size(); x++)
                {
                    sql.append(" ?");
                    if (x + 1 < _roles.size())
                    {
                        sql.append(",");
                    }
                }
                sql.append(")");
                sql.append(" ))) l_ml_lf_mmg_mg ");
                sql.append(" where l_ml_lf_mmg_mg.ml__module_pk1 = lfrm.module_pk1(+)  ");
                sql.append("   and l_ml_lf_mmg_mg.layout_family_pk1=lfrm.layout_family_pk1(+)  ");
                sql.append(" order by l_ml_lf_mmg_mg.ml__column_number, l_ml_lf_mmg_mg.ml__position ");
            }

            _tabId.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());

            // fill in query
            Bb5Util.setId(stmt, 1, _tabId);
            // Role ids follow the tab id in list order, starting at index 2; with an empty list
            // nothing is bound past index 1, which matches the literal null in the IN list.
            int index = 2;
            for (int y = 0; y < _roles.size(); y++)
            {
                PortalRole role = _roles.get(y);
                Bb5Util.setId(stmt, index, role.getId());
                index++;
            }

            return stmt;
        }
    }
}
