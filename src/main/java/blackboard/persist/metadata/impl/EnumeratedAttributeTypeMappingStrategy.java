/*
 * Describes how EnumeratedAttributeType objects are stored in the enum_attribute_type table.
 * buildMapping pairs each bean property with a column. One DbObjectMap is built when the class
 * loads and is shared through getMap. The nested DbEntityTypeMapping stores an entity DataType as
 * the string key the EntityTypeRegistry gives it, and turns that key back into a DataType on read.
 */
package blackboard.persist.metadata.impl;

import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbOneColumnMapping;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class EnumeratedAttributeTypeMappingStrategy implements MappingStrategy<DbObjectMap>
{
	/**
	 * Built during class initialization, so loading this class also constructs a
	 * DbEntityTypeMapping, which fetches the registry instance at that moment.
	 */
	private static DbObjectMap MAP = buildMap();

	public DbObjectMap buildMapping(DbObjectMap map)
	{
	    // field names (NAME, VALUE_TYPE, ENTITY_DATA_TYPE) are coming from EnumeratedAttributeTypeDef
		map.addMapping(new DbIdMapping("id", EnumeratedAttributeType.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
		map.addMapping(new DbStringMapping(EnumeratedAttributeTypeDef.NAME, "name", Use.INPUT, Use.INPUT, false, true));
		map.addMapping(new DbStringMapping(EnumeratedAttributeTypeDef.IMPLEMENTATION_CLASS, "impl_class", Use.INPUT, Use.INPUT, false, true));
		map.addMapping(new DbJavaEnumMapping(EnumeratedAttributeTypeDef.VALUE_TYPE, "value_type", Use.INPUT, Use.INPUT, ValueType.values()));
		// The entity data type is not a plain column value, so it goes through the custom mapping
		// below, which converts it to and from a registry key.
		map.addMapping(new DbEntityTypeMapping(EnumeratedAttributeTypeDef.ENTITY_DATA_TYPE, "entity_datatype", Use.INPUT, Use.INPUT, false));
		return map;
	}
	
	private static final DbObjectMap buildMap()
	{
		return MappingBuilder.buildMapping(new ReflectionObjectMap(EnumeratedAttributeType.class, "enum_attribute_type"),
		    													new EnumeratedAttributeTypeMappingStrategy());
	}
	
	public final static DbObjectMap getMap()
	{
		return MAP;
	}
	
	private final static class DbEntityTypeMapping extends DbOneColumnMapping
	{
		private DbStringMapping _stringMapping;
		private EntityTypeRegistry _etr;
		
		public DbEntityTypeMapping(String strName, String strColumnName, Use eInsertUse, Use eUpdateUse, boolean bPrimaryKey)
		{
			super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
			// The column itself is read and written by a string mapping on the same name and
			// column; this class only translates between key and DataType.
			_stringMapping = new DbStringMapping(strName,strColumnName,eInsertUse,eUpdateUse,bPrimaryKey);
			_etr = EntityTypeRegistryFactory.getInstance();
		}
		
		@Override
		public Object unmarshall(Container container, ResultSet rst, String strTableAlias)
				throws SQLException, PersistenceException
		{
			String dataTypeKey = (String)_stringMapping.unmarshall(container, rst, strTableAlias);
			// A null key yields null without consulting the registry, so a row with no entity data
			// type reads back as null.
			return dataTypeKey == null ? null : _etr.getDataType(dataTypeKey);
		}

		@Override
		public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
				throws SQLException, PersistenceException
		{
			String dataTypeKey = (String)_stringMapping.unmarshall(container, stmt, nStartPos);
			return dataTypeKey == null ? null : _etr.getDataType(dataTypeKey);
		}

	  public void registerOutParameter(CallableStatement stmt, int nStartPos)
	  {
	  	throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
	  }

		@Override
		public int marshall(Container cntnr, PreparedStatement stmt, int nStartPos, Object obj)
		    throws SQLException
		{
			// A null DataType is written as a null key, mirroring unmarshall. Otherwise the
			// registry supplies the key, which is bound as a string at nStartPos.
			DataType dataType = (DataType)obj;
			String dataTypeKey;
			if(dataType == null)
				dataTypeKey = null;
			else
				dataTypeKey = _etr.getKey(dataType);			
			
			// Passes through the string mapping's result for the bound position unchanged.
			return _stringMapping.marshall(cntnr, stmt, nStartPos, dataTypeKey);
		}
	}


}
