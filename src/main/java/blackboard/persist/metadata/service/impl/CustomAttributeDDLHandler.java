/*
 * Turns one property attribute definition into the table columns and constraints that store it,
 * and adds or drops them through the database schema. The constructor chooses a list of column and
 * constraint steps from the definition's value type. It files them into a creation chain in list
 * order and into a deletion chain in reverse order. handleCreate and rollbackCreate use the
 * creation chain, and handleRemove uses the deletion chain. Each step opens its own schema, makes
 * one change and closes it again. Oracle and SQL Server take column names and types as written;
 * any other database gets quoted names and mapped types.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.db.BbDatabase;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.ColumnDefinition;
import blackboard.db.schema.ColumnReference;
import blackboard.db.schema.Constraint;
import blackboard.db.schema.DbSchema;
import blackboard.db.schema.ForeignKeyColumnReference;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeModificationHandler;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Creates/removes the database objects necessary to support the handling
 * of a custom attribute.
 *
 */
public class CustomAttributeDDLHandler implements AttributeModificationHandler
  {
    private PropertyAttributeDefinition _definition;
    /**
     * Holds the column and constraint steps in build order, for handleCreate and rollbackCreate.
     */
    private ChainedAttributeCreationHandler _creationHandler;
    /**
     * Holds the same steps in reverse order, so a constraint is dropped before the column it
     * checks or references.
     */
    private ChainedAttributeDeletionHandler _deletionHandler;

    /**
     * Values the check constraint on a char(1) boolean column accepts.
     */
    private static final String[] BOOLEAN_ACCEPTED_VALUES =
      new String[] {"Y", "N"};
    /**
     * Values the check constraint on the one-character type column of a formatted-text attribute
     * accepts.
     */
    private static final String[] FORMATTED_TEXT_TYPE_ACCEPTED_VALUES =
      new String[] {"H", "P", "S"};

    /**
     * The whole plan is built here, so an Id, TinyString or Enum value type fails with
     * IllegalArgumentException at construction, before any database call.
     */
    public CustomAttributeDDLHandler(PropertyAttributeDefinition definition)
      {
        _definition = definition;
        buildCreateHandler();
      }

    /**
     * Build the creation and deletion handlers. Columns and constraints are
     * created in the order they were defined and removed in reverse order.
     */
    private void buildCreateHandler()
      {
        List<AttributeModificationHandler> definitions = buildColumnDefinitions(_definition);
        _creationHandler = new ChainedAttributeCreationHandler();
        _deletionHandler = new ChainedAttributeDeletionHandler();
        // For a boolean attribute the list is [column, check constraint], so creation adds the
        // column and then the constraint, and removal drops the constraint and then the column.
        for(AttributeModificationHandler handler : definitions)
          {
            // Every builder below returns only column and constraint steps, and both kinds are
            // chained the same way.
            if(handler instanceof ColumnHandler)
              {
                _creationHandler.addLast(handler);
                _deletionHandler.addFirst(handler);
              }
            else if(handler instanceof ConstraintHandler)
              {
                _creationHandler.addLast(handler);
                _deletionHandler.addFirst(handler);
              }
          }
      }
    private List<AttributeModificationHandler> buildColumnDefinitions(
        PropertyAttributeDefinition definition)
      {
        List<AttributeModificationHandler> definitions = new LinkedList<AttributeModificationHandler>();
        // Enumerated is checked first, so an enumerated definition always gets an int foreign-key
        // column and never reaches the id check or the switch.
        if(definition.isEnumerated())
          {
            definitions.addAll(getEnumerationDefinition(definition));
          }
        else
          {
            // Id value types are refused here, before the switch looks at the value type.
            if (definition.isIdValueType())
              {
                throw new IllegalArgumentException("Id definitions cannot be created.");
              }
            // Integer and Long both map to numeric; DateTime, Time and Date all map to datetime.
            switch(definition.getValueType())
              {
                case Boolean:
                  definitions.addAll(getBooleanColumn(definition));
                  break;
                case DateTime:
                case Time:
                case Date:
                  definitions.addAll(getCalendarDefinition(definition));
                  break;
                // TinyString and Enum have no column mapping and are refused.
                case TinyString:
                  throw new IllegalArgumentException("TinyString definitions cannot be created.");
                case Enum:
                  throw new IllegalArgumentException("Enum definitions cannot be created.");
                case Float:
                  definitions.addAll(getFloatDefinition(definition));
                  break;
                case FormattedText:
                  definitions.addAll(getFormattedTextColumns(definition));
                  break;
                case Integer:
                  definitions.addAll(getIntegerDefinition(definition));
                  break;
                case Long:
                  definitions.addAll(getLongDefinition(definition));
                  break;
                case UnlimitedString:
                  definitions.addAll(getUnlimitedStringColumn(definition));
                  break;
                case LongString:
                  definitions.addAll(getLongStringColumn(definition));
                  break;
                case ShortString:
                  definitions.addAll(getShortStringColumn(definition));
                  break;
                case MediumString:
                  definitions.addAll(getMediumStringColumn(definition));
                  break;
                // A value type with no case here ends in IllegalStateException instead of a
                // column.
                default:
                  throw new IllegalStateException("Unknown ValueType: " + definition.getValueType());
              }
          }
        return definitions;
      }
    /**
     * @see blackboard.persist.metadata.service.AttributeCreationHandler#handleCreate()
     */
    public void handleCreate() throws Exception
      {
        // Adds the columns and constraints in build order; an exception from a step passes to the
        // caller.
        _creationHandler.handleCreate();
      }

    /**
     * @see blackboard.persist.metadata.service.AttributeCreationHandler#rollbackCreate()
     */
    public void rollbackCreate() throws FatalRollbackException
      {
        // Each column or constraint step rolls back by dropping what it added, and it prints any
        // failure instead of throwing it.
        _creationHandler.rollbackCreate();
      }

    /**
     * @see blackboard.persist.metadata.service.AttributeDeletionHandler#handleRemove()
     */
    public void handleRemove() throws Exception
      {
        // Runs the deletion chain, so constraints are dropped before the columns they depend on.
        _deletionHandler.handleRemove();
      }
    private List<AttributeModificationHandler> getEnumerationDefinition(PropertyAttributeDefinition definition)
      {
        // The enumeration column holds an int that the foreign key ties to pk1 of
        // enum_attribute_value.
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "int");
        // The name is the hash of table name + column name + "_fk", which gives a fixed-length
        // name whatever the length of the input.
        String constraintName = encodeName(definition.getTableName() + definition.getColumnName() + "_fk");
        ForeignKeyConstraint fc = new ForeignKeyConstraint(
            constraintName,
            definition.getTableName(),
            Arrays.asList(new ColumnReference(quote(definition.getColumnName()))),
            Arrays.asList(new ForeignKeyColumnReference("pk1")),
            false,
            ForeignKeyConstraint.OnDelete.None);
        fc.setReferencedTableName("enum_attribute_value");
        List<AttributeModificationHandler> handlers = new LinkedList<AttributeModificationHandler>();
        handlers.add(new ColumnHandler(c));
        // The column comes before its foreign key, so creation adds the column first and removal
        // drops the key first.
        handlers.add(new ConstraintHandler(fc));
        return handlers;
      }
    private List<AttributeModificationHandler> getCalendarDefinition(PropertyAttributeDefinition definition)
      {
        // The three calendar types share one datetime column, which buildColumnDefinition maps on
        // other databases.
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "datetime");
        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }

    /**
     * numeric null
     */
    private List<AttributeModificationHandler> getLongDefinition(PropertyAttributeDefinition definition)
      {
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "numeric");
        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }
    /**
     * float null
     */
    private List<AttributeModificationHandler> getFloatDefinition(PropertyAttributeDefinition definition)
      {
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "float");
        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }
    /**
     * numeric null
     */
    private List<AttributeModificationHandler> getIntegerDefinition(PropertyAttributeDefinition definition)
      {
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "numeric");
        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }
    /**
     * ntext null, char(1) null, constraint check field2 in (H, P, S)
     */
    private List<AttributeModificationHandler> getFormattedTextColumns(PropertyAttributeDefinition definition)
      {
        List<AttributeModificationHandler> cols = new LinkedList<AttributeModificationHandler>();
        // Both column names come from getColumnNames(): index 0 holds the text and index 1 holds
        // the type code, so the definition must supply at least two names.
        ColumnDefinition valueCol = buildColumnDefinition(definition.getTableName(), definition.getColumnNames()[0], "ntext");
        ColumnDefinition typeCol = buildColumnDefinition(definition.getTableName(), definition.getColumnNames()[1], "char(1)");
        // The name is the hash of the table name, getColumnName() and "_cr", built the same way as
        // the boolean constraint name.
        String constraintName = encodeName(definition.getTableName() + definition.getColumnName() + "_cr");
        CheckValueConstraint constraint = new CheckValueConstraint(constraintName, definition.getTableName(), new ColumnReference(quote(definition.getColumnNames()[1])), false);
        constraint.setAcceptedValues(Arrays.stream(FORMATTED_TEXT_TYPE_ACCEPTED_VALUES).map(CheckValueConstraint.AcceptedValue::new).collect(Collectors.toList()));
        // The same constraint object is attached to the type column and is also run as its own
        // step after both columns.
        typeCol.setCheckValueConstraint(constraint);
        cols.add(new ColumnHandler(valueCol));
        cols.add(new ColumnHandler(typeCol));
        cols.add(new ConstraintHandler(constraint));
        return cols;
      }

    /**
     * ntext null
     */
    private List<AttributeModificationHandler> getUnlimitedStringColumn(PropertyAttributeDefinition definition)
      {
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "ntext");

        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }
    /**
     * nvarchar(1000) null
     */
    private List<AttributeModificationHandler> getLongStringColumn(PropertyAttributeDefinition definition)
      {
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "nvarchar(1000)");
        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }
    /**
     * nvarchar(100) null
     */
    private List<AttributeModificationHandler> getShortStringColumn(PropertyAttributeDefinition definition)
      {
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "nvarchar(100)");
        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }
    /**
     * nvarchar(255) null
     */
    private List<AttributeModificationHandler> getMediumStringColumn(PropertyAttributeDefinition definition)
      {
        ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "nvarchar(255)");
        return Collections.singletonList((AttributeModificationHandler)new ColumnHandler(c));
      }

    /**
     * char(1) null, constraint check field in (Y, N).
     */
    private List<AttributeModificationHandler> getBooleanColumn(
        PropertyAttributeDefinition definition)
      {
        // Built directly rather than through buildColumnDefinition, but with the same fixed
        // arguments; char(1) is left unchanged by that method's type mapping anyway.
        ColumnDefinition c = new ColumnDefinition(definition.getTableName(), quote(definition.getColumnName()), "char(1)", null, true, null, false, null);
        String constraintName = encodeName(definition.getTableName() + definition.getColumnName() + "_cr");
        CheckValueConstraint constraint = new CheckValueConstraint(constraintName, definition.getTableName(), new ColumnReference(quote(definition.getColumnName())), false);
        // Each accepted value, Y and N, is wrapped as a CheckValueConstraint.AcceptedValue.
        constraint.setAcceptedValues(Arrays.stream(BOOLEAN_ACCEPTED_VALUES).map(CheckValueConstraint.AcceptedValue::new).collect(Collectors.toList()));
        c.setCheckValueConstraint(constraint);
        List<AttributeModificationHandler> handlers = new LinkedList<AttributeModificationHandler>();
        handlers.add(new ColumnHandler(c));
        handlers.add(new ConstraintHandler(constraint));
        return handlers;
      }
    /**
     * Returns a column definition for the given table, column and data type.
     *
     * @return ColumnDefinition
     */
    private ColumnDefinition buildColumnDefinition(String tableName,
        String columnName, String dataType)
      {
        // Every column built here gets the same fixed arguments after the type, so all custom
        // attribute columns share them. PostgreSQL names the SQL Server types nvarchar, ntext and
        // datetime varchar, text and timestamp without time zone (the schema writes a bare
        // timestamp as datetime).
        BbDatabase db = BbDatabase.getDefaultInstance();
        if (!db.isOracle() && !db.isSqlServer())
          {
            // The ^ anchor limits the first replacement to a leading nvarchar, so nvarchar(1000)
            // becomes varchar(1000); char(1), int, float and numeric pass through unchanged.
            dataType = dataType.replaceFirst("^nvarchar", "varchar").replace("ntext", "text").replace("datetime", "timestamp without time zone");
          }
        // The column name is quoted here, so the DDL and the later DROP COLUMN both use the same
        // form.
        return new ColumnDefinition(tableName, quote(columnName), dataType, null, true, null, false, null);
      }

    /**
     * PostgreSQL takes the generated column names (AGE#) only quoted.
     */
    private static String quote(String name)
      {
        BbDatabase db = BbDatabase.getDefaultInstance();
        // For a column named c, Oracle and SQL Server get c and any other database gets "c".
        return db.isOracle() || db.isSqlServer() ? name : "\"" + name + "\"";
      }

    /**
     * Returns the base32 encoded MD5 value of the <var>name</var>.
     */
    private String encodeName(String name)
      {
        try
          {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the hash depends on that charset.
            byte[] digested = digest.digest(name.getBytes());
            // One 0x03 byte followed by the 16 digest bytes: the value is positive and lies in
            // [2^129, 2^130), so toString(32) always gives exactly 26 digits, and the first is one
            // of g to v.
            byte[] modified = new byte[17];
            for(int i = 0; i < modified.length; i++)
              {
                if(i == 0)
                  {
                    modified[i] = 0x03;
                  }
                else
                  {
                    modified[i] = digested[i - 1];
                  }
              }
            // BigInteger reads the bytes as big-endian two's complement; the 0x03 lead byte keeps
            // the sign bit clear.
            BigInteger numeric = new BigInteger(modified);
            return numeric.toString(32);
          } catch (NoSuchAlgorithmException e)
          {
            throw new RuntimeException("Unable to encode the constraint name: ", e);
          }
      }

    private static DbSchema getSchema() throws SQLException
      {
        // Assumes the persistence manager's container is a DatabaseContainer; each call returns a
        // schema that the caller must close.
        DatabaseContainer dbContainer = (DatabaseContainer)PersistenceServiceFactory.getInstance()
            .getDbPersistenceManager().getContainer();
        BbDatabase database = dbContainer.getBbDatabase();
        DbSchema schema = database.getSchema();
        return schema;
      }

    /**
     * This class handles adding and removing a constraint from the database using the
     * DbSchema.
     *
     */
    private static class ConstraintHandler implements AttributeModificationHandler
      {
        /**
         * The constraint to add or drop; it is shared with the column definition that also carries
         * it.
         */
        private Constraint _constraint;
        public ConstraintHandler(Constraint constraint)
          {
            _constraint = constraint;
          }
        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#handleCreate()
         */
        public void handleCreate() throws Exception
          {
            DbSchema schema = getSchema();
            try
              {
                // The schema is closed in finally, so it is released even when adding fails, and
                // the original exception still reaches the caller.
                schema.addConstraint(_constraint);
              } finally
              {
                try
                  {
                    if(schema != null)
                      {
                        schema.close();
                      }
                  } catch (SQLException e)
                  {
                    // A failure to close is printed and swallowed, so it never hides the result or
                    // exception of the schema change.
                    e.printStackTrace();
                  }
              }
          }

        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#rollbackCreate()
         */
        public void rollbackCreate()
          {
            try
              {
                // Rolling back is the same as dropping, and any failure is printed, so this
                // rollback never throws.
                handleRemove();
              } catch (Exception e)
              {
                e.printStackTrace();
              }
          }

        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#handleRemove()
         */
        public void handleRemove() throws Exception
          {
            DbSchema schema = getSchema();
            try
              {
                // Dropping uses the same constraint object, so the name is the hashed name given
                // when it was built.
                schema.dropConstraint(_constraint);
              } finally
              {
                try
                  {
                    if(schema != null)
                      {
                        schema.close();
                      }
                  } catch (SQLException e)
                  {
                    e.printStackTrace();
                  }
              }
          }
      }

    /**
     * This class handles the adding and removing of columns from the database.
     *
     */
    private static class ColumnHandler implements AttributeModificationHandler
      {
        private ColumnDefinition _columnDefinition;
        public ColumnHandler(ColumnDefinition definition)
          {
            _columnDefinition = definition;
          }
        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#handleCreate()
         */
        public void handleCreate() throws Exception
          {
            DbSchema schema = getSchema();
            try
              {
                // Adds the column from its definition, whose column name is already quoted for the
                // current database.
                schema.addColumn(_columnDefinition);
              } finally
              {
                try
                  {
                    if(schema != null)
                      {
                        schema.close();
                      }
                  } catch (SQLException e)
                  {
                    e.printStackTrace();
                  }
              }
          }

        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#rollbackCreate()
         */
        public void rollbackCreate()
          {
            try
              {
                // Drops the column again; any failure is printed rather than thrown to the chain.
                handleRemove();
              } catch (Exception e)
              {
                e.printStackTrace();
              }
          }
        private String generateDropColumn(ColumnDefinition column)
          {
            StringBuffer sql = new StringBuffer();
            // For table t and column c on a database other than Oracle or SQL Server, this gives
            // ALTER TABLE t DROP COLUMN "c", with the table name unquoted.
            sql.append("ALTER TABLE ").append(column.getTableName());
            sql.append(" DROP COLUMN ").append(column.getColumnName());
            return sql.toString();
          }
        /**
         * @see blackboard.persist.metadata.service.AttributeModificationHandler#handleRemove()
         */
        public void handleRemove() throws Exception
          {
            DbSchema schema = getSchema();
            try
              {
                // Runs the DROP COLUMN text directly instead of going through a schema drop
                // method, then closes the schema as handleCreate does.
                schema.executeSQL(generateDropColumn(_columnDefinition));
              } finally
              {
                try
                  {
                    if(schema != null)
                      {
                        schema.close();
                      }
                  } catch (SQLException e)
                  {
                    e.printStackTrace();
                  }
              }
          }
      }
  }
