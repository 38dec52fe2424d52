## Announcements with their author and course (AnnouncementManagerExImpl, AnnouncementDbLoaderImpl),
## PostgreSQL. $map is the announcement table; the author's firstname and lastname and the
## course_name are read by name (empty when there is none). Course announcements are type 'C',
## system ones 'S'. Available: started (or no start) and not ended (or no end). The user's
## courses: those of his enabled memberships, or for an observer ($observer) those of the users
## he observes.

announcement.get_announcement_list_for_course =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C'
#parse("available")
 ORDER BY a.permanent_ind DESC, a.order_num, a.subject

## With the system announcements shown in courses.
announcement.get_announcement_list_for_course_all =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE ((a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C')
        OR (a.announcement_type = 'S' AND COALESCE(a.show_on_courses, 'Y') = 'Y'))
#parse("available")
 ORDER BY a.announcement_type DESC, a.permanent_ind DESC, a.order_num, a.subject

## Every announcement of the course, available or not.
announcement.get_announcement_list_for_course_all_with_unavailable =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C'
 ORDER BY a.permanent_ind DESC, a.order_num, a.subject

announcement.get_announcement_list_for_course_since =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE a.crsmain_pk1 = ${param.course_id} AND a.announcement_type = 'C'
   AND a.start_date >= ${param.since_date}
#parse("available")
 ORDER BY a.permanent_ind DESC, a.order_num, a.subject

## The announcements of the user's courses and the system announcements.
announcement.get_announcement_list_all =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE (a.announcement_type = 'S' OR (a.announcement_type = 'C' AND a.crsmain_pk1 IN (
#parse("user.courses")
       )))
#parse("available")
 ORDER BY a.announcement_type DESC, a.crsmain_pk1, a.permanent_ind DESC, a.order_num, a.subject

announcement.get_announcement_list_since =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE (a.announcement_type = 'S' OR (a.announcement_type = 'C' AND a.crsmain_pk1 IN (
#parse("user.courses")
       )))
   AND a.start_date >= ${param.since_date}
#parse("available")
 ORDER BY a.announcement_type DESC, a.crsmain_pk1, a.permanent_ind DESC, a.order_num, a.subject

## Only the announcements of one type ('C' of the user's courses, or 'S').
announcement.get_announcement_list_for_announce_type =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE a.announcement_type = ${param.announce_type}
   AND (a.announcement_type = 'S' OR a.crsmain_pk1 IN (
#parse("user.courses")
       ))
#parse("available")
 ORDER BY a.crsmain_pk1, a.permanent_ind DESC, a.order_num, a.subject

announcement.get_announcement_list_for_announce_type_since =\
SELECT $map.getColumns("a"), COALESCE(u.firstname, '') AS firstname, COALESCE(u.lastname, '') AS lastname,
       COALESCE(c.course_name, '') AS course_name
#parse("from.author.course")
 WHERE a.announcement_type = ${param.announce_type}
   AND (a.announcement_type = 'S' OR a.crsmain_pk1 IN (
#parse("user.courses")
       ))
   AND a.start_date >= ${param.since_date}
#parse("available")
 ORDER BY a.crsmain_pk1, a.permanent_ind DESC, a.order_num, a.subject

## System announcements shown on the login page, at most $numOfAnnouncements when it is set.
announcement.load_system_announcements_on_login_page =\
SELECT $map.getColumns("a") FROM $map.getTable("a")
 WHERE a.announcement_type = 'S' AND a.show_on_login = 'Y'
#parse("available")
 ORDER BY a.permanent_ind DESC, a.start_date DESC, a.order_num, a.subject
#if($numOfAnnouncements)
 LIMIT $numOfAnnouncements
#end

## Parts of the queries above (included with #parse).
from.author.course =\
  FROM $map.getTable("a")
  LEFT OUTER JOIN users u ON u.pk1 = a.users_pk1
  LEFT OUTER JOIN course_main c ON c.pk1 = a.crsmain_pk1

available =\
   AND (a.start_date IS NULL OR a.start_date <= CURRENT_TIMESTAMP)
   AND (a.end_date IS NULL OR a.end_date >= CURRENT_TIMESTAMP)

user.courses =\
         SELECT cu.crsmain_pk1 FROM course_users cu
          WHERE cu.available_ind = 'Y' AND cu.row_status = 0
#if($observer)
            AND cu.users_pk1 IN (SELECT o.users_pk1 FROM observer_user o
                                  WHERE o.observer_pk1 = ${param.user_id} AND COALESCE(o.row_status, 0) = 0)
#else
            AND cu.users_pk1 = ${param.user_id}
#end
