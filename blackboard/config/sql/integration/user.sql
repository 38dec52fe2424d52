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

## Number of users linked to an integration (getNumberOfIntegratedUsers); $map2 is the user table.
load.lms.integration.user.count =\
SELECT COUNT(*)
 FROM $map1.getTable("uli") JOIN $map2.getTable("u") ON u.pk1 = uli.users_pk1
 WHERE uli.lms_integrations_pk1 = ${param.lmsIntegrationId}

load.user.integrations.by.integration.id =\
SELECT $map1.getColumns("uli")
 FROM $map1.getTable("uli") JOIN $map2.getTable("u") ON u.pk1 = uli.users_pk1
 WHERE uli.lms_integrations_pk1 = ${param.lmsIntegrationId}
 ORDER BY u.user_id

## Users owned by an integration: linked to it and loaded through its data source.
load.all.users.owned.by.integration.id =\
SELECT uli.users_pk1
 FROM $map1.getTable("uli") JOIN $map2.getTable("li") ON li.pk1 = uli.lms_integrations_pk1
 JOIN users u ON u.pk1 = uli.users_pk1 AND u.data_src_pk1 = li.data_src_pk1
 WHERE li.pk1 = ${param.id}

## Any database other than Oracle takes this variant (UserLmsIntegrationDbLoaderImpl).
load.are.users.owned.by.integration.mssql =\
SELECT COUNT(*)
 FROM $map1.getTable("uli") JOIN $map2.getTable("li") ON li.pk1 = uli.lms_integrations_pk1
 JOIN users u ON u.pk1 = uli.users_pk1 AND u.data_src_pk1 = li.data_src_pk1
 WHERE li.pk1 = ${param.id}

## For each user linked to the integration, the number of integrations the user is linked to.
load.integration.count.for.users =\
SELECT uli.users_pk1, (SELECT COUNT(*) FROM $map1.getTable("o") WHERE o.users_pk1 = uli.users_pk1)
 FROM $map1.getTable("uli")
 WHERE uli.lms_integrations_pk1 = ${param.lmsIntegrationId}

## The user's link to the integration that owns the user (LmsIntegrationDbLoaderImpl); any
## database other than Oracle takes this variant.
load.ownedbyintegrationusers.by.integrated.userid_mssql =\
SELECT $map1.getColumns("uli")
 FROM $map1.getTable("uli") JOIN $map2.getTable("li") ON li.pk1 = uli.lms_integrations_pk1
 JOIN users u ON u.pk1 = uli.users_pk1 AND u.data_src_pk1 = li.data_src_pk1
 WHERE uli.users_pk1 = ${param.userId}
