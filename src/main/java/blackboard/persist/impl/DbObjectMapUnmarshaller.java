/*
 * An unmarshaller that also exposes the DbObjectMap it reads with.
 */
package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;

public interface DbObjectMapUnmarshaller extends DbUnmarshaller {

	public DbObjectMap getDbObjectMap();
}
