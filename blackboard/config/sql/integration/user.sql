## Users linked to external course systems (UserLmsIntegrationDbLoaderImpl), PostgreSQL.

load.user.by.lms.username =\
SELECT $map1.getColumns("u")
 FROM $map1.getTable("u") JOIN $map2.getTable("uli") ON uli.users_pk1 = u.pk1
 WHERE uli.lms_integrations_pk1 = ${param.lmsIntegrationId} AND uli.lms_username = ${param.lmsUsername}

## The links of one user; those of AS9 connectors only when includeASIntegration is set.
load.user.lms.integrations.by.userid =\
SELECT $map1.getColumns("uli")
 FROM $map1.getTable("uli") JOIN $map2.getTable("li") ON li.pk1 = uli.lms_integrations_pk1
 JOIN $map3.getTable("u") ON u.pk1 = uli.users_pk1
 WHERE uli.users_pk1 = ${param.userId}
#if(!$includeASIntegration)
 AND (li.target_system IS NULL OR UPPER(li.target_system) <> 'AS9')
#end
