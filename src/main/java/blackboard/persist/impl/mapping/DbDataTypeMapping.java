/*
 * Stores a DataType attribute in a string column, leaving the actual binding and reading to
 * DbStringMapping. On write, the type becomes its key from the entity-type registry, or its name
 * if the registry does not know it. On read, the stored string is looked up in the same registry
 * first and, failing that, loaded as a class name.
 */
package blackboard.persist.impl.mapping;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DbDataTypeMapping extends DbStringMapping
{
	public DbDataTypeMapping(String strName, String strColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
	}

	public DbDataTypeMapping(String strName, String strColumnName,
	   Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey, boolean bIsMultiByte)
	{
		super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey, bIsMultiByte);
	}


	public int marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj) throws SQLException
	{
		// A null value skips the registry lookup and reaches the parent unchanged.
		if(obj != null)
		{
			DataType type = (DataType)obj;
			try
			{
				obj = EntityTypeRegistryFactory.getInstance().getKey(type);
			}
			catch (EntityTypeNotFoundException err)
			{
				// Unregistered types are stored by name. On read, getDataType tries such a value
				// as a class name once the registry lookup fails.
				obj = type.getName();
			}
		}
		// The converted value goes to the parent mapping, which binds it and returns the slot
		// count.
		return super.marshall(container, stmt, nStartPos, obj);
	}

	public Object unmarshall(Container container, CallableStatement stmt, int nStartPos) throws SQLException, PersistenceException
	{
		String value = (String)super.unmarshall(container, stmt, nStartPos);
		return getDataType(value);
	}

	public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
	{
		// The parent reads the raw column string, and getDataType turns it back into a DataType.
		String value = (String)super.unmarshall(container, rst, strTableAlias);
		return getDataType(value);
	}

	private DataType getDataType(String value) throws PersistenceException
	{
		// A NULL column gives null without consulting the registry.
		if(value == null)
			return null;
		try
		{
			return EntityTypeRegistryFactory.getInstance().getDataType(value);
		}
		catch (EntityTypeNotFoundException err)
		{
			try
			{
				// If no class by that name can be loaded, the ClassNotFoundException is wrapped in
				// a PersistenceException.
				return new DataType(Class.forName(value));
			}
			catch (ClassNotFoundException err2)
			{
				throw new PersistenceException(err2);
			}
		}
	}
}
