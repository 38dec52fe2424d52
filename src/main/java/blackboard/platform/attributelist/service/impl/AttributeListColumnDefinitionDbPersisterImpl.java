/*
 * Writes and deletes rows of the attribute_list_column table using the shared column map. Each
 * operation has an overload without a connection that forwards null to the overload taking one.
 * The deletes build a SimpleDeleteQuery on a single property and run it through the base
 * persister.
 */
package blackboard.platform.attributelist.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.attributelist.AttributeColumnDefinition;
import blackboard.platform.attributelist.ListId;
import blackboard.platform.attributelist.service.AttributeListColumnDefinitionDbPersister;

import java.sql.Connection;

public class AttributeListColumnDefinitionDbPersisterImpl extends NewBaseDbPersister<AttributeColumnDefinition> implements
		AttributeListColumnDefinitionDbPersister {

	public AttributeListColumnDefinitionDbPersisterImpl()
	{
		super(false);
	}
	
	public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{
        SimpleDeleteQuery query = new SimpleDeleteQuery(AttributeListColumnDefinitionDbMap.MAP);
        // Matches on the id property, which the column map binds to pk1.
        query.addWhere("id", id);
        super.runQuery(query, con);
	}

	public void deleteCustomizedColumns(ListId id, Connection con) {
	}

	public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
		this.deleteById(id, null);
	}

	public void persist(AttributeColumnDefinition columnDef, Connection con)  throws ValidationException, PersistenceException {
		// Passing the column map to doPersist means the same property-to-column mappings used for
		// loading also govern writing.
		super.doPersist(AttributeListColumnDefinitionDbMap.MAP, columnDef, con);
	}

	public void persist(AttributeColumnDefinition columnDef) throws ValidationException, PersistenceException
	{
		this.persist(columnDef, null);
	}

	public void deleteByColumnSetId(Id columnSetId) throws KeyNotFoundException, PersistenceException
	{
		deleteByColumnSetId(columnSetId, null);
	}

	public void deleteByColumnSetId(Id columnSetId, Connection con) throws KeyNotFoundException, PersistenceException
	{
		SimpleDeleteQuery query = new SimpleDeleteQuery(AttributeListColumnDefinitionDbMap.MAP);
        // Matches every column whose attr_list_col_set_pk1 equals the set id, so all columns of
        // one set are removed in a single statement.
        query.addWhere("parentColumnSetId", columnSetId);
        super.runQuery(query, con);
	}

}
