## Course settings of navigation items (CourseNavigationItemDbLoaderImpl), PostgreSQL.

## The course's settings of the navigation items of a family.
load.by.course.and.family =\
SELECT $map.getColumns("cn")
  FROM $map.getTable("cn") JOIN navigation_item n ON n.internal_handle = cn.internal_handle
 WHERE cn.crsmain_pk1 = ${param.crsmain_pk1} AND n.family = ${param.family}
 ORDER BY n.position, n.internal_handle
