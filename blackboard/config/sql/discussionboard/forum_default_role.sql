## Default forum roles (ForumDefaultRoleDAO), PostgreSQL.

loadDefaultForumRoleByCourseRole =\
SELECT $map.getColumns("r") FROM $map.getTable("r") WHERE r.course_role = ${param.course_role}
