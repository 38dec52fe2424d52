## Course memberships with their users (CourseMembershipDAO), PostgreSQL. $map1 is the membership
## table, $map2 the user table, $map3 (where added) the batch UID table of the memberships; the
## row transformers read the objects in that order. A user or membership is enabled when its
## row_status is 0; a course when its row_status is 0. Instructors have the role 'P'.

load.by.id.heavy =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
 WHERE cu.pk1 = ${param.id}

load.by.id.heavy.with.batchuid =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u"), $map3.getColumns("b")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
  LEFT OUTER JOIN $map3.getTable("b") ON b.course_users_pk1 = cu.pk1
 WHERE cu.pk1 = ${param.id}

load.by.id.with.batchuid =\
SELECT $map1.getColumns("cu"), $map2.getColumns("b")
  FROM $map1.getTable("cu") LEFT OUTER JOIN $map2.getTable("b") ON b.course_users_pk1 = cu.pk1
 WHERE cu.pk1 = ${param.id}

## The enabled memberships of a user, optionally only the available ones and only in enabled
## courses.
load.by.userid.heavy =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
#if($excludeDisabledCourses)
  JOIN course_main c ON c.pk1 = cu.crsmain_pk1 AND c.row_status = 0
#end
 WHERE cu.users_pk1 = ${param.userId} AND cu.row_status = 0
#if($onlyAvailable)
   AND cu.available_ind = 'Y'
#end

load.by.courseid.and.role.heavy =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.courseId} AND cu.role = ${param.roleId} AND cu.row_status = 0
 ORDER BY u.lastname, u.firstname, u.user_id

## One membership; its row status is compared when useStatusCondition is set.
load.by.courseid.and.userid.heavy =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.courseId} AND cu.users_pk1 = ${param.userId}
#if($useStatusCondition)
   AND cu.row_status = ${param.rowStatus}
#end
#if($availableMembershipsOnly)
   AND cu.available_ind = 'Y'
#end

## Memberships of enabled users in a course (lite: without the role condition).
load.for.enabled.users.by.courseid.lite =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.courseId} AND cu.row_status = 0 AND u.row_status = 0
 ORDER BY u.lastname, u.firstname, u.user_id

load.for.enabled.users.by.courseid.and.role.heavy =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.courseId} AND cu.role = ${param.roleId}
   AND cu.row_status = 0 AND u.row_status = 0
#if($onlyAvailable)
   AND cu.available_ind = 'Y' AND u.available_ind = 'Y'
#end
 ORDER BY u.lastname, u.firstname, u.user_id

## The enabled, available instructors of the enabled courses the user is enrolled in.
load.enabled.instructors.by.user =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
  JOIN course_main c ON c.pk1 = cu.crsmain_pk1 AND c.row_status = 0
 WHERE cu.role = 'P' AND cu.row_status = 0 AND cu.available_ind = 'Y'
   AND u.row_status = 0 AND u.available_ind = 'Y'
   AND cu.crsmain_pk1 IN (SELECT m.crsmain_pk1 FROM course_users m
                           WHERE m.users_pk1 = ${param.userId} AND m.row_status = 0)

## The memberships of a course. Conditions: activeMembershipsOnly (enabled memberships),
## activeUsersOnly (enabled users), rolesSearchCriteria (a condition on the role column),
## actAsInstructor (a condition on the role's course_roles row cr), userSearchCriteria (a
## condition on the user u).
load.by.courseid.with.batchuid =\
SELECT $map1.getColumns("cu"), $map2.getColumns("b")
  FROM $map1.getTable("cu") LEFT OUTER JOIN $map2.getTable("b") ON b.course_users_pk1 = cu.pk1
#if($activateActAsInstructor)
  JOIN course_roles cr ON cr.course_role = cu.role
#end
 WHERE cu.crsmain_pk1 = ${param.courseId}
#parse("membership.conditions")
 ORDER BY cu.enrollment_date, cu.pk1

load.by.courseid.heavy =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
#if($activateActAsInstructor)
  JOIN course_roles cr ON cr.course_role = cu.role
#end
 WHERE cu.crsmain_pk1 = ${param.courseId}
#parse("membership.conditions")
#parse("user.conditions")
 ORDER BY u.lastname, u.firstname, u.user_id

load.by.courseid.heavy.with.batchuid =\
SELECT $map1.getColumns("cu"), $map2.getColumns("u"), $map3.getColumns("b")
  FROM $map1.getTable("cu") JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
  LEFT OUTER JOIN $map3.getTable("b") ON b.course_users_pk1 = cu.pk1
#if($activateActAsInstructor)
  JOIN course_roles cr ON cr.course_role = cu.role
#end
 WHERE cu.crsmain_pk1 = ${param.courseId}
#parse("membership.conditions")
#parse("user.conditions")
 ORDER BY u.lastname, u.firstname, u.user_id

## Number of memberships of a course (the users table when needsUsersTable; instructorRoleOnly:
## roles that act as instructor).
load.count.by.courseid =\
SELECT COUNT(cu.pk1)
  FROM $map1.getTable("cu")
#if($needsUsersTable)
  JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
#end
#if($instructorRoleOnly)
  JOIN course_roles cr ON cr.course_role = cu.role AND cr.act_as_instructor_ind = 'Y'
#end
 WHERE cu.crsmain_pk1 = ${param.courseId}
#parse("membership.conditions")
#parse("user.conditions")

## As load.count.by.courseid, grouped: groupBySelect is "select <expression>, count(cu.pk1)" and
## groupByCriteria "group by <expression>".
select.counts.by.courseid.groupby =\
$groupBySelect
  FROM $map1.getTable("cu")
#if($needsUsersTable)
  JOIN $map2.getTable("u") ON u.pk1 = cu.users_pk1
#end
#if($instructorRoleOnly)
  JOIN course_roles cr ON cr.course_role = cu.role AND cr.act_as_instructor_ind = 'Y'
#end
 WHERE cu.crsmain_pk1 = ${param.courseId}
#parse("membership.conditions")
#parse("user.conditions")
 $groupByCriteria

## Conditions shared by the course queries above (included with #parse).
membership.conditions =\
#if($activeMembershipsOnly)
   AND cu.row_status = 0
#end
#if($activateRolesSearch)
   AND $rolesSearchCriteria
#end
#if($activateActAsInstructor)
   AND $actAsInstructor
#end

user.conditions =\
#if($activeUsersOnly)
   AND u.row_status = 0
#end
#if($activateUserSearch)
   AND $userSearchCriteria
#end
