/*
 * Wraps another DbObjectMap and forwards every mapping, SQL-building, marshalling and target-value
 * call to it unchanged. Subclasses can override single methods to change behaviour and reach the
 * wrapped map through getDelegate. The only method that does more than forward is clone, which
 * also copies the wrapped map.
 */
package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DbMarshaller;
import blackboard.persist.impl.DbUnmarshaller;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class DbObjectMapDelegate implements DbObjectMap {

    /**
     * The wrapped map; the constructor sets it, and clone replaces it only in the copy.
     */
    private DbObjectMap _delegate;
    
    /**
     * No null check is done here, so a null delegate makes each forwarded call throw
     * NullPointerException.
     */
    public DbObjectMapDelegate(DbObjectMap delegate) {
        _delegate = delegate;
    }
    
    /**
     * Lets subclasses reach the wrapped map; clone reads it through this method, so an override
     * also changes what gets copied.
     */
    protected DbObjectMap getDelegate() {
        return _delegate;
    }
    
    @Override
    public Object clone() {
        try {
            // super.clone makes a shallow copy whose _delegate still points at this instance's
            // wrapped map.
            DbObjectMapDelegate newDelegate = (DbObjectMapDelegate) super.clone();
            // Without this step, adding or removing mappings on the copy would change the original
            // through the shared wrapped map.
            newDelegate._delegate = (DbObjectMap) getDelegate().clone();
            return newDelegate;
        } catch (CloneNotSupportedException e) {
            // Turns the checked CloneNotSupportedException into an unchecked error, so clone can
            // keep a signature with no checked exceptions.
            throw new InternalError(e.getMessage());
        }
    }

    @Override
    public String getPrimaryKeySequenceName() {
        return _delegate.getPrimaryKeySequenceName();
    }

    @Override
    public String getTableName() {
        return _delegate.getTableName();
    }

    @Override
    public String getTableName(String alias) {
        return _delegate.getTableName(alias);
    }

    @Override
    public String getAliasTableName() {
        return _delegate.getAliasTableName();
    }

    @Override
    public Object newObjectInstance(ResultSet rst, String strTableAlias) throws SQLException, PersistenceException {
        return _delegate.newObjectInstance(rst, strTableAlias);
    }

    @Override
    public void addMapping(Mapping mapping) {
        // The mapping is stored in the wrapped map, so later getMapping and getMappingList calls
        // here return it.
        _delegate.addMapping(mapping);
    }

    @Override
    public void removeMapping(String strName) {
        _delegate.removeMapping(strName);
    }

    @Override
    public Mapping getMapping(String strName) {
        return _delegate.getMapping(strName);
    }

    @Override
    public List<Mapping> getMappingList() {
        return _delegate.getMappingList();
    }

    @Override
    public String getSelectColumnListSql(String strTableAlias) {
        return _delegate.getSelectColumnListSql(strTableAlias);
    }

    @Override
    public String getSelectColumnListSql() {
        return _delegate.getSelectColumnListSql();
    }

    @Override
    public String getSelectColumnListSql(String strTableAlias, BbDatabase database) {
        return _delegate.getSelectColumnListSql(strTableAlias, database);
    }

    @Override
    public void addUnmarshallingPostProcessing(UnmarshallingPostProcessing upp) {
        _delegate.addUnmarshallingPostProcessing(upp);
    }

    @Override
    public List<UnmarshallingPostProcessing> getUnmarshallingPostProcessing() {
        return _delegate.getUnmarshallingPostProcessing();
    }

    @Override
    public void appendMap(DbObjectMap src) {
        // The source map is merged into the wrapped map, not into this wrapper.
        _delegate.appendMap(src);
    }

    @Override
    public DbMarshaller getMarshaller() {
        return _delegate.getMarshaller();
    }

    @Override
    public DbUnmarshaller getUnmarshaller() {
        return _delegate.getUnmarshaller();
    }

    @Override
    public DbUnmarshaller getUnmarshaller(String tableAlias) {
        return _delegate.getUnmarshaller(tableAlias);
    }

    @Override
    public Mapping getPrimaryKeyMapping() {
        return _delegate.getPrimaryKeyMapping();
    }

    @Override
    public Object getTargetValue(Object target, String mappingName) throws PersistenceException {
        return _delegate.getTargetValue(target, mappingName);
    }

    @Override
    public void setTargetValue(Object target, String mappingName, Object obj) throws PersistenceException {
        _delegate.setTargetValue(target, mappingName, obj);
    }

}
