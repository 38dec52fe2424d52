## Course roster (RosterDAO), PostgreSQL. Columns in the order RosterDAO reads them: last name,
## first name, user name, email, course role, email shown (users.email_ind), user pk1.

roster.load.all =\
SELECT u.lastname, u.firstname, u.user_id, u.email, cu.role, COALESCE(u.email_ind, 'N'), u.pk1
 FROM course_users cu JOIN users u ON u.pk1 = cu.users_pk1
 WHERE cu.crsmain_pk1 = ${param.course_id} AND cu.row_status = 0 AND u.row_status = 0
   AND COALESCE(cu.roster_ind, 'Y') = 'Y'
 ORDER BY u.lastname, u.firstname
