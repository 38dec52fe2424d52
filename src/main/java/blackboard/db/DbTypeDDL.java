package blackboard.db;

/**
 * This interface is used to mark all objects which represent a database
 * entity, such as:
 * <ul><li>Schemata - a Schema is equivalent to a Microsoft SQL database or an
 * Oracle Tablespace.</li>
 * <li>Tables - the basic container for data</li>
 * <li>Indices - indices help to look up data in a table fast</li>
 * <li>Views - a stored select statement, which is treated like a table</li>
 * <li>Stored Procedures - a sub routine which is executed on the server side
 * of the connection</li>
 * <li>Constraints - a rule the data has to follow in order to be stored</li>
 * </ul>
 */
public interface DbTypeDDL
{
}
