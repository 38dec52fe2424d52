/*
 * Builds the one shared mapping between VcServer properties and vc_server table columns, which the
 * loader and persister pass to their queries. The static block fills MAP once, when the class is
 * first loaded, so MAP is already built when any query reads it.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.VcServer;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class VcServerDbMap
{
	public static DbObjectMap MAP = null;

	static
	{
		MAP = new DbBbObjectMap( VcServer.class, "vc_server" );
		// Unlike every other column, pk1 is marked OUTPUT and NONE instead of INPUT and INPUT, and
		// it alone passes true as the last argument.
		MAP.addMapping( new DbIdMapping( "id", VcServer.DATA_TYPE, "pk1",
				DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true ) );
		MAP.addMapping( new DbStringMapping( "Host", "host", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
		MAP.addMapping( new DbIntegerMapping( "TcpPort", "tcp_port", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
		MAP.addMapping( new DbIntegerMapping( "HttpPort", "http_port", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
		// These property names are the strings queries use in addWhere, as the loader does with
		// "IsOnline".
		MAP.addMapping( new DbBooleanMapping( "IsOnline", "online_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
		MAP.addMapping( new DbBooleanMapping( "IsSecure", "https_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
	}
}
