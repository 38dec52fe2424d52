/*
 * Builds, once when the class is initialised, the single shared mapping between PortalRole
 * properties and the INSTITUTION_ROLES table. The role loader and persister in this package pass
 * MAP to their queries and to doPersist, so every property name and column registered here is what
 * their select lists, where clauses and writes resolve against.
 */
package blackboard.persist.role.impl;

import blackboard.data.datasource.DataSource;
import blackboard.data.role.PortalRole;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Database mapping of PortalRole objects to the INSTITUTION_ROLES table.
 *
 */
public class PortalRoleDbMap
{
	/**
	 * PortalRoleDbMap map
	 */
	public static DbObjectMap MAP = null;

	/**
	 * Runs before any code can read MAP, so callers never see it null. The loader's addWhere calls
	 * use the property names "id", "RoleName", "RoleID", "RowStatus" and "IsRemovable", so
	 * renaming any of them here breaks those queries.
	 */
	static
	{
		MAP = new DbBbObjectMap(PortalRole.class, "INSTITUTION_ROLES");

		// The key property "id" maps to pk1, the column the loader's hand-written joins compare
		// against (pr.pk1). Unlike every other mapping here, its two use arguments are OUTPUT and
		// NONE rather than INPUT and INPUT.
		MAP.addMapping(new DbIdMapping(
				"id",
				PortalRole.DATA_TYPE,
				"pk1",
				DbMapping.Use.OUTPUT,
                DbMapping.Use.NONE,
				true));

		MAP.addMapping(new DbStringMapping(
				"RoleName",
				"role_name",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false,
                true));

		MAP.addMapping(new DbStringMapping(
				"RoleID",
				"role_id",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false,
				true));

		MAP.addMapping(new DbStringMapping(
				"Description",
				"description",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false,
                true));

		// Stored as an Id typed with DataSource.DATA_TYPE rather than PortalRole.DATA_TYPE,
		// because data_src_pk1 refers to a data source row.
		MAP.addMapping(new DbIdMapping(
				"DataSourceId",
				DataSource.DATA_TYPE,
				"data_src_pk1",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbBooleanMapping(
				"IsGuest",
				"guest_ind",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbBooleanMapping(
				"IsRemovable",
				"removable_ind",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false));

		MAP.addMapping(new DbBooleanMapping(
				"IsSelfSelectable",
				"self_selectable_ind",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false));

		// The loader's queries all filter on this column equal to 0.
		MAP.addMapping(new DbIntegerMapping(
				"RowStatus",
				"row_status",
				DbMapping.Use.INPUT,
				DbMapping.Use.INPUT,
				false));
	}
}
