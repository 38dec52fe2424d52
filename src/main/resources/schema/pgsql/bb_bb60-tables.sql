-- Tables of the installation database (bb_bb60) beyond those of bb_bb60.sql, generated from the
-- object mappings of the code (the *DbMap classes and the classes annotated with @Table/@Column)
-- and, at the end, from the SQL of the code for a few tables no mapping describes. Where several
-- mappings describe one table their columns are united. References to other tables are plain
-- integer columns without foreign keys.
-- Ids: pk1 is an integer drawn from the sequence <table>_seq (its default), as the inserts leave
-- the id to the database. Booleans are char(1) holding 'Y'/'N'. Dates are timestamps; created
-- and modified dates, which the mappings never write, default to CURRENT_TIMESTAMP. Strings and enumerations stored by code are varchar, long texts text,
-- longs (sizes, money, row versions) bigint, floating-point numbers double precision; enumerations
-- stored by ordinal are integer; where one mapping stores an enumeration as a code string and
-- another by ordinal, the column is varchar (an integer parameter is cast on assignment).
-- Views that mappings read (names ending in _vw) and the database functions and procedures the
-- code calls are created at the end, those that the jobs reach. Tables the code only reads and
-- never writes are filled by triggers there where the code expects the database to keep them
-- (x_staffinformation, x_course_contents, x_msg_main, user_event); the others (conference_by_course,
-- cache_tokens) are plain tables that nothing here fills.
-- Load after bb_bb60.sql with: psql -v ON_ERROR_STOP=1 -d bb_bb60 -f bb_bb60-tables.sql

-- activity_accumulator (TrackingEventDbMap)
CREATE SEQUENCE activity_accumulator_seq;
CREATE TABLE activity_accumulator (
  pk1 integer NOT NULL DEFAULT nextval('activity_accumulator_seq') PRIMARY KEY,
  content_pk1 integer,
  course_pk1 integer,
  user_pk1 integer,
  forum_pk1 integer,
  group_pk1 integer,
  data varchar,
  internal_handle varchar,
  messages text,
  status integer,
  session_id integer,
  timestamp timestamp,
  event_type varchar
);

-- addressbook (AddressBookEntry (@Table))
CREATE SEQUENCE addressbook_seq;
CREATE TABLE addressbook (
  pk1 integer NOT NULL DEFAULT nextval('addressbook_seq') PRIMARY KEY,
  users_pk1 integer,
  title varchar,
  firstname varchar,
  middlename varchar,
  lastname varchar,
  email varchar,
  job_title varchar,
  company varchar,
  department varchar,
  street_1 varchar,
  street_2 varchar,
  city varchar,
  state varchar,
  zip_code varchar,
  country varchar,
  b_phone_1 varchar,
  b_phone_2 varchar,
  h_phone_1 varchar,
  h_phone_2 varchar,
  m_phone varchar,
  b_fax varchar,
  webpage varchar
);

-- announcements (AnnouncementDbMap)
CREATE SEQUENCE announcements_seq;
CREATE TABLE announcements (
  pk1 integer NOT NULL DEFAULT nextval('announcements_seq') PRIMARY KEY,
  users_pk1 integer,
  crsmain_pk1 integer,
  subject varchar,
  start_date timestamp,
  end_date timestamp,
  permanent_ind char(1),
  announcement text,
  text_format_type varchar,
  order_num integer,
  subject_color varchar,
  show_on_login char(1),
  show_on_courses char(1),
  push_notify char(1),
  announcement_type varchar
);

-- application (NavigationApplicationDbMap)
CREATE SEQUENCE application_seq;
CREATE TABLE application (
  pk1 integer NOT NULL DEFAULT nextval('application_seq') PRIMARY KEY,
  plugins_pk1 integer,
  proxy_tools_pk1 integer,
  allow_guest_mask integer,
  allow_observer_mask integer,
  application varchar,
  can_allow_guest_ind char(1),
  can_allow_observer_ind char(1),
  can_relabel_ind char(1),
  can_configure_ind char(1),
  configure_url varchar,
  description varchar,
  enabled_mask integer,
  relabel_ind char(1),
  label varchar,
  large_icon varchar,
  name varchar,
  small_icon varchar,
  ssl_ind char(1),
  system_tool_ind char(1),
  course_tool_ind char(1),
  org_tool_ind char(1),
  group_tool_ind char(1)
);

-- application_label (ApplicationLabelDbMap)
CREATE SEQUENCE application_label_seq;
CREATE TABLE application_label (
  pk1 integer NOT NULL DEFAULT nextval('application_label_seq') PRIMARY KEY,
  application varchar,
  label varchar
);

-- application_setting (NavigationApplicationSetting (@Table))
CREATE SEQUENCE application_setting_seq;
CREATE TABLE application_setting (
  pk1 integer NOT NULL DEFAULT nextval('application_setting_seq') PRIMARY KEY,
  mi_affiliate_context_pk1 integer,
  application varchar,
  enabled_ind char(1),
  setting_type varchar,
  is_course_setting_ind char(1)
);

-- association_entity (AssociationEntityMappingFactory)
CREATE SEQUENCE association_entity_seq;
CREATE TABLE association_entity (
  pk1 integer NOT NULL DEFAULT nextval('association_entity_seq') PRIMARY KEY,
  clp_sog_pk1 integer,
  clp_sog_activity_pk1 integer,
  prtfl_tmplt_pk1 integer,
  evdnc_tmplt_pk1 integer,
  er_eval_session_pk1 integer,
  er_item_pk1 integer,
  gradebook_main_pk1 integer,
  qti_asi_data_pk1 integer
);

-- attempt (AttemptDbMap, AttemptDetail (@Table), FullAttempt (@Table))
CREATE SEQUENCE attempt_seq;
CREATE TABLE attempt (
  pk1 integer NOT NULL DEFAULT nextval('attempt_seq') PRIMARY KEY,
  qti_result_data_pk1 integer,
  gradebook_grade_pk1 integer,
  grade varchar,
  score double precision,
  attempt_date timestamp,
  date_added timestamp,
  date_modified timestamp DEFAULT CURRENT_TIMESTAMP,
  status varchar,
  linkrefid varchar,
  student_comments text,
  student_submission text,
  text_format_type varchar,
  instructor_comments text,
  instructor_notes text,
  comment_public_ind char(1),
  exempt_ind char(1) DEFAULT 'N',
  group_attempt_pk1 integer,
  override_ind char(1) DEFAULT 'N',
  notes_format_type varchar,
  feedback_format_type varchar,
  latest_ind char(1)
);

-- attempt_files (AttemptFileDbMap)
CREATE TABLE attempt_files (
  files_pk1 integer,
  attempt_pk1 integer,
  file_type varchar
);

-- attempt_receipt (AttemptReceipt (@Table))
CREATE SEQUENCE attempt_receipt_seq;
CREATE TABLE attempt_receipt (
  pk1 integer NOT NULL DEFAULT nextval('attempt_receipt_seq') PRIMARY KEY,
  crs_main_pk1 integer,
  gradable_item_pk1 integer,
  attempt_pk1 integer,
  group_attempt_pk1 integer,
  users_pk1 integer,
  uuid varchar,
  submission_date timestamp,
  submitted_content_size bigint
);

-- attempt_receipt_file (AttemptReceiptFile (@Table))
CREATE SEQUENCE attempt_receipt_file_seq;
CREATE TABLE attempt_receipt_file (
  pk1 integer NOT NULL DEFAULT nextval('attempt_receipt_file_seq') PRIMARY KEY,
  attempt_receipt_pk1 integer,
  files_pk1 integer,
  file_name varchar,
  file_size bigint
);

-- attempt_receipt_user (AttemptReceiptUser (@Table))
CREATE SEQUENCE attempt_receipt_user_seq;
CREATE TABLE attempt_receipt_user (
  pk1 integer NOT NULL DEFAULT nextval('attempt_receipt_user_seq') PRIMARY KEY,
  attempt_receipt_pk1 integer,
  users_pk1 integer,
  user_name varchar,
  full_name varchar,
  submitter_ind char(1)
);

-- attribute_definition (AttributeDefinitionDbBbObjectMap)
CREATE SEQUENCE attribute_definition_seq;
CREATE TABLE attribute_definition (
  pk1 integer NOT NULL DEFAULT nextval('attribute_definition_seq') PRIMARY KEY,
  name varchar,
  description varchar,
  label varchar,
  table_name varchar,
  column_name varchar,
  column_name_2 varchar,
  column_name_3 varchar,
  attribute_def_type varchar,
  is_external char(1),
  is_secure char(1),
  is_securable char(1),
  user_visible_ind char(1),
  writable_ind char(1),
  is_system_required char(1),
  entity_datatype varchar,
  value_type varchar,
  status varchar,
  enum_attribute_type_pk1 integer
);

-- attribute_list_column (AttributeListColumnDefinitionDbMap)
CREATE SEQUENCE attribute_list_column_seq;
CREATE TABLE attribute_list_column (
  pk1 integer NOT NULL DEFAULT nextval('attribute_list_column_seq') PRIMARY KEY,
  attr_list_col_set_pk1 integer,
  attribute_name varchar,
  attribute_datatype varchar,
  permanent char(1),
  sortable char(1),
  initial_sort char(1),
  reference char(1),
  position integer,
  label varchar,
  lock_type varchar
);

-- attribute_list_column_set (AttributeListDbMap)
CREATE SEQUENCE attribute_list_column_set_seq;
CREATE TABLE attribute_list_column_set (
  pk1 integer NOT NULL DEFAULT nextval('attribute_list_column_set_seq') PRIMARY KEY,
  entity_datatype varchar,
  handle varchar,
  customizable char(1),
  type varchar
);

-- attribute_list_perm_column (PermanentColumnDefinitionDbMap)
CREATE SEQUENCE attribute_list_perm_column_seq;
CREATE TABLE attribute_list_perm_column (
  pk1 integer NOT NULL DEFAULT nextval('attribute_list_perm_column_seq') PRIMARY KEY,
  attr_list_col_set_pk1 integer,
  attribute_name varchar,
  attribute_datatype varchar,
  reference char(1)
);

-- auth_one_time_login (AuthenticationOneTimeLogin (@Table))
CREATE SEQUENCE auth_one_time_login_seq;
CREATE TABLE auth_one_time_login (
  pk1 integer NOT NULL DEFAULT nextval('auth_one_time_login_seq') PRIMARY KEY,
  users_pk1 integer,
  ticket varchar,
  entry_code varchar,
  expiration_date timestamp
);

-- auth_provider (AuthenticationProvider (@Table))
CREATE SEQUENCE auth_provider_seq;
CREATE TABLE auth_provider (
  pk1 integer NOT NULL DEFAULT nextval('auth_provider_seq') PRIMARY KEY,
  name varchar,
  description varchar,
  enabled_ind char(1),
  configured_ind char(1),
  extension_id varchar,
  extended_data text,
  lookup_method varchar,
  icon_loc varchar,
  icon_txt varchar,
  restricted_hosts varchar,
  position integer
);
-- The default provider, whose fixed id _1_1 the code loads and never makes
-- (DefaultAuthenticationProvider.getId): username and password checked against table users.
INSERT INTO auth_provider (pk1, name, enabled_ind, configured_ind, extension_id, lookup_method, position)
  VALUES (1, 'Default', 'Y', 'Y', 'blackboard.platform.defaultAuthProviderType', 'U', 1);
SELECT setval('auth_provider_seq', 1);

-- auth_provider_log (AuthenticationLogEntry (@Table))
CREATE SEQUENCE auth_provider_log_seq;
CREATE TABLE auth_provider_log (
  pk1 integer NOT NULL DEFAULT nextval('auth_provider_log_seq') PRIMARY KEY,
  log_date timestamp,
  auth_provider_pk1 integer,
  ip_address varchar,
  user_agent varchar,
  dest_server varchar,
  event_type varchar,
  log_message varchar,
  appserver_id varchar,
  username varchar
);

-- auth_provider_log_counts (AuthenticationProviderLogCounts (@Table))
CREATE SEQUENCE auth_provider_log_counts_seq;
CREATE TABLE auth_provider_log_counts (
  pk1 integer NOT NULL DEFAULT nextval('auth_provider_log_counts_seq') PRIMARY KEY,
  auth_provider_pk1 integer,
  login_cnt integer,
  failed_login_username_cnt integer,
  failed_login_password_cnt integer,
  logout_cnt integer,
  expire_cnt integer,
  error_cnt integer,
  info_cnt integer,
  login_created_cnt integer,
  last_clear_dt timestamp,
  last_entry_dt timestamp
);

-- avl_crit (AvailabilityCriteriaDbMap)
CREATE SEQUENCE avl_crit_seq;
CREATE TABLE avl_crit (
  pk1 integer NOT NULL DEFAULT nextval('avl_crit_seq') PRIMARY KEY,
  start_date timestamp,
  end_date timestamp,
  max_score double precision,
  min_score double precision,
  avl_rule_pk1 integer,
  reviewed_content_pk1 integer,
  gradebook_main_pk1 integer,
  crit_type varchar
);

-- avl_crit_acl_group (ACLGroupPredicateDbMap)
CREATE SEQUENCE avl_crit_acl_group_seq;
CREATE TABLE avl_crit_acl_group (
  pk1 integer NOT NULL DEFAULT nextval('avl_crit_acl_group_seq') PRIMARY KEY,
  avl_crit_pk1 integer,
  groups_pk1 integer
);

-- avl_crit_acl_portal_role (ACLPortalRolePredicateDbMap)
CREATE SEQUENCE avl_crit_acl_portal_role_seq;
CREATE TABLE avl_crit_acl_portal_role (
  pk1 integer NOT NULL DEFAULT nextval('avl_crit_acl_portal_role_seq') PRIMARY KEY,
  avl_crit_pk1 integer,
  portal_role_pk1 integer
);

-- avl_crit_acl_user (ACLUserPredicateDbMap)
CREATE SEQUENCE avl_crit_acl_user_seq;
CREATE TABLE avl_crit_acl_user (
  pk1 integer NOT NULL DEFAULT nextval('avl_crit_acl_user_seq') PRIMARY KEY,
  avl_crit_pk1 integer,
  users_pk1 integer
);

-- avl_rule (AvailabilityRuleDbMap)
CREATE SEQUENCE avl_rule_seq;
CREATE TABLE avl_rule (
  pk1 integer NOT NULL DEFAULT nextval('avl_rule_seq') PRIMARY KEY,
  title varchar,
  course_contents_pk1 integer
);

-- bb_config_registry (SystemConfigRegistryDbMap)
CREATE SEQUENCE bb_config_registry_seq;
CREATE TABLE bb_config_registry (
  pk1 integer NOT NULL DEFAULT nextval('bb_config_registry_seq') PRIMARY KEY,
  hostname varchar,
  bb_config_props text
);

-- blog_comment (BlogEntryComment (@Table))
CREATE SEQUENCE blog_comment_seq;
CREATE TABLE blog_comment (
  pk1 integer NOT NULL DEFAULT nextval('blog_comment_seq') PRIMARY KEY,
  description text,
  blog_entry_pk1 integer,
  creator_user_id integer,
  anonymous_ind char(1),
  creation_date timestamp
);

-- blog_entry (BlogEntry (@Table))
CREATE SEQUENCE blog_entry_seq;
CREATE TABLE blog_entry (
  pk1 integer NOT NULL DEFAULT nextval('blog_entry_seq') PRIMARY KEY,
  title varchar,
  description text,
  text_format_type varchar,
  blog_pk1 integer,
  creator_user_id integer,
  anonymous_ind char(1),
  comment_modified_date timestamp,
  comment_added_date timestamp,
  status varchar,
  creation_date timestamp,
  update_date timestamp
);

-- blog_entry_files (BlogEntryFileDbMap)
CREATE SEQUENCE blog_entry_files_seq;
CREATE TABLE blog_entry_files (
  pk1 integer NOT NULL DEFAULT nextval('blog_entry_files_seq') PRIMARY KEY,
  files_pk1 integer,
  blog_entry_pk1 integer
);

-- blog_entry_user_status (BlogEntryUserStatus (@Table))
CREATE SEQUENCE blog_entry_user_status_seq;
CREATE TABLE blog_entry_user_status (
  pk1 integer NOT NULL DEFAULT nextval('blog_entry_user_status_seq') PRIMARY KEY,
  blog_entry_pk1 integer,
  course_users_pk1 integer,
  entry_last_seen_date timestamp,
  comment_last_seen_date timestamp
);

-- blogs (Blog (@Table))
CREATE SEQUENCE blogs_seq;
CREATE TABLE blogs (
  pk1 integer NOT NULL DEFAULT nextval('blogs_seq') PRIMARY KEY,
  allow_anonymous_ind char(1),
  title varchar,
  description text,
  text_format_type varchar,
  entry_modified_date timestamp,
  comment_modified_date timestamp,
  type varchar,
  index_type varchar,
  allow_mod_entry char(1),
  allow_mod_comments char(1),
  viewable_by_all char(1),
  update_date timestamp,
  start_date timestamp,
  end_date timestamp,
  allow_grading char(1),
  grade_handle varchar,
  group_attempt_pk1 integer,
  crsmain_pk1 integer,
  available_ind char(1),
  journal_ind char(1),
  groups_pk1 integer
);

-- blti_domain_config (BasicLTIDomainConfig (@Table))
CREATE SEQUENCE blti_domain_config_seq;
CREATE TABLE blti_domain_config (
  pk1 integer NOT NULL DEFAULT nextval('blti_domain_config_seq') PRIMARY KEY,
  config_status varchar,
  auth_key varchar,
  auth_secret varchar,
  send_user_data varchar,
  send_role_ind char(1),
  send_name_ind char(1),
  send_email_ind char(1),
  send_batch_uid_ind char(1),
  use_splash_ind char(1),
  splash_message text,
  splash_format_type varchar
);

-- blti_domain_host (BasicLTIDomainHost (@Table))
CREATE SEQUENCE blti_domain_host_seq;
CREATE TABLE blti_domain_host (
  pk1 integer NOT NULL DEFAULT nextval('blti_domain_host_seq') PRIMARY KEY,
  blti_domain_config_pk1 integer,
  domain_name varchar,
  primary_ind char(1)
);

-- blti_link_cred (BasicLTILinkCredential (@Table))
CREATE SEQUENCE blti_link_cred_seq;
CREATE TABLE blti_link_cred (
  pk1 integer NOT NULL DEFAULT nextval('blti_link_cred_seq') PRIMARY KEY,
  course_contents_pk1 integer,
  auth_key varchar,
  auth_secret varchar
);

-- blti_placement (BasicLTIPlacement (@Table))
CREATE SEQUENCE blti_placement_seq;
CREATE TABLE blti_placement (
  pk1 integer NOT NULL DEFAULT nextval('blti_placement_seq') PRIMARY KEY,
  blti_domain_config_pk1 integer,
  placement_type varchar,
  name varchar,
  description varchar,
  handle varchar,
  url varchar,
  auth_key varchar,
  auth_secret varchar,
  content_handlers_pk1 integer,
  icon_name varchar
);

-- blti_provider_cred (BasicLTIProviderCredential (@Table))
CREATE SEQUENCE blti_provider_cred_seq;
CREATE TABLE blti_provider_cred (
  pk1 integer NOT NULL DEFAULT nextval('blti_provider_cred_seq') PRIMARY KEY,
  auth_key varchar,
  auth_secret varchar,
  domain_name varchar
);

-- blti_provider_cred_perm (BasicLTIProviderCredPermission (@Table))
CREATE SEQUENCE blti_provider_cred_perm_seq;
CREATE TABLE blti_provider_cred_perm (
  pk1 integer NOT NULL DEFAULT nextval('blti_provider_cred_perm_seq') PRIMARY KEY,
  blti_provider_cred_pk1 integer,
  permission varchar
);

-- brands (BrandAssociationDbMap)
CREATE SEQUENCE brands_seq;
CREATE TABLE brands (
  pk1 integer NOT NULL DEFAULT nextval('brands_seq') PRIMARY KEY,
  virtual_hosts_pk1 integer,
  institution_roles_pk1 integer,
  hostname varchar,
  available_ind char(1)
);

-- buttonstyles (ButtonStyleDbMap)
CREATE SEQUENCE buttonstyles_seq;
CREATE TABLE buttonstyles (
  pk1 integer NOT NULL DEFAULT nextval('buttonstyles_seq') PRIMARY KEY,
  bttnstyls_type varchar,
  shape varchar,
  textcolor varchar,
  style varchar,
  description varchar
);

-- calendar (CalendarEntryDbMap)
CREATE SEQUENCE calendar_seq;
CREATE TABLE calendar (
  pk1 integer NOT NULL DEFAULT nextval('calendar_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  users_pk1 integer,
  crsmain_pk1 integer,
  event_type varchar,
  subject varchar,
  message text,
  text_format_type varchar,
  start_date timestamp,
  end_date timestamp
);

-- cartridge (CartridgeDbMap)
CREATE SEQUENCE cartridge_seq;
CREATE TABLE cartridge (
  pk1 integer NOT NULL DEFAULT nextval('cartridge_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  cartridge_id varchar,
  publisher_name varchar,
  title varchar,
  description text,
  secret varchar,
  requesturl varchar,
  serialno varchar,
  type varchar,
  instid bigint,
  orgid bigint,
  license_text text
);

-- cartridge_download (CartridgeDownload (@Table))
CREATE SEQUENCE cartridge_download_seq;
CREATE TABLE cartridge_download (
  pk1 integer NOT NULL DEFAULT nextval('cartridge_download_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  row_status integer,
  cartrg_session_id varchar,
  download_status integer
);

-- channel (ChannelDbMap)
CREATE SEQUENCE channel_seq;
CREATE TABLE channel (
  pk1 integer NOT NULL DEFAULT nextval('channel_seq') PRIMARY KEY,
  plugins_pk1 integer,
  title varchar,
  channel_url varchar,
  data_url varchar,
  ext_ref varchar,
  description text,
  image_url varchar,
  update_frequency integer,
  update_date timestamp
);

-- channel_item (ChannelItemDbMap)
CREATE SEQUENCE channel_item_seq;
CREATE TABLE channel_item (
  pk1 integer NOT NULL DEFAULT nextval('channel_item_seq') PRIMARY KEY,
  channel_pk1 integer,
  title varchar,
  url varchar,
  search_field varchar,
  description text
);

-- classifications (ClassificationDbMap)
CREATE SEQUENCE classifications_seq;
CREATE TABLE classifications (
  pk1 integer NOT NULL DEFAULT nextval('classifications_seq') PRIMARY KEY,
  data_src_pk1 integer,
  title varchar,
  batch_uid varchar,
  row_status integer,
  parent_pk1 integer
);

-- cntnt (ContentAreaDbMap)
CREATE SEQUENCE cntnt_seq;
CREATE TABLE cntnt (
  pk1 integer NOT NULL DEFAULT nextval('cntnt_seq') PRIMARY KEY,
  users_pk1 integer,
  parent_pk1 integer,
  title varchar,
  description varchar,
  txt text,
  txt_type varchar,
  tab_status_style varchar,
  tab_status_build varchar,
  tab_status_reflect varchar,
  tab_status_settings varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- cntnt_comment (ContentAreaDbMap)
CREATE SEQUENCE cntnt_comment_seq;
CREATE TABLE cntnt_comment (
  pk1 integer NOT NULL DEFAULT nextval('cntnt_comment_seq') PRIMARY KEY,
  cntnt_pk1 integer,
  user_comment_pk1 integer
);

-- cntnt_file (ContentAreaDbMap)
CREATE SEQUENCE cntnt_file_seq;
CREATE TABLE cntnt_file (
  pk1 integer NOT NULL DEFAULT nextval('cntnt_file_seq') PRIMARY KEY,
  cntnt_pk1 integer,
  files_pk1 integer
);

-- collab_archive_descriptor (CollabArchiveDescriptorDbMap)
CREATE SEQUENCE collab_archive_descriptor_seq;
CREATE TABLE collab_archive_descriptor (
  pk1 integer NOT NULL DEFAULT nextval('collab_archive_descriptor_seq') PRIMARY KEY,
  collab_session_pk1 integer,
  create_date timestamp,
  end_date timestamp,
  title varchar,
  file_size_bytes integer,
  is_available char(1)
);

-- collab_session (CollabSessionDbMap)
CREATE SEQUENCE collab_session_seq;
CREATE TABLE collab_session (
  pk1 integer NOT NULL DEFAULT nextval('collab_session_seq') PRIMARY KEY,
  title varchar,
  scheduled_start_date timestamp,
  scheduled_end_date timestamp,
  is_available char(1),
  collab_tool_pk1 integer,
  crsmain_pk1 integer,
  groups_pk1 integer,
  vc_server_pk1 integer
);

-- collab_tool (CollabToolDbMap)
CREATE SEQUENCE collab_tool_seq;
CREATE TABLE collab_tool (
  pk1 integer NOT NULL DEFAULT nextval('collab_tool_seq') PRIMARY KEY,
  title varchar,
  icon_url varchar,
  webapp_context_path varchar
);

-- collab_tool_ctr_type (CollabToolContainerTypeDbMap)
CREATE SEQUENCE collab_tool_ctr_type_seq;
CREATE TABLE collab_tool_ctr_type (
  pk1 integer NOT NULL DEFAULT nextval('collab_tool_ctr_type_seq') PRIMARY KEY,
  name varchar
);

-- color_palette (ColorPalette (@Table))
CREATE SEQUENCE color_palette_seq;
CREATE TABLE color_palette (
  pk1 integer NOT NULL DEFAULT nextval('color_palette_seq') PRIMARY KEY,
  name varchar,
  ext_ref varchar,
  default_ind char(1),
  description varchar
);

-- community_categories (OrganizationCategoryDbMap)
CREATE SEQUENCE community_categories_seq;
CREATE TABLE community_categories (
  pk1 integer NOT NULL DEFAULT nextval('community_categories_seq') PRIMARY KEY,
  batch_uid varchar,
  title varchar,
  row_status integer,
  frontpage_ind char(1),
  available_ind char(1),
  data_src_pk1 integer,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  commcat_pk1 integer,
  description varchar,
  restrict_ind char(1)
);

-- community_categories_roles (CategoryRoleAssociationDbMap)
CREATE SEQUENCE community_categories_roles_seq;
CREATE TABLE community_categories_roles (
  pk1 integer NOT NULL DEFAULT nextval('community_categories_roles_seq') PRIMARY KEY,
  community_categories_pk1 integer,
  institution_roles_pk1 integer
);

-- community_course_categories (OrganizationCategoryMembershipDbMap, SQL of CourseDbLoaderImpl)
CREATE SEQUENCE community_course_categories_seq;
CREATE TABLE community_course_categories (
  pk1 integer NOT NULL DEFAULT nextval('community_course_categories_seq') PRIMARY KEY,
  commcat_pk1 integer,
  crsmain_pk1 integer,
  data_src_pk1 integer,
  row_status integer DEFAULT 0
);

-- community_course_categories_uid (OrgCategoryUID (@Table))
CREATE SEQUENCE community_course_categories_uid_seq;
CREATE TABLE community_course_categories_uid (
  pk1 integer NOT NULL DEFAULT nextval('community_course_categories_uid_seq') PRIMARY KEY,
  community_course_categories_pk1 integer,
  batch_uid varchar
);

-- conference_main (ConferenceDbMap)
CREATE SEQUENCE conference_main_seq;
CREATE TABLE conference_main (
  pk1 integer NOT NULL DEFAULT nextval('conference_main_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  conference_owner_pk1 integer,
  available_ind char(1),
  order_num integer,
  name varchar,
  icon varchar,
  description text,
  text_format_type varchar
);

-- conference_owner (ConferenceOwnerDbMap)
CREATE SEQUENCE conference_owner_seq;
CREATE TABLE conference_owner (
  pk1 integer NOT NULL DEFAULT nextval('conference_owner_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  owner_table varchar,
  owner_pk1 integer
);

-- content_handler_setting (ContentHandlerSetting (@Table))
CREATE SEQUENCE content_handler_setting_seq;
CREATE TABLE content_handler_setting (
  pk1 integer NOT NULL DEFAULT nextval('content_handler_setting_seq') PRIMARY KEY,
  handle varchar,
  mi_affiliate_context_pk1 integer,
  available_ind char(1)
);

-- content_handler_type (ContentHandlerType (@Table))
CREATE SEQUENCE content_handler_type_seq;
CREATE TABLE content_handler_type (
  pk1 integer NOT NULL DEFAULT nextval('content_handler_type_seq') PRIMARY KEY,
  content_handlers_pk1 integer,
  action_type varchar,
  create_text varchar
);

-- course_application (CourseNavigationApplicationDbMap)
CREATE SEQUENCE course_application_seq;
CREATE TABLE course_application (
  pk1 integer NOT NULL DEFAULT nextval('course_application_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  application varchar,
  label varchar,
  allow_observer_ind char(1),
  allow_guest_ind char(1),
  enable_ind char(1),
  visible_ind char(1)
);

-- course_brands (CourseBrand (@Table), CourseBrandingDbMap)
CREATE SEQUENCE course_brands_seq;
CREATE TABLE course_brands (
  pk1 integer NOT NULL DEFAULT nextval('course_brands_seq') PRIMARY KEY,
  course_image_nav_src varchar,
  course_image_nav_link varchar,
  course_image_nav_name varchar,
  course_image_main_src varchar,
  course_image_main_link varchar,
  course_image_main_name varchar,
  course_image_2_src varchar,
  course_image_2_link varchar,
  course_image_2_name varchar,
  org_image_main_src varchar,
  org_image_main_link varchar,
  org_image_main_name varchar,
  org_image_2_src varchar,
  org_image_2_link varchar,
  org_image_2_name varchar,
  org_image_nav_src varchar,
  org_image_nav_link varchar,
  org_image_nav_name varchar
);

-- course_content_group (GroupAssignment (@Table))
CREATE SEQUENCE course_content_group_seq;
CREATE TABLE course_content_group (
  pk1 integer NOT NULL DEFAULT nextval('course_content_group_seq') PRIMARY KEY,
  groups_pk1 integer,
  course_contents_pk1 integer,
  assigned_ind char(1),
  group_name varchar
);

-- course_content_handlers (CourseContentHandlersMappingFactory)
CREATE SEQUENCE course_content_handlers_seq;
CREATE TABLE course_content_handlers (
  pk1 integer NOT NULL DEFAULT nextval('course_content_handlers_seq') PRIMARY KEY,
  content_handlers_pk1 integer,
  crsmain_pk1 integer,
  available_ind char(1)
);

-- course_contents (ContentDbMap)
CREATE SEQUENCE course_contents_seq;
CREATE TABLE course_contents (
  pk1 integer NOT NULL DEFAULT nextval('course_contents_seq') PRIMARY KEY,
  main_data text,
  cnthndlr_handle varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  crsmain_pk1 integer,
  parent_pk1 integer,
  allow_guest_ind char(1),
  allow_observer_ind char(1),
  available_ind char(1),
  is_group_content char(1),
  describe_ind char(1),
  folder_ind char(1),
  cartridge_ind char(1),
  lesson_ind char(1),
  reviewable_ind char(1),
  view_mode varchar,
  sequential_ind char(1),
  tracking_ind char(1),
  new_window_ind char(1),
  end_date timestamp,
  start_date timestamp,
  data_version integer,
  position integer,
  font_color varchar,
  title varchar,
  web_url varchar,
  offline_name varchar,
  offline_path varchar,
  text_format_type varchar,
  content_type varchar
);

-- course_contents_reviewed (ContentStatusDbMap)
CREATE SEQUENCE course_contents_reviewed_seq;
CREATE TABLE course_contents_reviewed (
  pk1 integer NOT NULL DEFAULT nextval('course_contents_reviewed_seq') PRIMARY KEY,
  users_pk1 integer,
  course_contents_pk1 integer,
  availgroup char(1),
  review_date timestamp
);

-- course_course (CourseCourseDbMap)
CREATE SEQUENCE course_course_seq;
CREATE TABLE course_course (
  pk1 integer NOT NULL DEFAULT nextval('course_course_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  crsmain_parent_pk1 integer,
  crsmain_pk1 integer,
  data_src_pk1 integer,
  row_status integer
);

-- course_lms_integrations (CourseLmsIntegration (@Table))
CREATE SEQUENCE course_lms_integrations_seq;
CREATE TABLE course_lms_integrations (
  pk1 integer NOT NULL DEFAULT nextval('course_lms_integrations_seq') PRIMARY KEY,
  course_pk1 integer,
  lms_integrations_pk1 integer,
  sourcedid_id varchar,
  sourcedid_source varchar,
  is_proxy_ind char(1),
  in_conversion_ind char(1)
);

-- course_main (CourseDbMap, SQL of CourseDbLoaderImpl, CourseCourseManagerImpl)
CREATE SEQUENCE course_main_seq;
CREATE TABLE course_main (
  pk1 integer NOT NULL DEFAULT nextval('course_main_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  buttonstyles_pk1 integer,
  cartridge_pk1 integer,
  classifications_pk1 integer,
  data_src_pk1 integer,
  course_name varchar,
  course_id varchar,
  course_desc text,
  row_status integer,
  batch_uid varchar,
  sourcedid_source varchar,
  enroll_option varchar,
  duration varchar,
  pace varchar,
  service_level varchar,
  abs_limit bigint,
  soft_limit bigint,
  upload_limit bigint,
  start_date timestamp,
  end_date timestamp,
  enroll_start_date timestamp,
  enroll_end_date timestamp,
  days_of_use integer,
  fee double precision,
  enroll_access_code varchar,
  banner_url varchar,
  institution_name varchar,
  locale varchar,
  is_locale_enforced char(1),
  navigation_style varchar,
  textcolor varchar,
  background_color varchar,
  collapsible_ind char(1),
  course_theme_pk1 integer,
  assessment_upgrade_version bigint,
  allow_guest_ind char(1),
  catalog_ind char(1),
  lockout_ind char(1),
  honor_term_avail_ind char(1),
  ultra_status varchar,
  course_view_option varchar,
  desc_page_ind char(1),
  available_ind char(1),
  allow_observer_ind char(1),
  default_content_view varchar,
  lower_course_id varchar GENERATED ALWAYS AS (lower(course_id)) STORED
);
-- The system course (CourseDbLoader.loadSystemCourse, service level SYSTEM = 'S'), with the
-- defaults of Course(); the code reads it and never makes it.
INSERT INTO course_main (course_id, course_name, row_status, enroll_option, duration, pace, service_level,
  abs_limit, soft_limit, upload_limit, days_of_use, fee, is_locale_enforced, navigation_style,
  collapsible_ind, assessment_upgrade_version, allow_guest_ind, catalog_ind, lockout_ind,
  honor_term_avail_ind, ultra_status, course_view_option, desc_page_ind, available_ind,
  allow_observer_ind, default_content_view)
VALUES ('SYSTEM', 'SYSTEM', 0, 'I', 'C', 'I', 'S', 0, 0, 0, 0, 0, 'N', 'TEXT', 'Y', 0, 'N', 'Y', 'N',
  'N', 'N', 'C', 'N', 'Y', 'N', 'X');
-- The one system conference owner (ConferenceDbLoaderImpl); OwnerType SYSTEM types its owner id
-- as a course: the system course.
INSERT INTO conference_owner (owner_table, owner_pk1)
SELECT 'SYSTEM', pk1 FROM course_main WHERE course_id = 'SYSTEM';

-- course_navigation_item (CourseNavigationItemDbMap)
CREATE SEQUENCE course_navigation_item_seq;
CREATE TABLE course_navigation_item (
  pk1 integer NOT NULL DEFAULT nextval('course_navigation_item_seq') PRIMARY KEY,
  internal_handle varchar,
  crsmain_pk1 integer,
  enabled_ind char(1)
);

-- course_registry (CourseRegistryEntryDbMap)
CREATE SEQUENCE course_registry_seq;
CREATE TABLE course_registry (
  pk1 integer NOT NULL DEFAULT nextval('course_registry_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  registry_key varchar,
  registry_value varchar,
  crsmain_pk1 integer,
  crsmain_sos_id_pk2 integer,
  row_status integer
);

-- course_roles (CourseRoleDbMap, SQL of CourseMembershipDAO, CourseUserInformationDAO, CourseSearch)
CREATE SEQUENCE course_roles_seq;
CREATE TABLE course_roles (
  pk1 integer NOT NULL DEFAULT nextval('course_roles_seq') PRIMARY KEY,
  course_role varchar,
  name varchar,
  org_name varchar,
  description varchar,
  act_as_instructor_ind char(1)
);
-- The built-in course roles, by the identifiers of CourseRole.Ident.
INSERT INTO course_roles (course_role, name, org_name, act_as_instructor_ind) VALUES
  ('P', 'Instructor', 'Leader', 'Y'), ('T', 'Teaching Assistant', 'Assistant', 'N'),
  ('B', 'Course Builder', 'Organization Builder', 'N'), ('G', 'Grader', 'Grader', 'N'),
  ('S', 'Student', 'Participant', 'N'), ('U', 'Guest', 'Guest', 'N');

-- course_roles_entitlement (CourseRoleEntitlementDbMap)
CREATE SEQUENCE course_roles_entitlement_seq;
CREATE TABLE course_roles_entitlement (
  pk1 integer NOT NULL DEFAULT nextval('course_roles_entitlement_seq') PRIMARY KEY,
  course_role varchar,
  entitlement_uid varchar
);

-- course_size (CourseSize (@Table))
CREATE SEQUENCE course_size_seq;
CREATE TABLE course_size (
  pk1 integer NOT NULL DEFAULT nextval('course_size_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  size_coursefiles bigint,
  size_protectedfiles bigint,
  size_legacyfiles bigint,
  size_total bigint
);

-- course_term (CourseTerm (@Table))
CREATE SEQUENCE course_term_seq;
CREATE TABLE course_term (
  pk1 integer NOT NULL DEFAULT nextval('course_term_seq') PRIMARY KEY,
  term_pk1 integer,
  crsmain_pk1 integer
);

-- course_theme (CourseTheme (@Table))
CREATE SEQUENCE course_theme_seq;
CREATE TABLE course_theme (
  pk1 integer NOT NULL DEFAULT nextval('course_theme_seq') PRIMARY KEY,
  name_key varchar
);

-- course_toc (CourseTocDbMap)
CREATE SEQUENCE course_toc_seq;
CREATE TABLE course_toc (
  pk1 integer NOT NULL DEFAULT nextval('course_toc_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  course_contents_pk1 integer,
  label varchar,
  href varchar,
  target_type varchar,
  position integer,
  launch_ind char(1),
  enabled_ind char(1),
  entry_point_ind char(1),
  allow_observer_ind char(1),
  internal_handle varchar,
  allow_guest_ind char(1)
);

-- course_user_uploads (CourseUploadDbMap)
CREATE SEQUENCE course_user_uploads_seq;
CREATE TABLE course_user_uploads (
  pk1 integer NOT NULL DEFAULT nextval('course_user_uploads_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  course_users_pk1 integer,
  upload_date timestamp,
  files_pk1 integer,
  comments text,
  status_ind varchar
);

-- course_users (CourseMembershipDbMap, CourseUserInformation (@Table))
CREATE SEQUENCE course_users_seq;
CREATE TABLE course_users (
  pk1 integer NOT NULL DEFAULT nextval('course_users_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  users_pk1 integer,
  crsmain_pk1 integer,
  data_src_pk1 integer,
  role varchar,
  link_name_1 varchar,
  link_url_1 varchar,
  link_desc_1 varchar,
  link_name_2 varchar,
  link_url_2 varchar,
  link_desc_2 varchar,
  link_name_3 varchar,
  link_url_3 varchar,
  link_desc_3 varchar,
  photo_link varchar,
  intro text,
  note text,
  pinfo text,
  cartridge_ind char(1),
  available_ind char(1),
  receive_email_ind char(1),
  roster_ind char(1),
  limited_grader_ind char(1),
  row_status integer,
  enrollment_date timestamp,
  last_access_date timestamp,
  child_crsmain_pk1 integer
);

-- course_users_uid (CourseMembershipUID (@Table))
CREATE SEQUENCE course_users_uid_seq;
CREATE TABLE course_users_uid (
  pk1 integer NOT NULL DEFAULT nextval('course_users_uid_seq') PRIMARY KEY,
  course_users_pk1 integer,
  batch_uid varchar
);

-- criterion_value (CriterionValueMappingFactory)
CREATE SEQUENCE criterion_value_seq;
CREATE TABLE criterion_value (
  pk1 integer NOT NULL DEFAULT nextval('criterion_value_seq') PRIMARY KEY,
  list_criterion_pk1 integer,
  value varchar
);

-- data_intgr (DataIntegration (@Table))
CREATE SEQUENCE data_intgr_seq;
CREATE TABLE data_intgr (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_seq') PRIMARY KEY,
  guid varchar,
  name varchar,
  description varchar,
  type_handle varchar,
  integration_state varchar,
  auth_password varchar,
  data_source_batch_uid varchar,
  batch_uid_prefix varchar,
  extended_data text,
  log_level integer
);

-- data_intgr_attr (DataIntegrationAttributeMapping (@Table))
CREATE SEQUENCE data_intgr_attr_seq;
CREATE TABLE data_intgr_attr (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_attr_seq') PRIMARY KEY,
  data_intgr_obj_pk1 integer,
  attribute_name varchar,
  update_ind char(1),
  invalid_data_rule varchar,
  script_name varchar,
  custom_script varchar
);

-- data_intgr_data_set_status (DataIntegrationDataSetStatus (@Table))
CREATE SEQUENCE data_intgr_data_set_status_seq;
CREATE TABLE data_intgr_data_set_status (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_data_set_status_seq') PRIMARY KEY,
  data_intgr_pk1 integer,
  data_set_uid varchar,
  first_entry_dt timestamp,
  last_entry_dt timestamp,
  completed_count integer,
  queued_count integer
);

-- data_intgr_handler (DataIntegrationHandler (@Table))
CREATE SEQUENCE data_intgr_handler_seq;
CREATE TABLE data_intgr_handler (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_handler_seq') PRIMARY KEY,
  name varchar,
  type_handle varchar,
  create_url varchar,
  edit_url varchar,
  plugins_pk1 integer
);

-- data_intgr_handler_link (DataIntegrationHandlerLink (@Table))
CREATE SEQUENCE data_intgr_handler_link_seq;
CREATE TABLE data_intgr_handler_link (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_handler_link_seq') PRIMARY KEY,
  data_intgr_handler_pk1 integer,
  name varchar,
  action_url varchar,
  display_order integer,
  link_type integer
);

-- data_intgr_id_mapping (DataIntegrationIdMapping (@Table); batch_op_id: the feed batch that has
-- not yet brought the object, named SQL data_integration/batch_processor)
CREATE SEQUENCE data_intgr_id_mapping_seq;
CREATE TABLE data_intgr_id_mapping (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_id_mapping_seq') PRIMARY KEY,
  learn_object_type varchar,
  sis_object_type varchar,
  batch_uid varchar,
  data_intgr_pk1 integer,
  batch_op_id varchar
);

-- data_intgr_log (DataIntegrationLogEntry (@Table))
CREATE SEQUENCE data_intgr_log_seq;
CREATE TABLE data_intgr_log (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_log_seq') PRIMARY KEY,
  log_date timestamp,
  data_intgr_pk1 integer,
  log_level integer,
  log_message varchar,
  data_set_uid varchar
);

-- data_intgr_log_counts (DataIntegrationLogCounts (@Table))
CREATE SEQUENCE data_intgr_log_counts_seq;
CREATE TABLE data_intgr_log_counts (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_log_counts_seq') PRIMARY KEY,
  data_intgr_pk1 integer,
  debug_count integer,
  info_count integer,
  warn_count integer,
  error_count integer,
  last_clear_dt timestamp,
  last_entry_dt timestamp
);

-- data_intgr_log_index_log (DataIntegrationLogLastIndexed (@Table))
CREATE SEQUENCE data_intgr_log_index_log_seq;
CREATE TABLE data_intgr_log_index_log (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_log_index_log_seq') PRIMARY KEY,
  last_index_pk1 integer,
  last_index_dt timestamp
);

-- data_intgr_obj (DataIntegrationObjectMapping (@Table))
CREATE SEQUENCE data_intgr_obj_seq;
CREATE TABLE data_intgr_obj (
  pk1 integer NOT NULL DEFAULT nextval('data_intgr_obj_seq') PRIMARY KEY,
  data_intgr_pk1 integer,
  sis_object_type varchar,
  learn_object_type varchar,
  insert_support varchar,
  delete_support varchar,
  crs_copy_settings varchar
);

-- data_source (DataSourceDbMap)
CREATE SEQUENCE data_source_seq;
CREATE TABLE data_source (
  pk1 integer NOT NULL DEFAULT nextval('data_source_seq') PRIMARY KEY,
  batch_uid varchar,
  description varchar,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- dead_node (DeadNode (@Table))
CREATE SEQUENCE dead_node_seq;
CREATE TABLE dead_node (
  pk1 integer NOT NULL DEFAULT nextval('dead_node_seq') PRIMARY KEY,
  machinename varchar,
  fullhostname varchar,
  description varchar,
  node_address varchar
);

-- deployment (ContextQuery, DeploymentMappingFactory)
CREATE SEQUENCE deployment_seq;
CREATE TABLE deployment (
  pk1 integer NOT NULL DEFAULT nextval('deployment_seq') PRIMARY KEY,
  already_submitted_msg text,
  already_submitted_tft varchar,
  work_ctx_pk1 integer,
  parent_deployment_pk1 integer,
  course_announce_msg text,
  course_announce_tft varchar,
  system_announce_msg text,
  system_announce_tft varchar,
  collection_key varchar,
  email_announce_msg text,
  email_announce_subj varchar,
  email_announce_from varchar,
  end_date timestamp,
  instrument_type varchar,
  is_anonymous char(1),
  is_course_announce char(1),
  is_email_deploy char(1),
  create_ctxt_list char(1),
  is_sys_announce char(1),
  name varchar,
  description varchar,
  not_available_msg text,
  not_available_tft varchar,
  submitted_msg text,
  submitted_tft varchar,
  start_date timestamp,
  status varchar,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- deployment_announcements (DeploymentAnnouncementDbMap)
CREATE SEQUENCE deployment_announcements_seq;
CREATE TABLE deployment_announcements (
  pk1 integer NOT NULL DEFAULT nextval('deployment_announcements_seq') PRIMARY KEY,
  deployment_pk1 integer,
  announcement_pk1 integer,
  ext_announcement_id varchar,
  course_pk1 integer
);

-- deployment_contact (DeploymentContact (@Table))
CREATE SEQUENCE deployment_contact_seq;
CREATE TABLE deployment_contact (
  pk1 integer NOT NULL DEFAULT nextval('deployment_contact_seq') PRIMARY KEY,
  deployment_pk1 integer,
  user_pk1 integer
);

-- deployment_list_def (ListDefinitionMappingDbMapFactory, SQL of ListDefinitionMappingDbLoaderImpl)
CREATE SEQUENCE deployment_list_def_seq;
CREATE TABLE deployment_list_def (
  pk1 integer NOT NULL DEFAULT nextval('deployment_list_def_seq') PRIMARY KEY,
  list_definition_pk1 integer,
  deployment_pk1 integer
);

-- deployment_mat_list (RecipientListMappingDbMap)
CREATE SEQUENCE deployment_mat_list_seq;
CREATE TABLE deployment_mat_list (
  pk1 integer NOT NULL DEFAULT nextval('deployment_mat_list_seq') PRIMARY KEY,
  materialized_list_pk1 integer,
  deployment_pk1 integer
);

-- deployment_recipient (RecipientDbMap)
CREATE SEQUENCE deployment_recipient_seq;
CREATE TABLE deployment_recipient (
  pk1 integer NOT NULL DEFAULT nextval('deployment_recipient_seq') PRIMARY KEY,
  materialized_list_pk1 integer,
  user_pk1 integer,
  course_pk1 integer,
  email_address varchar
);

-- deployment_reminder (DeploymentReminder (@Table))
CREATE SEQUENCE deployment_reminder_seq;
CREATE TABLE deployment_reminder (
  pk1 integer NOT NULL DEFAULT nextval('deployment_reminder_seq') PRIMARY KEY,
  deployment_pk1 integer,
  send_time_relative integer,
  send_time_absolute timestamp,
  send_time_units varchar,
  send_time_base varchar,
  repeat_enabled char(1),
  repeat_interval integer,
  repeat_interval_units varchar,
  message varchar,
  subject varchar,
  instrument_link_msg varchar,
  last_sent timestamp
);

-- deployment_response (EPortfolioTemplateDbLoaderImpl, EvidenceAreaTemplateDbLoaderImpl, ResponseDbMap)
CREATE SEQUENCE deployment_response_seq;
CREATE TABLE deployment_response (
  pk1 integer NOT NULL DEFAULT nextval('deployment_response_seq') PRIMARY KEY,
  deployment_pk1 integer,
  materialized_list_pk1 integer,
  email varchar,
  token varchar,
  status varchar,
  received_date timestamp,
  include_in_reports char(1),
  user_pk1 integer
);

-- design_template (DesignTemplateDbMap)
CREATE SEQUENCE design_template_seq;
CREATE TABLE design_template (
  pk1 integer NOT NULL DEFAULT nextval('design_template_seq') PRIMARY KEY,
  buttonstyles_pk1 integer,
  template_name varchar,
  template_uid varchar,
  property_type varchar,
  template_description varchar,
  enroll_option varchar,
  duration varchar,
  pace varchar,
  abs_limit bigint,
  soft_limit bigint,
  upload_limit bigint,
  start_date timestamp,
  end_date timestamp,
  enroll_start_date timestamp,
  enroll_end_date timestamp,
  days_of_use integer,
  max_content_areas integer,
  max_toc_areas integer,
  fee double precision,
  enroll_access_code varchar,
  banner_url varchar,
  locale varchar,
  is_locale_enforced char(1),
  default_content_view varchar,
  navigation_style varchar,
  textcolor varchar,
  background_color varchar,
  collapsible_ind char(1),
  allow_guest_ind char(1),
  catalog_ind char(1),
  lockout_ind char(1),
  desc_page_ind char(1),
  available_ind char(1),
  allow_observer_ind char(1),
  allow_external_links char(1),
  allow_internal_links char(1)
);
-- The default templates whose settings a new course or organization takes (CourseManagerImpl.setDefaultSettings).
INSERT INTO design_template (template_uid, template_name, navigation_style) VALUES ('COURSE_DEFAULT', 'Course default', 'TEXT');
INSERT INTO design_template (template_uid, template_name, navigation_style) VALUES ('ORGANIZATION_DEFAULT', 'Organization default', 'TEXT');

-- design_template_item (DesignTemplateCourseTocDbMap)
CREATE SEQUENCE design_template_item_seq;
CREATE TABLE design_template_item (
  pk1 integer NOT NULL DEFAULT nextval('design_template_item_seq') PRIMARY KEY,
  label varchar,
  href varchar,
  template_uid varchar,
  relabel_ind char(1),
  target_type varchar,
  position integer,
  launch_ind char(1),
  enabled_ind char(1),
  allow_observer_ind char(1),
  internal_handle varchar,
  allow_guest_ind char(1)
);

-- domain (DomainDbMap)
CREATE SEQUENCE domain_seq;
CREATE TABLE domain (
  pk1 integer NOT NULL DEFAULT nextval('domain_seq') PRIMARY KEY,
  name varchar,
  batch_uid varchar,
  description varchar,
  default_ind char(1),
  manual_ind char(1),
  course_include_objects integer,
  course_check_list_ind char(1),
  course_check_row_status_ind char(1),
  course_check_row_status_val integer,
  course_check_data_source_ind char(1),
  course_check_enrollment_ind char(1),
  course_check_enrollment_val varchar,
  course_check_categories_ind char(1),
  organization_include_objects integer,
  organization_check_list_ind char(1),
  organization_check_row_status_ind char(1),
  organization_check_row_status_val integer,
  organization_check_data_source_ind char(1),
  organization_check_enrollment_ind char(1),
  organization_check_enrollment_val varchar,
  organization_check_categories_ind char(1),
  user_include_objects integer,
  user_check_list_ind char(1),
  user_check_row_status_ind char(1),
  user_check_row_status_val integer,
  user_check_data_source_ind char(1),
  module_include_objects integer,
  module_check_list_ind char(1),
  tab_include_objects integer,
  tab_check_list_ind char(1)
);

-- domain_admin (DomainAdminDbMap)
CREATE SEQUENCE domain_admin_seq;
CREATE TABLE domain_admin (
  pk1 integer NOT NULL DEFAULT nextval('domain_admin_seq') PRIMARY KEY,
  domain_pk1 integer,
  user_pk1 integer,
  system_role varchar
);

-- domain_tab (DomainTab (@Table))
CREATE SEQUENCE domain_tab_seq;
CREATE TABLE domain_tab (
  pk1 integer NOT NULL DEFAULT nextval('domain_tab_seq') PRIMARY KEY,
  domain_pk1 integer,
  tab_pk1 integer
);

-- domain_tab_coll (DomainTabColl (@Table))
CREATE SEQUENCE domain_tab_coll_seq;
CREATE TABLE domain_tab_coll (
  pk1 integer NOT NULL DEFAULT nextval('domain_tab_coll_seq') PRIMARY KEY,
  domain_pk1 integer,
  tab_pk1 integer
);

-- email_list_member (EMailMLMemberMappingFactory)
CREATE SEQUENCE email_list_member_seq;
CREATE TABLE email_list_member (
  pk1 integer NOT NULL DEFAULT nextval('email_list_member_seq') PRIMARY KEY,
  materialized_list_pk1 integer,
  email_address varchar
);

-- enroll_requests (EnrollRequest (@Table))
CREATE SEQUENCE enroll_requests_seq;
CREATE TABLE enroll_requests (
  pk1 integer NOT NULL DEFAULT nextval('enroll_requests_seq') PRIMARY KEY,
  users_pk1 integer,
  crsmain_pk1 integer
);

-- entitlement (EntitlementDbMap, EntitlementDbPersisterImpl)
CREATE SEQUENCE entitlement_seq;
CREATE TABLE entitlement (
  pk1 integer NOT NULL DEFAULT nextval('entitlement_seq') PRIMARY KEY,
  entitlement_uid varchar,
  plugins_pk1 integer
);

-- entity_contents_files (EntityContentFileDbMap)
CREATE SEQUENCE entity_contents_files_seq;
CREATE TABLE entity_contents_files (
  pk1 integer NOT NULL DEFAULT nextval('entity_contents_files_seq') PRIMARY KEY,
  files_pk1 integer,
  entity_data_pk1 integer,
  entity_data_type varchar
);

-- entity_form (FormAssociationDbMap)
CREATE SEQUENCE entity_form_seq;
CREATE TABLE entity_form (
  pk1 integer NOT NULL DEFAULT nextval('entity_form_seq') PRIMARY KEY,
  entity_id varchar,
  form_pk1 integer
);

-- enum_attribute_type (EnumeratedAttributeTypeMappingStrategy)
CREATE SEQUENCE enum_attribute_type_seq;
CREATE TABLE enum_attribute_type (
  pk1 integer NOT NULL DEFAULT nextval('enum_attribute_type_seq') PRIMARY KEY,
  name varchar,
  impl_class varchar,
  value_type varchar,
  entity_datatype varchar
);

-- enum_attribute_value (CustomEnumeratedValueMappingStrategy)
CREATE SEQUENCE enum_attribute_value_seq;
CREATE TABLE enum_attribute_value (
  pk1 integer NOT NULL DEFAULT nextval('enum_attribute_value_seq') PRIMARY KEY,
  enum_attribute_type_pk1 integer,
  label varchar,
  string_value varchar,
  display_order integer,
  available_ind char(1)
);

-- eud_distributor_setting (DistributorSetting (@Table))
CREATE SEQUENCE eud_distributor_setting_seq;
CREATE TABLE eud_distributor_setting (
  pk1 integer NOT NULL DEFAULT nextval('eud_distributor_setting_seq') PRIMARY KEY,
  distributor varchar,
  users_pk1 integer,
  enabled_ind char(1)
);

-- eud_general_setting (NotificationGeneralSetting (@Table))
CREATE SEQUENCE eud_general_setting_seq;
CREATE TABLE eud_general_setting (
  pk1 integer NOT NULL DEFAULT nextval('eud_general_setting_seq') PRIMARY KEY,
  owner_pk1 integer,
  setting_level varchar,
  attribute_name varchar,
  attribute_value varchar,
  can_user_change_ind char(1),
  context_type varchar
);

-- eud_item (NotificationItem (@Table))
CREATE SEQUENCE eud_item_seq;
CREATE TABLE eud_item (
  pk1 integer NOT NULL DEFAULT nextval('eud_item_seq') PRIMARY KEY,
  parent_id varchar,
  start_date timestamp,
  end_date timestamp,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  type varchar,
  title varchar,
  owner_pk1 integer,
  crs_contents_pk1 integer,
  parent_content_pk1 integer,
  crsmain_pk1 integer,
  source_id varchar,
  source_type varchar,
  event_type varchar,
  due_date timestamp,
  data_pending_ind char(1),
  can_replace_ind char(1),
  important_ind char(1),
  override_setting_ind char(1)
);

-- eud_item_group (NotificationItemGroup (@Table))
CREATE SEQUENCE eud_item_group_seq;
CREATE TABLE eud_item_group (
  pk1 integer NOT NULL DEFAULT nextval('eud_item_group_seq') PRIMARY KEY,
  eud_item_pk1 integer,
  groups_pk1 integer
);

-- eud_item_recipient (NotificationItemRecipient (@Table))
CREATE SEQUENCE eud_item_recipient_seq;
CREATE TABLE eud_item_recipient (
  pk1 integer NOT NULL DEFAULT nextval('eud_item_recipient_seq') PRIMARY KEY,
  user_pk1 integer,
  eud_item_pk1 integer,
  group_pk1 integer,
  status varchar,
  type varchar,
  uuid varchar,
  reminded_ind char(1) DEFAULT 'N'
);

-- eud_item_role (NotificationItemRole (@Table))
CREATE SEQUENCE eud_item_role_seq;
CREATE TABLE eud_item_role (
  pk1 integer NOT NULL DEFAULT nextval('eud_item_role_seq') PRIMARY KEY,
  eud_item_pk1 integer,
  role varchar,
  type varchar
);

-- eud_method_setting (NotificationMethodSetting (@Table))
CREATE SEQUENCE eud_method_setting_seq;
CREATE TABLE eud_method_setting (
  pk1 integer NOT NULL DEFAULT nextval('eud_method_setting_seq') PRIMARY KEY,
  owner_pk1 integer,
  crsmain_pk1 integer,
  source_type varchar,
  event_type varchar,
  method_type varchar,
  can_user_change_ind char(1),
  enabled_ind char(1),
  context_type varchar,
  setting_level varchar
);

-- evaluation_entity (EvaluationEntityMappingFactory)
CREATE SEQUENCE evaluation_entity_seq;
CREATE TABLE evaluation_entity (
  pk1 integer NOT NULL DEFAULT nextval('evaluation_entity_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  evdnc_pk1 integer,
  er_smpl_set_itm_smpl_pk1 integer,
  er_sample_pk1 integer,
  gradebook_grade_pk1 integer,
  attempt_pk1 integer,
  group_attempt_pk1 integer,
  qti_result_data_pk1 integer,
  gradebook_log_pk1 integer
);

-- evdnc (EvidenceAreaDbMap)
CREATE SEQUENCE evdnc_seq;
CREATE TABLE evdnc (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_seq') PRIMARY KEY,
  evdnc_tmplt_pk1 integer,
  users_pk1 integer,
  parent_pk1 integer,
  response_pk1 integer,
  title varchar,
  description varchar,
  submission_comment varchar,
  reflection text,
  reflection_type varchar,
  submission_ind char(1),
  submission_date timestamp DEFAULT CURRENT_TIMESTAMP,
  tab_status_style varchar,
  tab_status_build varchar,
  tab_status_reflect varchar,
  tab_status_settings varchar,
  instant_eval_ind char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- evdnc_comment (EvidenceAreaDbMap)
CREATE SEQUENCE evdnc_comment_seq;
CREATE TABLE evdnc_comment (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_comment_seq') PRIMARY KEY,
  evdnc_pk1 integer,
  user_comment_pk1 integer
);

-- evdnc_content (EvidenceAreaContent (@Table))
CREATE SEQUENCE evdnc_content_seq;
CREATE TABLE evdnc_content (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_content_seq') PRIMARY KEY,
  evdnc_tmplt_content_pk1 integer,
  evdnc_pk1 integer,
  display_order integer,
  content_type varchar,
  title varchar,
  instruction varchar,
  instruction_visible_ind char(1)
);

-- evdnc_file (EvidenceAreaDbMap, EvidenceAreaFile (@Table))
CREATE SEQUENCE evdnc_file_seq;
CREATE TABLE evdnc_file (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_file_seq') PRIMARY KEY,
  evdnc_content_pk1 integer,
  files_pk1 integer
);

-- evdnc_review (EvidenceAreaDbMap)
CREATE SEQUENCE evdnc_review_seq;
CREATE TABLE evdnc_review (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_review_seq') PRIMARY KEY,
  evdnc_pk1 integer,
  reviewer_pk1 integer,
  self_review_ind char(1),
  status integer,
  comments text,
  comments_type varchar,
  comments_visible_ind char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  read_ind char(1)
);

-- evdnc_text (EvidenceAreaText (@Table))
CREATE SEQUENCE evdnc_text_seq;
CREATE TABLE evdnc_text (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_text_seq') PRIMARY KEY,
  evdnc_content_pk1 integer,
  txt text,
  txt_type varchar
);

-- evdnc_tmplt (EvidenceAreaTemplateDbMap)
CREATE SEQUENCE evdnc_tmplt_seq;
CREATE TABLE evdnc_tmplt (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_tmplt_seq') PRIMARY KEY,
  work_ctx_pk1 integer,
  parent_pk1 integer,
  instrument_key varchar,
  title varchar,
  description varchar,
  instructions varchar,
  artifact_instructions varchar,
  reflection_required_ind char(1),
  available_ind char(1),
  public_ind char(1),
  proxy_allowed_ind char(1),
  copy_allowed_ind char(1),
  disclaimer_required_ind char(1),
  self_eval_allowed_ind char(1),
  comment_allowed_ind char(1),
  tab_status_build varchar,
  tab_status_benchmark varchar,
  tab_status_rubric varchar,
  tab_status_settings varchar,
  instant_eval_ind char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- evdnc_tmplt_content (EvidenceAreaTemplateContent (@Table))
CREATE SEQUENCE evdnc_tmplt_content_seq;
CREATE TABLE evdnc_tmplt_content (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_tmplt_content_seq') PRIMARY KEY,
  evdnc_tmplt_pk1 integer,
  display_order integer,
  content_type varchar,
  title varchar,
  instruction varchar,
  instruction_visible_ind char(1)
);

-- evdnc_tmplt_deployment (EvidenceAreaTemplateDeploymentDbMap)
CREATE SEQUENCE evdnc_tmplt_deployment_seq;
CREATE TABLE evdnc_tmplt_deployment (
  pk1 integer NOT NULL DEFAULT nextval('evdnc_tmplt_deployment_seq') PRIMARY KEY,
  evdnc_tmplt_pk1 integer,
  deployment_pk1 integer
);

-- ews_log (NotificationLogDbObjectMap)
CREATE SEQUENCE ews_log_seq;
CREATE TABLE ews_log (
  pk1 integer NOT NULL DEFAULT nextval('ews_log_seq') PRIMARY KEY,
  course_id varchar,
  rule_name varchar,
  status_user_name varchar,
  sender_user_name varchar,
  status_user_first varchar,
  status_user_last varchar,
  recipient_email_list varchar,
  notification_date timestamp,
  notification_type varchar,
  rule_type varchar
);

-- ews_notif_log (NotificationNotifLog (@Table))
CREATE SEQUENCE ews_notif_log_seq;
CREATE TABLE ews_notif_log (
  pk1 integer NOT NULL DEFAULT nextval('ews_notif_log_seq') PRIMARY KEY,
  ews_rule_pk1 integer,
  course_users_pk1 integer,
  last_notified_date timestamp
);

-- ews_rule (NotificationRuleDbObjectMap)
CREATE SEQUENCE ews_rule_seq;
CREATE TABLE ews_rule (
  pk1 integer NOT NULL DEFAULT nextval('ews_rule_seq') PRIMARY KEY,
  name varchar,
  rule_type varchar,
  rule_cmp_type varchar,
  attempt_selection varchar,
  rule_value varchar,
  available_ind char(1),
  last_refresh_date timestamp,
  course_main_pk1 integer,
  rule_item_pk1 integer
);

-- ews_status (CourseMembershipRuleStatusDbObjectMap, NotificationWarning (@Table))
CREATE SEQUENCE ews_status_seq;
CREATE TABLE ews_status (
  pk1 integer NOT NULL DEFAULT nextval('ews_status_seq') PRIMARY KEY,
  rule_status_ind varchar,
  last_notified_date timestamp,
  course_users_pk1 integer,
  ews_rule_pk1 integer,
  rule_status_value varchar
);

-- field (FieldDbMap)
CREATE SEQUENCE field_seq;
CREATE TABLE field (
  pk1 integer NOT NULL DEFAULT nextval('field_seq') PRIMARY KEY,
  attribute_name varchar,
  attribute_entity_type varchar,
  cols_width integer,
  help text,
  bb_required_ind char(1),
  hidden_ind char(1),
  required_ind char(1),
  writable_ind char(1),
  label varchar,
  default_value varchar,
  rows_height integer,
  step_pk1 integer,
  display_order integer,
  field_type varchar
);

-- files (AttachmentDbMap, AttemptFileDbMap, ChildFileDbMap, ContentFileDbMap, EntityContentFileDbMap, UploadedFileDbMap)
CREATE SEQUENCE files_seq;
CREATE TABLE files (
  pk1 integer NOT NULL DEFAULT nextval('files_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  parent_pk1 integer,
  recycled char(1),
  file_size bigint,
  file_name varchar,
  link_name varchar,
  file_action varchar,
  storage_type varchar,
  course_contents_pk1 integer
);

-- files_registries (FileRegistryEntryDbMap)
CREATE SEQUENCE files_registries_seq;
CREATE TABLE files_registries (
  pk1 integer NOT NULL DEFAULT nextval('files_registries_seq') PRIMARY KEY,
  registry_key varchar,
  registry_value varchar,
  files_pk1 integer
);

-- form (FormDbMap)
CREATE SEQUENCE form_seq;
CREATE TABLE form (
  pk1 integer NOT NULL DEFAULT nextval('form_seq') PRIMARY KEY,
  integration_key varchar,
  default_ind char(1),
  system_available_ind char(1),
  instructions varchar,
  text_format_type varchar,
  hidden_ind char(1),
  page_header varchar,
  title varchar,
  entity_key varchar,
  description varchar,
  unit_restricted_ind char(1),
  unit_children_ind char(1)
);

-- forum_default_role (ForumDefaultRole (@Table))
CREATE SEQUENCE forum_default_role_seq;
CREATE TABLE forum_default_role (
  pk1 integer NOT NULL DEFAULT nextval('forum_default_role_seq') PRIMARY KEY,
  course_role varchar,
  forum_role varchar
);

-- forum_main (ForumDbMap)
CREATE SEQUENCE forum_main_seq;
CREATE TABLE forum_main (
  pk1 integer NOT NULL DEFAULT nextval('forum_main_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  confmain_pk1 integer,
  order_num integer,
  name varchar,
  description text,
  text_format_type varchar,
  available_ind char(1),
  start_date timestamp,
  end_date timestamp
);

-- forum_registry (ApplicationRegistryEntryDbMap, ForumRegistryEntryDbMap)
CREATE SEQUENCE forum_registry_seq;
CREATE TABLE forum_registry (
  pk1 integer NOT NULL DEFAULT nextval('forum_registry_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  registry_key varchar,
  registry_value varchar,
  application varchar,
  forummain_pk1 integer
);

-- gateway_categories (CourseCategoryDbMap)
CREATE SEQUENCE gateway_categories_seq;
CREATE TABLE gateway_categories (
  pk1 integer NOT NULL DEFAULT nextval('gateway_categories_seq') PRIMARY KEY,
  gatewaycat_pk1 integer,
  data_src_pk1 integer,
  batch_uid varchar,
  title varchar,
  description varchar,
  row_status integer,
  frontpage_ind char(1),
  available_ind char(1),
  restrict_ind char(1),
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP
);

-- gateway_categories_roles (CategoryRoleAssociationDbMap)
CREATE SEQUENCE gateway_categories_roles_seq;
CREATE TABLE gateway_categories_roles (
  pk1 integer NOT NULL DEFAULT nextval('gateway_categories_roles_seq') PRIMARY KEY,
  gateway_categories_pk1 integer,
  institution_roles_pk1 integer
);

-- gateway_course_categories (CourseCategoryMembershipDbMap, SQL of CourseDbLoaderImpl)
CREATE SEQUENCE gateway_course_categories_seq;
CREATE TABLE gateway_course_categories (
  pk1 integer NOT NULL DEFAULT nextval('gateway_course_categories_seq') PRIMARY KEY,
  gatewaycat_pk1 integer,
  crsmain_pk1 integer,
  data_src_pk1 integer,
  row_status integer DEFAULT 0
);

-- gateway_course_categories_uid (CourseCategoryUID (@Table))
CREATE SEQUENCE gateway_course_categories_uid_seq;
CREATE TABLE gateway_course_categories_uid (
  pk1 integer NOT NULL DEFAULT nextval('gateway_course_categories_uid_seq') PRIMARY KEY,
  gateway_course_categories_pk1 integer,
  batch_uid varchar
);

-- gb_student_info_layout (GradebookStudentInfoLayout (@Table))
CREATE SEQUENCE gb_student_info_layout_seq;
CREATE TABLE gb_student_info_layout (
  pk1 integer NOT NULL DEFAULT nextval('gb_student_info_layout_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  attribute_name varchar,
  position integer,
  visible_ind char(1)
);

-- gradebook_color_scheme (GridColorScheme (@Table))
CREATE SEQUENCE gradebook_color_scheme_seq;
CREATE TABLE gradebook_color_scheme (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_color_scheme_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  enabled_ind char(1),
  version bigint
);

-- gradebook_custom_view (GradebookCustomView (@Table))
CREATE SEQUENCE gradebook_custom_view_seq;
CREATE TABLE gradebook_custom_view (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_custom_view_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  title varchar,
  description varchar,
  view_type varchar,
  favorite_ind char(1),
  json_text text,
  version bigint,
  contains_userids_ind char(1)
);

-- gradebook_formula (CumulativeGradingFormula (@Table))
CREATE SEQUENCE gradebook_formula_seq;
CREATE TABLE gradebook_formula (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_formula_seq') PRIMARY KEY,
  jsonformula text,
  gradebook_main_pk1 integer,
  version bigint
);

-- gradebook_grade (GradeDetail (@Table), OutcomeDbMap, SQL of GradeDetailDAO)
CREATE SEQUENCE gradebook_grade_seq;
CREATE TABLE gradebook_grade (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_grade_seq') PRIMARY KEY,
  course_users_pk1 integer,
  gradebook_main_pk1 integer,
  status varchar,
  highest_attempt_pk1 integer,
  lowest_attempt_pk1 integer,
  last_attempt_pk1 integer,
  first_attempt_pk1 integer,
  average_score double precision,
  manual_grade varchar,
  manual_score double precision,
  last_override_date timestamp,
  last_graded_attempt_pk1 integer,
  first_graded_attempt_pk1 integer,
  exempt_attempt_ind char(1),
  comments text,
  notes_format_type varchar,
  for_student_comments text,
  feedback_format_type varchar,
  exempt_ind char(1),
  excluded_ind char(1),
  manual_change_ind char(1),
  version integer DEFAULT 0
);

-- gradebook_grade_color (GradeRangeColor (@Table))
CREATE SEQUENCE gradebook_grade_color_seq;
CREATE TABLE gradebook_grade_color (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_grade_color_seq') PRIMARY KEY,
  gradebook_color_scheme_pk1 integer,
  lower_bound double precision,
  upper_bound double precision,
  background_color varchar,
  foreground_color varchar
);

-- gradebook_grading_period (GradingPeriod (@Table))
CREATE SEQUENCE gradebook_grading_period_seq;
CREATE TABLE gradebook_grading_period (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_grading_period_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  title varchar,
  description varchar,
  position integer,
  start_date timestamp,
  end_date timestamp
);

-- gradebook_log (GradeHistoryEntry (@Table), SQL of GradeHistoryDAO insert)
CREATE SEQUENCE gradebook_log_seq;
CREATE TABLE gradebook_log (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_log_seq') PRIMARY KEY,
  gradebook_main_pk1 integer,
  user_pk1 integer,
  grade varchar,
  instructor_comments text,
  notes_format_type varchar,
  for_student_comments text,
  feedback_format_type varchar,
  date_logged timestamp,
  attempt_creation timestamp,
  deletion_event_ind char(1),
  modifier_pk1 integer,
  modifier_ipaddress varchar,
  modifier_username varchar,
  modifier_firstname varchar,
  modifier_lastname varchar,
  modifier_role varchar,
  username varchar,
  firstname varchar,
  lastname varchar,
  middlename varchar,
  othername varchar,
  suffix varchar,
  title varchar,
  event_key varchar,
  exempt_ind char(1),
  modifier_middlename varchar,
  modifier_othername varchar,
  modifier_suffix varchar,
  modifier_title varchar
);

-- gradebook_main (GradableItem (@Table), OutcomeDefinitionDbMap)
CREATE SEQUENCE gradebook_main_seq;
CREATE TABLE gradebook_main (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_main_seq') PRIMARY KEY,
  qti_asi_data_pk1 integer,
  crsmain_pk1 integer,
  course_contents_pk1 integer,
  gradebook_type_pk1 integer,
  gradebook_translator_pk1 integer,
  title varchar,
  description varchar,
  position integer,
  due_date timestamp,
  linkrefid varchar,
  possible double precision,
  weight double precision,
  visible_ind char(1),
  hide_attempt_ind char(1),
  ignore_unscored_ind char(1),
  calculated_ind varchar,
  scorable_ind char(1),
  date_added timestamp,
  date_modified timestamp DEFAULT CURRENT_TIMESTAMP,
  ext_atmpt_handler_url varchar,
  ext_asmt_analysis_url varchar,
  score_provider_handle varchar,
  aggregation_model varchar,
  deleted_ind char(1),
  multiple_attempts integer,
  display_title varchar,
  secondary_translator_pk1 integer,
  version bigint,
  limited_attendance_ind char(1) DEFAULT 'N',
  visible_in_book_ind char(1) DEFAULT 'Y',
  visible_in_all_terms_ind char(1) DEFAULT 'N',
  stat_visible_to_stu_ind char(1) DEFAULT 'N',
  description_type varchar,
  single_attempt_ind char(1) DEFAULT 'N',
  grading_term_pk1 integer
);

-- gradebook_settings (GradeBookSettingsDbMap, GradebookSettings (@Table), SQL of GradebookSettingsDAO, GradeCenterBackgroundUpdater)
CREATE SEQUENCE gradebook_settings_seq;
CREATE TABLE gradebook_settings (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_settings_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  lf_ind char(1),
  fl_ind char(1),
  uid_ind char(1),
  sid_ind char(1),
  display_avg_ind char(1),
  display_comments_ind char(1),
  weighted_by_ind varchar,
  num_frozen_columns integer,
  date_grade_modified timestamp,
  default_custom_view_pk1 integer,
  default_grading_period_pk1 integer,
  public_item_pk1 integer,
  upgrade_version integer DEFAULT 0
);

-- gradebook_sstu_stat_cache (CachedItemStat (@Table))
CREATE SEQUENCE gradebook_sstu_stat_cache_seq;
CREATE TABLE gradebook_sstu_stat_cache (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_sstu_stat_cache_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  gradebook_main_pk1 integer,
  created timestamp,
  median double precision,
  mean double precision
);

-- gradebook_symbol (GradingSchemaSymbol (@Table), OutcomeDefinitionScaleSymbolDbMap)
CREATE SEQUENCE gradebook_symbol_seq;
CREATE TABLE gradebook_symbol (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_symbol_seq') PRIMARY KEY,
  gradebook_translator_pk1 integer,
  symbol varchar,
  absolute_translation double precision,
  lower_bound double precision,
  upper_bound double precision
);

-- gradebook_translator (BaseGradingSchema (@Table), GradingSchema (@Table), OutcomeDefinitionScaleDbMap)
CREATE SEQUENCE gradebook_translator_seq;
CREATE TABLE gradebook_translator (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_translator_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  title varchar,
  date_added timestamp,
  date_modified timestamp DEFAULT CURRENT_TIMESTAMP,
  table_ind char(1),
  percentage_ind char(1),
  numeric_ind char(1),
  user_defined char(1),
  scale_type varchar,
  description varchar,
  version bigint
);

-- gradebook_type (GradebookType (@Table), OutcomeDefinitionCategoryDbMap)
CREATE SEQUENCE gradebook_type_seq;
CREATE TABLE gradebook_type (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_type_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  name varchar,
  description text,
  weight double precision,
  user_defined_ind char(1),
  calculated_ind char(1),
  scorable_ind char(1),
  date_added timestamp,
  date_modified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- group_application (AvailableGroupTool (@Table))
CREATE SEQUENCE group_application_seq;
CREATE TABLE group_application (
  pk1 integer NOT NULL DEFAULT nextval('group_application_seq') PRIMARY KEY,
  groups_pk1 integer,
  application varchar
);

-- group_attempt (GroupAttempt (@Table))
CREATE SEQUENCE group_attempt_seq;
CREATE TABLE group_attempt (
  pk1 integer NOT NULL DEFAULT nextval('group_attempt_seq') PRIMARY KEY,
  gradebook_main_pk1 integer,
  course_content_group_pk1 integer,
  users_pk1 integer,
  groups_pk1 integer,
  group_name varchar,
  grade varchar,
  score double precision,
  instructor_notes text,
  notes_format_type varchar,
  instructor_comments text,
  feedback_format_type varchar,
  student_comments text,
  comment_public_ind char(1),
  date_added timestamp,
  date_modified timestamp DEFAULT CURRENT_TIMESTAMP,
  attempt_date timestamp,
  status varchar,
  student_submission text,
  text_format_type varchar,
  group_attempt_activity_pk1 integer
);

-- group_attempt_activity (GroupAttemptActivity (@Table))
CREATE SEQUENCE group_attempt_activity_seq;
CREATE TABLE group_attempt_activity (
  pk1 integer NOT NULL DEFAULT nextval('group_attempt_activity_seq') PRIMARY KEY,
  group_attempt_pk1 integer,
  last_access_date timestamp,
  users_pk1 integer
);

-- group_attempt_files (GroupAttemptFileDbMap)
CREATE SEQUENCE group_attempt_files_seq;
CREATE TABLE group_attempt_files (
  pk1 integer NOT NULL DEFAULT nextval('group_attempt_files_seq') PRIMARY KEY,
  files_pk1 integer,
  group_attempt_pk1 integer,
  file_type varchar
);

-- group_attempt_log (GroupAttemptLog (@Table))
CREATE SEQUENCE group_attempt_log_seq;
CREATE TABLE group_attempt_log (
  pk1 integer NOT NULL DEFAULT nextval('group_attempt_log_seq') PRIMARY KEY,
  group_attempt_pk1 integer,
  last_access_date timestamp,
  users_pk1 integer
);

-- group_role (GroupRole (@Table))
CREATE SEQUENCE group_role_seq;
CREATE TABLE group_role (
  pk1 integer NOT NULL DEFAULT nextval('group_role_seq') PRIMARY KEY,
  group_role varchar,
  name varchar,
  description varchar,
  removable_ind varchar
);

-- group_signup_sheet (GroupSignUpSheet (@Table))
CREATE SEQUENCE group_signup_sheet_seq;
CREATE TABLE group_signup_sheet (
  pk1 integer NOT NULL DEFAULT nextval('group_signup_sheet_seq') PRIMARY KEY,
  groups_pk1 integer,
  name varchar,
  description text,
  text_format_type varchar,
  show_members_ind char(1)
);

-- group_uploads (GroupUploadDbMap)
CREATE SEQUENCE group_uploads_seq;
CREATE TABLE group_uploads (
  pk1 integer NOT NULL DEFAULT nextval('group_uploads_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  groups_pk1 integer,
  course_users_pk1 integer,
  upload_date timestamp DEFAULT CURRENT_TIMESTAMP,
  files_pk1 integer
);

-- group_file_vw (GroupFile (@Table)): the files uploaded to a group's file exchange, by the
-- pk1 of their files row (GroupFileDAO writes files and group_uploads).
CREATE VIEW group_file_vw AS
SELECT f.pk1, gu.course_users_pk1, gu.groups_pk1, gu.upload_date, f.file_size, f.file_name, f.link_name
  FROM group_uploads gu JOIN files f ON f.pk1 = gu.files_pk1;

-- blog_entry_files_vw (BlogEntryFile (@Table)): the files attached to blog entries, by the pk1 of
-- their blog_entry_files row (BlogEntryFileDAO writes files and blog_entry_files).
CREATE VIEW blog_entry_files_vw AS
SELECT bef.pk1, bef.blog_entry_pk1, bef.files_pk1, f.file_name, f.link_name, f.file_size, f.dtmodified
  FROM blog_entry_files bef JOIN files f ON f.pk1 = bef.files_pk1;

-- group_users (GroupMembership (@Table), GroupMembershipView (@Table))
CREATE SEQUENCE group_users_seq;
CREATE TABLE group_users (
  pk1 integer NOT NULL DEFAULT nextval('group_users_seq') PRIMARY KEY,
  groups_pk1 integer,
  course_users_pk1 integer,
  group_role_pk1 integer
);

-- groups (Group (@Table), GroupView (@Table), Groups (@Table))
CREATE SEQUENCE groups_seq;
CREATE TABLE groups (
  pk1 integer NOT NULL DEFAULT nextval('groups_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  group_name varchar,
  description text,
  text_format_type varchar,
  available_ind char(1),
  set_pk1 integer,
  set_ind char(1),
  tab_pk1 integer,
  enroll_limit integer,
  self_enroll_ind char(1),
  show_self_enroll_ind char(1),
  signup_ind char(1),
  customize_ind char(1),
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  group_desc text,
  with_forum char(1)
);

-- institution_roles (PortalRoleDbMap)
CREATE SEQUENCE institution_roles_seq;
CREATE TABLE institution_roles (
  pk1 integer NOT NULL DEFAULT nextval('institution_roles_seq') PRIMARY KEY,
  role_name varchar,
  role_id varchar,
  description varchar,
  data_src_pk1 integer,
  guest_ind char(1),
  removable_ind char(1),
  self_selectable_ind char(1),
  row_status integer
);
-- The default institution role, that a user takes when none is given (PortalRoleDbLoader.loadDefault).
INSERT INTO institution_roles (role_name, role_id, guest_ind, removable_ind, self_selectable_ind, row_status)
VALUES ('Student', 'STUDENT', 'N', 'N', 'N', 0);

-- instructions (InstructionsDbMap)
CREATE SEQUENCE instructions_seq;
CREATE TABLE instructions (
  pk1 integer NOT NULL DEFAULT nextval('instructions_seq') PRIMARY KEY,
  instructions varchar,
  text_format_type varchar,
  step_pk1 integer,
  display_order integer
);

-- interactive_count (ActivityCount (@Table), SQL of InteractiveActivityManagerImpl)
CREATE SEQUENCE interactive_count_seq;
CREATE TABLE interactive_count (
  pk1 integer NOT NULL DEFAULT nextval('interactive_count_seq') PRIMARY KEY,
  col_def_pk1 integer,
  attempt_pk1 integer,
  group_attempt_pk1 integer,
  count integer DEFAULT 0,
  date_modified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- interactive_count_col_def (ActivityCountColumnDef (@Table))
CREATE SEQUENCE interactive_count_col_def_seq;
CREATE TABLE interactive_count_col_def (
  pk1 integer NOT NULL DEFAULT nextval('interactive_count_col_def_seq') PRIMARY KEY,
  gradebook_main_pk1 integer,
  activity_type varchar,
  trigger_count integer,
  logical_and_ind char(1)
);

-- layout (LayoutDbMap)
CREATE SEQUENCE layout_seq;
CREATE TABLE layout (
  pk1 integer NOT NULL DEFAULT nextval('layout_seq') PRIMARY KEY,
  layout_family_pk1 integer,
  crsmain_pk1 integer,
  users_pk1 integer,
  default_ind char(1),
  layout_ui_style varchar,
  menu_layout_ui_style varchar,
  menu_column_width integer,
  content_column_1 integer,
  content_column_2 integer,
  content_column_3 integer,
  layout_type varchar,
  menu_column_width_type varchar
);

-- layout_family (LayoutFamilyDbMap)
CREATE SEQUENCE layout_family_seq;
CREATE TABLE layout_family (
  pk1 integer NOT NULL DEFAULT nextval('layout_family_seq') PRIMARY KEY,
  tab_pk1 integer,
  header_module_pk1 integer,
  footer_module_pk1 integer,
  column1_top_module_pk1 integer,
  column2_top_module_pk1 integer,
  column3_top_module_pk1 integer,
  customizable_ind char(1),
  layout_family_type varchar,
  header_width varchar,
  footer_width varchar
);

-- layout_family_req_module (LayoutFamilyRequiredModuleDbMap)
CREATE SEQUENCE layout_family_req_module_seq;
CREATE TABLE layout_family_req_module (
  pk1 integer NOT NULL DEFAULT nextval('layout_family_req_module_seq') PRIMARY KEY,
  layout_family_pk1 integer,
  module_pk1 integer
);

-- layout_module_group (LayoutModuleGroup (@Table))
CREATE SEQUENCE layout_module_group_seq;
CREATE TABLE layout_module_group (
  pk1 integer NOT NULL DEFAULT nextval('layout_module_group_seq') PRIMARY KEY,
  layout_pk1 integer,
  module_group_pk1 integer
);

-- layout_ui_style (LayoutUIStyleDbMap)
CREATE SEQUENCE layout_ui_style_seq;
CREATE TABLE layout_ui_style (
  pk1 integer NOT NULL DEFAULT nextval('layout_ui_style_seq') PRIMARY KEY,
  label varchar,
  layout_ui_style varchar,
  background_color varchar,
  border_color varchar,
  border_size integer,
  title_background_color varchar,
  title_color varchar
);

-- limited_grader (LimitedGraderStudent (@Table))
CREATE SEQUENCE limited_grader_seq;
CREATE TABLE limited_grader (
  pk1 integer NOT NULL DEFAULT nextval('limited_grader_seq') PRIMARY KEY,
  grader_course_user_pk1 integer,
  student_course_user_pk1 integer
);

-- link (LinkDbMap)
CREATE SEQUENCE link_seq;
CREATE TABLE link (
  pk1 integer NOT NULL DEFAULT nextval('link_seq') PRIMARY KEY,
  title varchar,
  available_ind char(1),
  announcements_pk1 integer,
  course_toc_pk1 integer,
  course_contents_pk1 integer,
  link_source_table varchar,
  link_source_pk1 integer
);

-- list_criterion (ListCriterionMappingFactory)
CREATE SEQUENCE list_criterion_seq;
CREATE TABLE list_criterion (
  pk1 integer NOT NULL DEFAULT nextval('list_criterion_seq') PRIMARY KEY,
  list_definition_pk1 integer,
  entity_type varchar,
  attribute_name varchar,
  operator varchar
);

-- list_definition (ListDefRecordDbMap)
CREATE SEQUENCE list_definition_seq;
CREATE TABLE list_definition (
  pk1 integer NOT NULL DEFAULT nextval('list_definition_seq') PRIMARY KEY,
  name varchar,
  description varchar,
  type varchar,
  context_avail_ind varchar,
  type_key varchar,
  available_ind char(1),
  refreshable_ind char(1),
  point_of_contact varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- lms_integrations (LmsIntegration (@Table))
CREATE SEQUENCE lms_integrations_seq;
CREATE TABLE lms_integrations (
  pk1 integer NOT NULL DEFAULT nextval('lms_integrations_seq') PRIMARY KEY,
  target_system varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  long_name varchar,
  short_name varchar,
  institution_roles_pk1 integer,
  tab_pk1 integer,
  data_src_pk1 integer,
  institution_glcid varchar,
  sso_properties varchar,
  auth_properties varchar,
  delegation_priority integer,
  connector_version integer,
  integration_active_ind char(1),
  resolution_str varchar,
  resolution_str_type varchar,
  resolution_use_case varchar,
  auto_convert_users_ind char(1),
  can_edit_converted_ind char(1),
  delete_pending_ind char(1)
);

-- lti_base_url_choice (LTIBaseUrlChoice (@Table))
CREATE SEQUENCE lti_base_url_choice_seq;
CREATE TABLE lti_base_url_choice (
  pk1 integer NOT NULL DEFAULT nextval('lti_base_url_choice_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  selector varchar,
  secure_base_url varchar,
  default_base_url varchar
);

-- lti_icon_info (LTIIconInfo (@Table))
CREATE SEQUENCE lti_icon_info_seq;
CREATE TABLE lti_icon_info (
  pk1 integer NOT NULL DEFAULT nextval('lti_icon_info_seq') PRIMARY KEY,
  lti_resource_handler_pk1 integer,
  default_location varchar,
  lti_key varchar,
  icon_style varchar
);

-- lti_message (LTIMessage (@Table))
CREATE SEQUENCE lti_message_seq;
CREATE TABLE lti_message (
  pk1 integer NOT NULL DEFAULT nextval('lti_message_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  lti_resource_handler_pk1 integer,
  message_type varchar,
  enabled_capability varchar,
  path varchar
);

-- lti_message_parameter (LTIMessageParameter (@Table))
CREATE SEQUENCE lti_message_parameter_seq;
CREATE TABLE lti_message_parameter (
  pk1 integer NOT NULL DEFAULT nextval('lti_message_parameter_seq') PRIMARY KEY,
  lti_message_pk1 integer,
  fixed varchar,
  variable varchar,
  name varchar
);

-- lti_resource_handler (LTIResourceHandler (@Table))
CREATE SEQUENCE lti_resource_handler_seq;
CREATE TABLE lti_resource_handler (
  pk1 integer NOT NULL DEFAULT nextval('lti_resource_handler_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  resource_type varchar,
  resource_name_key varchar,
  resource_name_default_value varchar,
  description_key varchar,
  description_default_value varchar
);

-- lti_security_service (LTISecurityService (@Table))
CREATE SEQUENCE lti_security_service_seq;
CREATE TABLE lti_security_service (
  pk1 integer NOT NULL DEFAULT nextval('lti_security_service_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  type varchar,
  rest_service varchar,
  rest_action varchar
);

-- lti_service_offered (LTIServiceOffered (@Table))
CREATE SEQUENCE lti_service_offered_seq;
CREATE TABLE lti_service_offered (
  pk1 integer NOT NULL DEFAULT nextval('lti_service_offered_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  endpoint varchar,
  rest_actions varchar,
  ld_id varchar,
  formats varchar
);

-- lti_tool_config (LTIToolConfig (@Table))
CREATE SEQUENCE lti_tool_config_seq;
CREATE TABLE lti_tool_config (
  pk1 integer NOT NULL DEFAULT nextval('lti_tool_config_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  config_status varchar,
  tool_name varchar,
  lti_version varchar,
  blti_domain_config_pk1 integer
);

-- lti_tool_proxy (LTIToolProxy (@Table))
CREATE SEQUENCE lti_tool_proxy_seq;
CREATE TABLE lti_tool_proxy (
  pk1 integer NOT NULL DEFAULT nextval('lti_tool_proxy_seq') PRIMARY KEY,
  lti_id varchar,
  context varchar,
  type varchar,
  lti_version varchar,
  tool_proxy_guid varchar,
  tool_profile_id varchar,
  tool_consumer_profile varchar,
  tp_product_instance_guid varchar,
  tp_product_instance_json varchar,
  security_cont_shared_secret varchar
);

-- lti_tool_proxy_capability (LTIToolProxyCapability (@Table))
CREATE SEQUENCE lti_tool_proxy_capability_seq;
CREATE TABLE lti_tool_proxy_capability (
  pk1 integer NOT NULL DEFAULT nextval('lti_tool_proxy_capability_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  capability varchar
);

-- lti_tool_proxy_custom (LTIToolProxyCustom (@Table))
CREATE SEQUENCE lti_tool_proxy_custom_seq;
CREATE TABLE lti_tool_proxy_custom (
  pk1 integer NOT NULL DEFAULT nextval('lti_tool_proxy_custom_seq') PRIMARY KEY,
  lti_tool_proxy_pk1 integer,
  lti_key varchar,
  lti_value varchar
);

-- lti_toolproxy_temp_creds (LTITemporaryCredentials (@Table))
CREATE SEQUENCE lti_toolproxy_temp_creds_seq;
CREATE TABLE lti_toolproxy_temp_creds (
  pk1 integer NOT NULL DEFAULT nextval('lti_toolproxy_temp_creds_seq') PRIMARY KEY,
  reg_key varchar,
  reg_password varchar,
  expiration timestamp,
  tool_proxy_guid varchar
);

-- materialized_list (MaterializedListMappingFactory, RecipientListDbMap)
CREATE SEQUENCE materialized_list_seq;
CREATE TABLE materialized_list (
  pk1 integer NOT NULL DEFAULT nextval('materialized_list_seq') PRIMARY KEY,
  list_definition_pk1 integer,
  name varchar,
  description varchar,
  timestamp timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- message_tag (MessageTag (@Table))
CREATE SEQUENCE message_tag_seq;
CREATE TABLE message_tag (
  pk1 integer NOT NULL DEFAULT nextval('message_tag_seq') PRIMARY KEY,
  msgmain_pk1 integer,
  tag_pk1 integer
);

-- mi_affiliate_context (NodeAffiliateContext (@Table))
CREATE SEQUENCE mi_affiliate_context_seq;
CREATE TABLE mi_affiliate_context (
  pk1 integer NOT NULL DEFAULT nextval('mi_affiliate_context_seq') PRIMARY KEY,
  mi_node_pk1 integer,
  affiliate_group_id varchar,
  affiliate_id varchar,
  associated_object_type varchar,
  override_context_pk1 integer,
  node_locked char(1)
);

-- mi_node (NodeInternal (@Table))
CREATE SEQUENCE mi_node_seq;
CREATE TABLE mi_node (
  pk1 integer NOT NULL DEFAULT nextval('mi_node_seq') PRIMARY KEY,
  parent_pk1 integer,
  domain_pk1 integer,
  batch_uid varchar,
  data_src_pk1 integer,
  name varchar,
  description varchar
);
-- The root of the institutional hierarchy: the one node without a parent (NodeManagerImpl.loadRootNode).
INSERT INTO mi_node (batch_uid, name, description) VALUES ('ROOT', 'Institution', 'The whole institution');

-- module (ModuleDbMap)
CREATE SEQUENCE module_seq;
CREATE TABLE module (
  pk1 integer NOT NULL DEFAULT nextval('module_seq') PRIMARY KEY,
  plugins_pk1 integer,
  title varchar,
  ext_ref varchar,
  module_type_ext_ref varchar,
  description varchar,
  enabled_ind char(1),
  user_addable_ind char(1),
  deletable_ind char(1),
  detachable_ind char(1),
  hide_title_ind char(1),
  admin_ind char(1),
  allow_personalize char(1),
  install_available char(1),
  sort_priority integer,
  short_name varchar,
  manageable_ind char(1),
  async_ind char(1),
  allow_async_ind char(1),
  availability_mask integer,
  text_format_type varchar
);
-- The modules a group's page gets in its first column (GroupModulePageManagerImpl.createPage loads
-- them by ext_ref and uses their ids only); the code never makes them.
INSERT INTO module (ext_ref) VALUES ('learning/group-properties'), ('learning/group-tools'),
  ('learning/group-coursework');
-- The login module (module type bb/login): TabPortalServlet takes the first one for every tab page
-- it shows; the code never makes it.
INSERT INTO module (module_type_ext_ref) VALUES ('bb/login');

-- module_admin (ModuleAdminDbMap)
CREATE SEQUENCE module_admin_seq;
CREATE TABLE module_admin (
  pk1 integer NOT NULL DEFAULT nextval('module_admin_seq') PRIMARY KEY,
  users_pk1 integer,
  module_pk1 integer
);

-- module_group (ModuleGroupDbMap)
CREATE SEQUENCE module_group_seq;
CREATE TABLE module_group (
  pk1 integer NOT NULL DEFAULT nextval('module_group_seq') PRIMARY KEY,
  title varchar,
  institution_roles_pk1 integer,
  module_group_type varchar
);
-- The group that offers modules to everyone (ModuleGroupDbLoader.loadEveryoneModuleGroup; the
-- module queries read type 'E'); the code never makes it.
INSERT INTO module_group (title, module_group_type) VALUES ('Everyone', 'E');

-- module_layout (ModuleLayoutDbMap)
CREATE SEQUENCE module_layout_seq;
CREATE TABLE module_layout (
  pk1 integer NOT NULL DEFAULT nextval('module_layout_seq') PRIMARY KEY,
  module_pk1 integer,
  layout_pk1 integer,
  column_number integer,
  position integer,
  manually_added_ind char(1),
  minimized_ind char(1)
);

-- module_lms_integration (ModuleLmsIntegration (@Table), ModuleLmsIntegrationMappingFactory)
CREATE SEQUENCE module_lms_integration_seq;
CREATE TABLE module_lms_integration (
  pk1 integer NOT NULL DEFAULT nextval('module_lms_integration_seq') PRIMARY KEY,
  lms_integrations_pk1 integer,
  module_pk1 integer
);

-- module_module_group (ModuleModuleGroupDbMap)
CREATE SEQUENCE module_module_group_seq;
CREATE TABLE module_module_group (
  pk1 integer NOT NULL DEFAULT nextval('module_module_group_seq') PRIMARY KEY,
  module_group_pk1 integer,
  module_pk1 integer
);

-- module_type (ModuleTypeDbMap)
CREATE SEQUENCE module_type_seq;
CREATE TABLE module_type (
  pk1 integer NOT NULL DEFAULT nextval('module_type_seq') PRIMARY KEY,
  plugins_pk1 integer,
  title varchar,
  ext_ref varchar,
  class varchar,
  jsp_dir varchar,
  view_jsp varchar,
  edit_jsp varchar,
  admin_jsp varchar,
  ui_creatable_ind char(1),
  enabled_ind char(1),
  webapp_context varchar
);

-- msg_attachment (MessageAttachmentDbMap)
CREATE SEQUENCE msg_attachment_seq;
CREATE TABLE msg_attachment (
  pk1 integer NOT NULL DEFAULT nextval('msg_attachment_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  msgmain_pk1 integer,
  attachment varchar,
  m_size bigint,
  msg_has_embeds char(1)
);

-- msg_label (MessageLabelDbMap)
CREATE SEQUENCE msg_label_seq;
CREATE TABLE msg_label (
  pk1 integer NOT NULL DEFAULT nextval('msg_label_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  msgmain_pk1 integer,
  label varchar
);

-- msg_main (MessageDbMap)
CREATE SEQUENCE msg_main_seq;
CREATE TABLE msg_main (
  pk1 integer NOT NULL DEFAULT nextval('msg_main_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  posted_date timestamp,
  last_edit_date timestamp,
  users_pk1 integer,
  forummain_pk1 integer,
  msgmain_pk1 integer,
  cartrg_flag char(1),
  post_as_annon_ind char(1),
  thread_locked char(1),
  hit_count integer,
  posted_name varchar,
  subject varchar,
  body_length integer,
  msg_text text,
  text_format_type varchar,
  linkrefid varchar,
  lifecycle varchar
);

-- navigation_item (NavigationItemDbMap)
CREATE SEQUENCE navigation_item_seq;
CREATE TABLE navigation_item (
  pk1 integer NOT NULL DEFAULT nextval('navigation_item_seq') PRIMARY KEY,
  application varchar,
  description varchar,
  entitlement_uid varchar,
  family varchar,
  href varchar,
  internal_handle varchar,
  enabled_mask integer,
  label varchar,
  launch_ind char(1),
  position integer,
  redirect_url varchar,
  src varchar,
  sub_group varchar,
  user_label varchar,
  visible_ind char(1),
  component_type varchar,
  navigation_type varchar
);

-- observer_user (ObserverAssociationDbMap)
CREATE SEQUENCE observer_user_seq;
CREATE TABLE observer_user (
  pk1 integer NOT NULL DEFAULT nextval('observer_user_seq') PRIMARY KEY,
  observer_pk1 integer,
  users_pk1 integer,
  row_status integer,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- observer_user_uid (ObserverAssociationUID (@Table))
CREATE SEQUENCE observer_user_uid_seq;
CREATE TABLE observer_user_uid (
  pk1 integer NOT NULL DEFAULT nextval('observer_user_uid_seq') PRIMARY KEY,
  ou_user_pk1 integer,
  ou_observer_pk1 integer,
  batch_uid varchar
);

-- palette_item (PaletteItemDbMap)
CREATE SEQUENCE palette_item_seq;
CREATE TABLE palette_item (
  pk1 integer NOT NULL DEFAULT nextval('palette_item_seq') PRIMARY KEY,
  enabled_ind char(1),
  label varchar,
  internal_handle varchar,
  palette_family varchar,
  position integer,
  url varchar,
  type varchar
);

-- peer_service (PeerService (@Table))
CREATE SEQUENCE peer_service_seq;
CREATE TABLE peer_service (
  pk1 integer NOT NULL DEFAULT nextval('peer_service_seq') PRIMARY KEY,
  node_id varchar,
  service_id varchar,
  payload varchar,
  last_seen timestamp,
  inactive_ind char(1)
);

-- portal_extra_info (PortalExtraInfoDbMap)
CREATE SEQUENCE portal_extra_info_seq;
CREATE TABLE portal_extra_info (
  pk1 integer NOT NULL DEFAULT nextval('portal_extra_info_seq') PRIMARY KEY,
  portal_viewer_pk1 integer,
  module_pk1 integer,
  folder_name varchar,
  extra_info text
);

-- portal_viewer (PortalViewerDbMap)
CREATE SEQUENCE portal_viewer_seq;
CREATE TABLE portal_viewer (
  pk1 integer NOT NULL DEFAULT nextval('portal_viewer_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  users_pk1 integer,
  portal_viewer_type varchar
);

-- predefined_gb_symbol (DefaultGradingSchemaSymbol (@Table))
CREATE SEQUENCE predefined_gb_symbol_seq;
CREATE TABLE predefined_gb_symbol (
  pk1 integer NOT NULL DEFAULT nextval('predefined_gb_symbol_seq') PRIMARY KEY,
  symbol varchar,
  lower_bound double precision,
  upper_bound double precision,
  absolute_translation double precision
);

-- predefined_gb_translator (DefaultGradingSchema (@Table))
CREATE SEQUENCE predefined_gb_translator_seq;
CREATE TABLE predefined_gb_translator (
  pk1 integer NOT NULL DEFAULT nextval('predefined_gb_translator_seq') PRIMARY KEY,
  user_defined_ind char(1),
  title varchar,
  scale_type varchar,
  table_ind char(1),
  percentage_ind char(1),
  numeric_ind char(1)
);

-- proxy_links (ProxyLink (@Table))
CREATE SEQUENCE proxy_links_seq;
CREATE TABLE proxy_links (
  pk1 integer NOT NULL DEFAULT nextval('proxy_links_seq') PRIMARY KEY,
  proxy_tools_pk1 integer,
  content_handlers_pk1 integer,
  submit_method varchar,
  target_location varchar,
  return_type varchar,
  link_type varchar,
  url varchar
);

-- proxy_tools (ProxyTool (@Table))
CREATE SEQUENCE proxy_tools_seq;
CREATE TABLE proxy_tools (
  pk1 integer NOT NULL DEFAULT nextval('proxy_tools_seq') PRIMARY KEY,
  ws_client_pk1 integer,
  version varchar,
  our_guid varchar,
  baseurl varchar,
  ssl_baseurl varchar,
  icon_baseurl varchar,
  icon_ssl_baseurl varchar,
  server_to_server_baseurl varchar,
  bundle varchar,
  click_through_message text,
  digest_algorithm varchar,
  available_ind char(1),
  active_ind char(1),
  click_req_ind char(1),
  ssl_ind char(1),
  course_org_def_avail_ind char(1),
  pending_events_ind char(1)
);

-- prtfl (PortfolioDbMap)
CREATE SEQUENCE prtfl_seq;
CREATE TABLE prtfl (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_seq') PRIMARY KEY,
  prtfl_tmplt_pk1 integer,
  prtfl_style_pk1 integer,
  users_pk1 integer,
  response_pk1 integer,
  parent_pk1 integer,
  title varchar,
  description varchar,
  submission_comment varchar,
  acc_accounts_ind char(1),
  available_ind char(1),
  comment_shared_ind char(1),
  evaluation_viewable_ind char(1),
  submission_ind char(1),
  complete_ind char(1),
  submission_date timestamp,
  reflection text,
  reflection_type varchar,
  basic_ind char(1),
  tab_status_style varchar,
  tab_status_build varchar,
  tab_status_reflect varchar,
  tab_status_settings varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  comment_enabled_ind char(1)
);

-- prtfl_cntnt (PortfolioContentAreaDbMap)
CREATE SEQUENCE prtfl_cntnt_seq;
CREATE TABLE prtfl_cntnt (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_cntnt_seq') PRIMARY KEY,
  prtfl_page_pk1 integer,
  cntnt_pk1 integer,
  display_order integer
);

-- prtfl_comment (PortfolioDbMap)
CREATE SEQUENCE prtfl_comment_seq;
CREATE TABLE prtfl_comment (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_comment_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  user_comment_pk1 integer
);

-- prtfl_course (PortfolioCourseDbMap)
CREATE SEQUENCE prtfl_course_seq;
CREATE TABLE prtfl_course (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_course_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  crsmain_pk1 integer
);

-- prtfl_evdnc (PortfolioEvidenceAreaDbMap)
CREATE SEQUENCE prtfl_evdnc_seq;
CREATE TABLE prtfl_evdnc (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_evdnc_seq') PRIMARY KEY,
  prtfl_page_pk1 integer,
  evdnc_pk1 integer,
  display_order integer,
  deletable_ind char(1)
);

-- prtfl_folder (PortfolioFolderDbMap)
CREATE SEQUENCE prtfl_folder_seq;
CREATE TABLE prtfl_folder (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_folder_seq') PRIMARY KEY,
  parent_pk1 integer,
  users_pk1 integer,
  title varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- prtfl_folder_association (PortfolioFolderAssociationDbMap)
CREATE SEQUENCE prtfl_folder_association_seq;
CREATE TABLE prtfl_folder_association (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_folder_association_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  prtfl_folder_pk1 integer,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP
);

-- prtfl_layout (PortfolioLayoutDbMap)
CREATE SEQUENCE prtfl_layout_seq;
CREATE TABLE prtfl_layout (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_layout_seq') PRIMARY KEY,
  layout_id varchar,
  image_url varchar,
  css_url varchar,
  title varchar,
  description varchar
);
-- The layout a new portfolio's style takes when none is given (PortfolioDbPersisterImpl).
INSERT INTO prtfl_layout (layout_id, title) VALUES ('default', 'Default');

-- prtfl_page (PortfolioPageDbMap)
CREATE SEQUENCE prtfl_page_seq;
CREATE TABLE prtfl_page (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_page_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  prtfl_page_tmplt_pk1 integer,
  title varchar,
  description varchar,
  display_order integer,
  header_available_ind char(1),
  header text,
  header_type varchar,
  footer_available_ind char(1),
  footer text,
  footer_type varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- prtfl_page_tmplt (PortfolioPageTemplateDbMap)
CREATE SEQUENCE prtfl_page_tmplt_seq;
CREATE TABLE prtfl_page_tmplt (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_page_tmplt_seq') PRIMARY KEY,
  prtfl_tmplt_pk1 integer,
  display_order integer,
  removable_ind char(1),
  instructions varchar,
  title varchar,
  description varchar,
  footer text,
  footer_type varchar,
  header text,
  header_type varchar,
  footer_available_ind char(1),
  header_available_ind char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- prtfl_pass (PortfolioPassDbMap)
CREATE SEQUENCE prtfl_pass_seq;
CREATE TABLE prtfl_pass (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_pass_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  password_ind char(1),
  password varchar,
  email_addresses varchar,
  title varchar,
  expire_date timestamp,
  sent_date timestamp
);

-- prtfl_portal_role (PortfolioRoleDbMap)
CREATE SEQUENCE prtfl_portal_role_seq;
CREATE TABLE prtfl_portal_role (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_portal_role_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  portal_role_pk1 integer
);

-- prtfl_review (PortfolioDbMap)
CREATE SEQUENCE prtfl_review_seq;
CREATE TABLE prtfl_review (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_review_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  reviewer_pk1 integer,
  self_review_ind char(1),
  status integer,
  comments text,
  comments_type varchar,
  comments_visible_ind char(1),
  read_ind char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- prtfl_style (PortfolioStyleDbMap)
CREATE SEQUENCE prtfl_style_seq;
CREATE TABLE prtfl_style (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_style_seq') PRIMARY KEY,
  prtfl_layout_pk1 integer,
  background_image_pk1 integer,
  buttonstyles_pk1 integer,
  header_height integer,
  footer_height integer,
  header text,
  header_type varchar,
  footer text,
  footer_type varchar,
  font varchar,
  font_color varchar,
  font_size varchar,
  page_font varchar,
  page_font_color varchar,
  page_font_size varchar,
  sec_font varchar,
  sec_font_color varchar,
  sec_font_size varchar,
  nav_font varchar,
  nav_font_color varchar,
  nav_font_size varchar,
  background_color varchar,
  nav_background_color varchar,
  navigation_style varchar,
  header_available_ind char(1),
  footer_available_ind char(1),
  page_title_hidden_ind char(1),
  sec_title_hidden_ind char(1),
  header_editable_ind char(1),
  footer_editable_ind char(1),
  font_editable_ind char(1),
  page_font_editable_ind char(1),
  sec_font_editable_ind char(1),
  nav_font_editable_ind char(1),
  page_font_default_ind char(1),
  sec_font_default_ind char(1),
  nav_font_default_ind char(1),
  bg_editable_ind char(1),
  layout_editable_ind char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- prtfl_tmplt (EPortfolioTemplateDbMap, PortfolioTemplateDbMap)
CREATE SEQUENCE prtfl_tmplt_seq;
CREATE TABLE prtfl_tmplt (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_tmplt_seq') PRIMARY KEY,
  prtfl_style_pk1 integer,
  work_ctx_pk1 integer,
  parent_pk1 integer,
  title varchar,
  name varchar,
  description varchar,
  instructions varchar,
  instrument_key varchar,
  page_customizable_ind char(1),
  reflection_required_ind char(1),
  disclaimer_required_ind char(1),
  public_ind char(1),
  proxy_allowed_ind char(1),
  copy_allowed_ind char(1),
  self_eval_allowed_ind char(1),
  comment_allowed_ind char(1),
  tab_status_style varchar,
  tab_status_build varchar,
  tab_status_benchmark varchar,
  tab_status_rubric varchar,
  tab_status_settings varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  available_ind char(1)
);

-- prtfl_tmplt_content (PortfolioPageEvidenceAreaTemplateDbMap)
CREATE SEQUENCE prtfl_tmplt_content_seq;
CREATE TABLE prtfl_tmplt_content (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_tmplt_content_seq') PRIMARY KEY,
  prtfl_page_tmplt_pk1 integer,
  evdnc_tmplt_pk1 integer,
  display_order integer,
  editable_ind varchar
);

-- prtfl_tmplt_deployment (EPortfolioTemplateDeploymentDbMap)
CREATE SEQUENCE prtfl_tmplt_deployment_seq;
CREATE TABLE prtfl_tmplt_deployment (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_tmplt_deployment_seq') PRIMARY KEY,
  prtfl_tmplt_pk1 integer,
  deployment_pk1 integer
);

-- prtfl_user (PortfolioUserDbMap)
CREATE SEQUENCE prtfl_user_seq;
CREATE TABLE prtfl_user (
  pk1 integer NOT NULL DEFAULT nextval('prtfl_user_seq') PRIMARY KEY,
  prtfl_pk1 integer,
  users_pk1 integer
);

-- prtfl_x_folder (XPrtflFolderDbMap)
CREATE TABLE prtfl_x_folder (
  ancestor_pk1 integer,
  descendant_pk1 integer,
  distance integer
);

-- qti_asi_data (AssessmentRecycleHandler (@Table); pk1, parent_pk1: SQL of RubricDbLoaderImpl,
-- RubricAssociationDbLoaderImpl)
CREATE TABLE qti_asi_data (
  crsmain_pk1 integer,
  pk1 integer,
  parent_pk1 integer
);

-- report (ReportMappingFactory)
CREATE SEQUENCE report_seq;
CREATE TABLE report (
  pk1 integer NOT NULL DEFAULT nextval('report_seq') PRIMARY KEY,
  report_def_pk1 integer,
  report_brand_pk1 integer,
  work_ctx_pk1 integer,
  name varchar,
  description varchar,
  report_owner varchar,
  report_file_name varchar,
  format integer,
  date_scheduled timestamp,
  date_executed timestamp,
  execution_duration bigint,
  in_queue_ind char(1),
  public_ind char(1),
  secure_ind char(1)
);

-- report_bdl_asc_param_reg (BundleAssociationParameterValueMappingFactory)
CREATE SEQUENCE report_bdl_asc_param_reg_seq;
CREATE TABLE report_bdl_asc_param_reg (
  pk1 integer NOT NULL DEFAULT nextval('report_bdl_asc_param_reg_seq') PRIMARY KEY,
  report_bundle_assoc_pk1 integer,
  report_def_pk1 integer,
  param_name varchar,
  param_value varchar
);

-- report_bdl_def_param_reg (BundledReportDefinitionParameterValueMappingFactory)
CREATE SEQUENCE report_bdl_def_param_reg_seq;
CREATE TABLE report_bdl_def_param_reg (
  pk1 integer NOT NULL DEFAULT nextval('report_bdl_def_param_reg_seq') PRIMARY KEY,
  report_bdl_report_def_pk1 integer,
  param_name varchar,
  param_value text
);

-- report_brand (ReportBrandMappingFactory)
CREATE SEQUENCE report_brand_seq;
CREATE TABLE report_brand (
  pk1 integer NOT NULL DEFAULT nextval('report_brand_seq') PRIMARY KEY,
  clp_operating_unit_pk1 integer,
  work_ctx_pk1 integer,
  name varchar,
  description varchar,
  footer_alt_text varchar,
  footer_img_name varchar,
  footer_local_ind char(1),
  header_alt_text varchar,
  header_img_name varchar,
  header_local_ind char(1),
  default_ind char(1)
);

-- report_brand_default (ReportBrandDefaultMappingFactory)
CREATE SEQUENCE report_brand_default_seq;
CREATE TABLE report_brand_default (
  pk1 integer NOT NULL DEFAULT nextval('report_brand_default_seq') PRIMARY KEY,
  report_brand_pk1 integer,
  work_ctx_pk1 integer
);

-- report_bundle (ReportBundle (@Table))
CREATE SEQUENCE report_bundle_seq;
CREATE TABLE report_bundle (
  pk1 integer NOT NULL DEFAULT nextval('report_bundle_seq') PRIMARY KEY,
  name varchar,
  description varchar,
  work_ctx_pk1 integer,
  type varchar,
  last_run_date timestamp
);

-- report_bundle_assoc (BundleAssociation (@Table))
CREATE SEQUENCE report_bundle_assoc_seq;
CREATE TABLE report_bundle_assoc (
  pk1 integer NOT NULL DEFAULT nextval('report_bundle_assoc_seq') PRIMARY KEY,
  report_bundle_pk1 integer,
  report_set_name varchar,
  report_name_root varchar,
  report_description varchar,
  report_owner varchar,
  report_public_ind char(1),
  report_secure_ind char(1),
  deployment_pk1 integer
);

-- report_bundle_assoc_tag (BundleAssociationTag (@Table))
CREATE SEQUENCE report_bundle_assoc_tag_seq;
CREATE TABLE report_bundle_assoc_tag (
  pk1 integer NOT NULL DEFAULT nextval('report_bundle_assoc_tag_seq') PRIMARY KEY,
  report_bundle_assoc_pk1 integer,
  tag_pk1 integer
);

-- report_bundle_report_def (BundledReportDefinition (@Table))
CREATE SEQUENCE report_bundle_report_def_seq;
CREATE TABLE report_bundle_report_def (
  pk1 integer NOT NULL DEFAULT nextval('report_bundle_report_def_seq') PRIMARY KEY,
  report_bundle_pk1 integer,
  report_def_pk1 integer,
  report_brand_pk1 integer,
  format integer
);

-- report_def (ReportDefinition (@Table))
CREATE SEQUENCE report_def_seq;
CREATE TABLE report_def (
  pk1 integer NOT NULL DEFAULT nextval('report_def_seq') PRIMARY KEY,
  name varchar,
  title varchar,
  description varchar,
  package_name varchar,
  catalog_file varchar,
  definition_file varchar,
  parameter_handler varchar,
  source varchar,
  scheduled_ind char(1),
  system_avail_ind char(1),
  context_avail varchar,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  imported_date timestamp,
  version varchar,
  last_run_date timestamp,
  last_run_duration bigint,
  provider varchar,
  plugins_pk1 integer
);

-- report_def_avail (ReportDefContextAssociationMappingFactory)
CREATE SEQUENCE report_def_avail_seq;
CREATE TABLE report_def_avail (
  pk1 integer NOT NULL DEFAULT nextval('report_def_avail_seq') PRIMARY KEY,
  report_def_pk1 integer,
  work_ctx_pk1 integer
);

-- report_def_tag (ReportDefinitionTagMappingFactory)
CREATE SEQUENCE report_def_tag_seq;
CREATE TABLE report_def_tag (
  pk1 integer NOT NULL DEFAULT nextval('report_def_tag_seq') PRIMARY KEY,
  report_def_pk1 integer,
  tag_pk1 integer
);

-- report_def_type (ReportDefinitionTypeMappingFactory)
CREATE SEQUENCE report_def_type_seq;
CREATE TABLE report_def_type (
  pk1 integer NOT NULL DEFAULT nextval('report_def_type_seq') PRIMARY KEY,
  report_def_pk1 integer,
  name varchar
);

-- report_param_reg (ReportParameterValueMappingFactory)
CREATE SEQUENCE report_param_reg_seq;
CREATE TABLE report_param_reg (
  pk1 integer NOT NULL DEFAULT nextval('report_param_reg_seq') PRIMARY KEY,
  report_pk1 integer,
  param_name varchar,
  param_value varchar
);

-- report_pub_ctx (ReportPublicationMappingFactory)
CREATE SEQUENCE report_pub_ctx_seq;
CREATE TABLE report_pub_ctx (
  pk1 integer NOT NULL DEFAULT nextval('report_pub_ctx_seq') PRIMARY KEY,
  report_pk1 integer,
  work_ctx_pk1 integer,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  incl_descendant_ind char(1)
);

-- report_set (ReportSet (@Table))
CREATE SEQUENCE report_set_seq;
CREATE TABLE report_set (
  pk1 integer NOT NULL DEFAULT nextval('report_set_seq') PRIMARY KEY,
  name varchar,
  owner varchar
);

-- report_set_report (ReportSetReport (@Table))
CREATE SEQUENCE report_set_report_seq;
CREATE TABLE report_set_report (
  pk1 integer NOT NULL DEFAULT nextval('report_set_report_seq') PRIMARY KEY,
  report_set_pk1 integer,
  report_pk1 integer
);

-- report_tag (ReportTagMappingFactory)
CREATE SEQUENCE report_tag_seq;
CREATE TABLE report_tag (
  pk1 integer NOT NULL DEFAULT nextval('report_tag_seq') PRIMARY KEY,
  report_pk1 integer,
  tag_pk1 integer
);

-- rubric (LightweightRubric (@Table), RubricMappingFactory)
CREATE SEQUENCE rubric_seq;
CREATE TABLE rubric (
  pk1 integer NOT NULL DEFAULT nextval('rubric_seq') PRIMARY KEY,
  work_ctx_pk1 integer,
  course_pk1 integer,
  parent_pk1 integer,
  title varchar,
  rubric_desc varchar,
  contact varchar,
  version integer,
  creator_user_pk1 integer,
  type varchar,
  status varchar,
  public_ind char(1),
  deleted_ind char(1),
  max_value double precision,
  keywords varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- rubric_association (RubricAssociationMappingFactory)
CREATE SEQUENCE rubric_association_seq;
CREATE TABLE rubric_association (
  pk1 integer NOT NULL DEFAULT nextval('rubric_association_seq') PRIMARY KEY,
  rubric_pk1 integer,
  association_entity_pk1 integer,
  sub_rubric_assoc_pk1 integer,
  version integer,
  rubric_visible_ind char(1),
  display_before_grading char(1),
  display_after_grading char(1),
  display_graded_rubric char(1),
  percent_of_grade integer
);

-- rubric_cell (RubricCellMappingFactory)
CREATE SEQUENCE rubric_cell_seq;
CREATE TABLE rubric_cell (
  pk1 integer NOT NULL DEFAULT nextval('rubric_cell_seq') PRIMARY KEY,
  rubric_row_pk1 integer,
  rubric_column_pk1 integer,
  description varchar,
  numeric_points double precision,
  start_point_range double precision,
  end_point_range double precision,
  percentage double precision,
  percentage_min double precision,
  percentage_max double precision
);

-- rubric_cell_eval (RubricCellEvaluationMappingFactory)
CREATE SEQUENCE rubric_cell_eval_seq;
CREATE TABLE rubric_cell_eval (
  pk1 integer NOT NULL DEFAULT nextval('rubric_cell_eval_seq') PRIMARY KEY,
  rubric_eval_pk1 integer,
  rubric_row_pk1 integer,
  rubric_cell_pk1 integer,
  selected_percent double precision,
  override_ind char(1),
  feedback varchar,
  feedback_format_type varchar
);

-- rubric_column (RubricColumnMappingFactory)
CREATE SEQUENCE rubric_column_seq;
CREATE TABLE rubric_column (
  pk1 integer NOT NULL DEFAULT nextval('rubric_column_seq') PRIMARY KEY,
  rubric_pk1 integer,
  header varchar,
  position integer
);

-- rubric_eval (RubricEvaluationMappingFactory)
CREATE SEQUENCE rubric_eval_seq;
CREATE TABLE rubric_eval (
  pk1 integer NOT NULL DEFAULT nextval('rubric_eval_seq') PRIMARY KEY,
  rubric_link_pk1 integer,
  rubric_association_pk1 integer,
  reviewer_user_pk1 integer,
  respondent_user_pk1 integer,
  editable_ind char(1),
  submission_date timestamp,
  comments text,
  comments_format_type varchar,
  total_value double precision,
  max_value double precision,
  calculated_percent double precision,
  override_value double precision,
  published_ind char(1),
  reviewer_user_name varchar,
  respondent_user_name varchar,
  completed_ind char(1)
);

-- rubric_link (RubricLinkMappingFactory)
CREATE SEQUENCE rubric_link_seq;
CREATE TABLE rubric_link (
  pk1 integer NOT NULL DEFAULT nextval('rubric_link_seq') PRIMARY KEY,
  rubric_pk1 integer,
  eval_entity_pk1 integer,
  version integer,
  sub_rubric_assoc_pk1 integer,
  rubric_visible_ind char(1),
  used_for_grading_ind char(1)
);

-- rubric_row (RubricRowMappingFactory)
CREATE SEQUENCE rubric_row_seq;
CREATE TABLE rubric_row (
  pk1 integer NOT NULL DEFAULT nextval('rubric_row_seq') PRIMARY KEY,
  rubric_pk1 integer,
  header varchar,
  position integer,
  percentage double precision
);

-- score_provider (ScoreProvider (@Table), ScoreProviderDbMap)
CREATE SEQUENCE score_provider_seq;
CREATE TABLE score_provider (
  pk1 integer NOT NULL DEFAULT nextval('score_provider_seq') PRIMARY KEY,
  name varchar,
  handle varchar,
  grade_action varchar,
  review_action varchar,
  allow_multiple char(1),
  attempt_based_ind char(1),
  allow_attempt_grading char(1),
  plugins_pk1 integer
);

-- score_provider_action (ScoreProviderAction (@Table), ScoreProviderDbMap)
CREATE SEQUENCE score_provider_action_seq;
CREATE TABLE score_provider_action (
  pk1 integer NOT NULL DEFAULT nextval('score_provider_action_seq') PRIMARY KEY,
  name varchar,
  description varchar,
  action_url varchar,
  score_provider_pk1 integer,
  control_logic varchar
);

-- session_inds (SessionKey (@Table))
CREATE SEQUENCE session_inds_seq;
CREATE TABLE session_inds (
  pk1 integer NOT NULL DEFAULT nextval('session_inds_seq') PRIMARY KEY,
  ind_name varchar,
  ind_value varchar,
  ind_long_value text,
  sesn_session_id integer
);

-- sessions (SessionDAO)
CREATE SEQUENCE sessions_seq;
CREATE TABLE sessions (
  session_id integer NOT NULL DEFAULT nextval('sessions_seq') PRIMARY KEY,
  timestamp timestamp DEFAULT CURRENT_TIMESTAMP,
  user_id varchar,
  md5 varchar,
  secured_md5 varchar,
  batch_uid varchar,
  one_time_token varchar,
  user_id_pk1 integer,
  user_id_sos_id_pk2 integer,
  fingerprint varchar,
  file_server_md5 varchar,
  file_onetime_md5 varchar
);

-- sponsorships (SponsorshipDbMap)
CREATE SEQUENCE sponsorships_seq;
CREATE TABLE sponsorships (
  pk1 integer NOT NULL DEFAULT nextval('sponsorships_seq') PRIMARY KEY,
  tab_pk1 integer,
  area_id varchar,
  href varchar,
  img varchar,
  out_sourced_text text,
  screen_shot varchar,
  position integer,
  img_height integer,
  img_width integer,
  type varchar
);

-- staffinformation (StaffInfoDbMap)
CREATE SEQUENCE staffinformation_seq;
CREATE TABLE staffinformation (
  pk1 integer NOT NULL DEFAULT nextval('staffinformation_seq') PRIMARY KEY,
  crsmain_pk1 integer,
  parent_pk1 integer,
  title varchar,
  sirtitle varchar,
  family_name varchar,
  given_name varchar,
  folder_ind char(1),
  available_ind char(1),
  position integer
);

-- step (StepDbMap)
CREATE SEQUENCE step_seq;
CREATE TABLE step (
  pk1 integer NOT NULL DEFAULT nextval('step_seq') PRIMARY KEY,
  title varchar,
  form_pk1 integer,
  display_order integer
);

-- system_history (SystemHistoryEntry (@Table))
CREATE SEQUENCE system_history_seq;
CREATE TABLE system_history (
  pk1 integer NOT NULL DEFAULT nextval('system_history_seq') PRIMARY KEY,
  install_date timestamp,
  install_type varchar,
  install_description varchar,
  bbuid varchar,
  install_data varchar,
  install_version varchar
);

-- system_roles (SystemRoleDbMap)
CREATE SEQUENCE system_roles_seq;
CREATE TABLE system_roles (
  pk1 integer NOT NULL DEFAULT nextval('system_roles_seq') PRIMARY KEY,
  system_role varchar,
  name varchar,
  description varchar,
  removable_ind char(1)
);
-- The built-in system roles, by the identifiers of SystemRole.Ident (the code makes only the
-- roles an administrator adds).
INSERT INTO system_roles (system_role, name, removable_ind) VALUES
  ('A', 'Account Administrator', 'N'), ('M', 'Card Office Administrator', 'N'),
  ('C', 'Course Creator', 'N'), ('R', 'Course Administrator', 'N'),
  ('E', 'Community Administrator', 'N'), ('U', 'Guest', 'N'), ('X', 'Integration', 'N'),
  ('BB_LE_ADMIN', 'Integration Administrator', 'N'), ('O', 'Observer', 'N'),
  ('Y', 'Portal Administrator', 'N'), ('V', 'Store Administrator', 'N'),
  ('Z', 'System Administrator', 'N'), ('H', 'Support', 'N'), ('N', 'None', 'N');

-- system_roles_entitlement (SystemRoleEntitlementDbMap)
CREATE SEQUENCE system_roles_entitlement_seq;
CREATE TABLE system_roles_entitlement (
  pk1 integer NOT NULL DEFAULT nextval('system_roles_entitlement_seq') PRIMARY KEY,
  system_role varchar,
  entitlement_uid varchar
);

-- system_tracking (ProductInstanceActivityDbMap)
CREATE TABLE system_tracking (
  active_course_users integer,
  activecourses integer,
  activeorganizations integer,
  activeusers integer,
  cartridges integer,
  course_page_views integer,
  course_users_b integer,
  course_users_g integer,
  course_users_p integer,
  course_users_s integer,
  course_users_t integer,
  course_users_u integer,
  courses integer,
  inst_users_1 integer,
  inst_users_2 integer,
  inst_users_3 integer,
  inst_users_4 integer,
  inst_users_5 integer,
  inst_users_6 integer,
  inst_users_7 integer,
  inst_users_8 integer,
  inst_users_9 integer,
  inst_users_10 integer,
  inst_users_11 integer,
  inst_users_12 integer,
  inst_users_13 integer,
  inst_users_14 integer,
  inst_users_15 integer,
  inst_users_16 integer,
  inst_users_17 integer,
  inst_users_18 integer,
  inst_users_19 integer,
  inst_users_20 integer,
  login_attempts_failure integer,
  login_attempts_success integer,
  organizations integer,
  page_views integer,
  sessions integer,
  systemextensions integer,
  timestamp timestamp DEFAULT CURRENT_TIMESTAMP,
  users integer,
  available_users integer,
  users_a integer,
  users_c integer,
  users_h integer,
  users_n integer,
  users_o integer,
  users_r integer,
  users_u integer,
  users_z integer
);

-- tab (Tab (@Table), TabDbMap)
CREATE SEQUENCE tab_seq;
CREATE TABLE tab (
  pk1 integer NOT NULL DEFAULT nextval('tab_seq') PRIMARY KEY,
  allow_delete char(1),
  allow_disable char(1),
  enabled_ind char(1),
  label varchar,
  internal_handle varchar,
  position integer,
  url varchar,
  restrict_to_roles char(1),
  links_avl_ind char(1),
  search_avl_ind char(1),
  sponsors_avl_ind char(1),
  tools_avl_ind char(1),
  links_label varchar,
  search_label varchar,
  sponsors_label varchar,
  tools_label varchar,
  short_name varchar,
  ext_ref varchar,
  type varchar,
  course_search_avl_ind char(1),
  course_search_label varchar,
  scope varchar,
  crsmain_pk1 integer,
  users_pk1 integer,
  page_header text,
  page_header_format_type varchar,
  title_type varchar
);

-- tab_group (TabGroup (@Table))
CREATE SEQUENCE tab_group_seq;
CREATE TABLE tab_group (
  pk1 integer NOT NULL DEFAULT nextval('tab_group_seq') PRIMARY KEY,
  enabled_ind char(1),
  position integer,
  label varchar,
  ext_ref varchar,
  allow_add_personal_tab_ind char(1),
  allow_add_system_tab_ind char(1),
  restrict_to_roles char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- tab_group_inst_roles (TabGroupInstRoles (@Table))
CREATE SEQUENCE tab_group_inst_roles_seq;
CREATE TABLE tab_group_inst_roles (
  pk1 integer NOT NULL DEFAULT nextval('tab_group_inst_roles_seq') PRIMARY KEY,
  tab_group_pk1 integer,
  institution_roles_pk1 integer
);

-- tab_institution_roles (TabInstitutionRoleDbMap)
CREATE SEQUENCE tab_institution_roles_seq;
CREATE TABLE tab_institution_roles (
  pk1 integer NOT NULL DEFAULT nextval('tab_institution_roles_seq') PRIMARY KEY,
  tab_pk1 integer,
  institution_roles_pk1 integer
);

-- tab_tab_group (TabTabGroup (@Table))
CREATE SEQUENCE tab_tab_group_seq;
CREATE TABLE tab_tab_group (
  pk1 integer NOT NULL DEFAULT nextval('tab_tab_group_seq') PRIMARY KEY,
  tab_pk1 integer,
  tab_group_pk1 integer,
  position integer
);

-- tag (TagDbMap)
CREATE SEQUENCE tag_seq;
CREATE TABLE tag (
  pk1 integer NOT NULL DEFAULT nextval('tag_seq') PRIMARY KEY,
  tag_value varchar
);

-- tasks (TaskDbMap)
CREATE SEQUENCE tasks_seq;
CREATE TABLE tasks (
  pk1 integer NOT NULL DEFAULT nextval('tasks_seq') PRIMARY KEY,
  users_pk1 integer,
  crsmain_pk1 integer,
  task_type varchar,
  duedate timestamp,
  priority varchar,
  subject varchar,
  description text,
  text_format_type varchar,
  last_updater_pk1 integer,
  groups_pk1 integer,
  status varchar
);

-- tasks_users (TaskProgressDbMap)
CREATE SEQUENCE tasks_users_seq;
CREATE TABLE tasks_users (
  pk1 integer NOT NULL DEFAULT nextval('tasks_users_seq') PRIMARY KEY,
  tasks_pk1 integer,
  users_pk1 integer,
  status varchar,
  priority varchar
);

-- term (Term (@Table))
CREATE SEQUENCE term_seq;
CREATE TABLE term (
  pk1 integer NOT NULL DEFAULT nextval('term_seq') PRIMARY KEY,
  name varchar,
  description text,
  description_format_type varchar,
  sourcedid_source varchar,
  sourcedid_id varchar,
  data_src_pk1 integer,
  duration varchar,
  start_date timestamp,
  end_date timestamp,
  days_of_use integer,
  row_status integer,
  available_ind char(1)
);

-- theme (Theme (@Table))
CREATE SEQUENCE theme_seq;
CREATE TABLE theme (
  pk1 integer NOT NULL DEFAULT nextval('theme_seq') PRIMARY KEY,
  name varchar,
  ext_ref varchar,
  default_ind char(1),
  description varchar,
  tabstyle varchar,
  tabalignment varchar,
  framesize varchar,
  iconset varchar,
  coursenameusage varchar
);

-- theme_type (ThemeType (@Table))
CREATE SEQUENCE theme_type_seq;
CREATE TABLE theme_type (
  pk1 integer NOT NULL DEFAULT nextval('theme_type_seq') PRIMARY KEY,
  type varchar
);

-- user_column_access (PersonalInformationAccessDbMap, UserColumnAccess (@Table))
CREATE SEQUENCE user_column_access_seq;
CREATE TABLE user_column_access (
  pk1 integer NOT NULL DEFAULT nextval('user_column_access_seq') PRIMARY KEY,
  column_name varchar,
  default_display_seq integer,
  default_display_title varchar,
  default_display_ind char(1),
  default_edit_ind char(1),
  display_seq integer,
  display_title varchar,
  display_ind char(1),
  edit_ind char(1)
);

-- user_comment (CommentDbMap)
CREATE SEQUENCE user_comment_seq;
CREATE TABLE user_comment (
  pk1 integer NOT NULL DEFAULT nextval('user_comment_seq') PRIMARY KEY,
  user_pk1 integer,
  subject varchar,
  extusername varchar,
  txt text,
  txt_type varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP
);

-- user_event (UserLifecycleEventImpl (@Table))
CREATE SEQUENCE user_event_seq;
CREATE TABLE user_event (
  pk1 integer NOT NULL DEFAULT nextval('user_event_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  users_pk1 integer,
  event_type varchar,
  status varchar
);

-- user_event_prop (UserLifecycleEventPropertyImpl (@Table))
CREATE SEQUENCE user_event_prop_seq;
CREATE TABLE user_event_prop (
  pk1 integer NOT NULL DEFAULT nextval('user_event_prop_seq') PRIMARY KEY,
  user_event_pk1 integer,
  property varchar,
  old_value varchar,
  new_value varchar
);

-- user_forum_settings (UserForumSettingsDbMap)
CREATE SEQUENCE user_forum_settings_seq;
CREATE TABLE user_forum_settings (
  pk1 integer NOT NULL DEFAULT nextval('user_forum_settings_seq') PRIMARY KEY,
  forummain_pk1 integer,
  users_pk1 integer,
  admin_ind char(1),
  subscribed_ind varchar,
  forum_role varchar
);

-- user_lms_integration (UserLmsIntegration (@Table), UserLmsIntegrationMappingFactory)
CREATE SEQUENCE user_lms_integration_seq;
CREATE TABLE user_lms_integration (
  pk1 integer NOT NULL DEFAULT nextval('user_lms_integration_seq') PRIMARY KEY,
  lms_integrations_pk1 integer,
  users_pk1 integer,
  lms_username varchar,
  sourcedid_source varchar,
  sourcedid_id varchar
);

-- user_map (UserMap (@Table))
CREATE SEQUENCE user_map_seq;
CREATE TABLE user_map (
  pk1 integer NOT NULL DEFAULT nextval('user_map_seq') PRIMARY KEY,
  name varchar,
  automatic_update_ind char(1),
  mapping_support varchar
);

-- user_mapping (UserMapping (@Table))
CREATE SEQUENCE user_mapping_seq;
CREATE TABLE user_mapping (
  pk1 integer NOT NULL DEFAULT nextval('user_mapping_seq') PRIMARY KEY,
  user_map_pk1 integer,
  users_pk1 integer,
  mapping_key varchar,
  mapping_state varchar,
  synch_status varchar
);

-- user_msg_state (UserMsgStateDbMap)
CREATE SEQUENCE user_msg_state_seq;
CREATE TABLE user_msg_state (
  pk1 integer NOT NULL DEFAULT nextval('user_msg_state_seq') PRIMARY KEY,
  msgmain_pk1 integer,
  users_pk1 integer,
  read_ind char(1),
  msg_read_count integer,
  rating integer,
  important_ind varchar,
  subscribed_ind varchar
);

-- user_roles (UserRoleDbMap)
CREATE SEQUENCE user_roles_seq;
CREATE TABLE user_roles (
  pk1 integer NOT NULL DEFAULT nextval('user_roles_seq') PRIMARY KEY,
  users_pk1 integer,
  institution_roles_pk1 integer,
  row_status integer,
  data_src_pk1 integer
);

-- user_roles_uid (UserRoleUID (@Table))
CREATE SEQUENCE user_roles_uid_seq;
CREATE TABLE user_roles_uid (
  pk1 integer NOT NULL DEFAULT nextval('user_roles_uid_seq') PRIMARY KEY,
  user_roles_pk1 integer,
  batch_uid varchar
);

-- users (EvidenceAreaDbLoaderImpl, PortfolioDbLoaderImpl, ReviewDbLoaderImpl, UserDbMap, UserDbMapLite)
CREATE SEQUENCE users_seq;
CREATE TABLE users (
  pk1 integer NOT NULL DEFAULT nextval('users_seq') PRIMARY KEY,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  institution_roles_pk1 integer,
  data_src_pk1 integer,
  system_role varchar,
  row_status integer,
  batch_uid varchar,
  user_id varchar,
  passwd varchar,
  firstname varchar,
  middlename varchar,
  lastname varchar,
  gender varchar,
  educ_level varchar,
  birthdate timestamp,
  last_login_date timestamp,
  title varchar,
  student_id varchar,
  email varchar,
  job_title varchar,
  department varchar,
  company varchar,
  street_1 varchar,
  street_2 varchar,
  city varchar,
  state varchar,
  zip_code varchar,
  country varchar,
  b_phone_1 varchar,
  b_phone_2 varchar,
  h_phone_1 varchar,
  h_phone_2 varchar,
  m_phone varchar,
  b_fax varchar,
  h_fax varchar,
  webpage varchar,
  settings text,
  locale varchar,
  cdromdrive_mac varchar,
  cdromdrive_pc varchar,
  public_ind char(1),
  address_ind char(1),
  phone_ind char(1),
  work_ind char(1),
  email_ind char(1),
  available_ind char(1),
  card_number varchar,
  uuid varchar,
  calendar_type varchar,
  week_first_day varchar,
  othername varchar,
  suffix varchar
);
-- Every new user gets its portal viewer (type 'U'), the one PortalViewerDbLoader.loadByUserId
-- reads for the user's tab pages; no code path inserts it.
CREATE OR REPLACE FUNCTION portal_viewer_cr_tr() RETURNS trigger AS $$
BEGIN
  INSERT INTO portal_viewer (users_pk1, portal_viewer_type) VALUES (NEW.pk1, 'U');
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER users_portal_viewer AFTER INSERT ON users
  FOR EACH ROW EXECUTE PROCEDURE portal_viewer_cr_tr();
-- The built-in administrator (UserManagerImpl never removes it), that singleton tasks run as
-- (SingletonManager). It has no password unless create-databases.sh is given one
-- (BB_ADMIN_PASSWORD). Its institution role is the default one, as for any user given none.
INSERT INTO users (user_id, firstname, lastname, system_role, row_status, available_ind, institution_roles_pk1)
SELECT 'administrator', 'System', 'Administrator', 'Z', 0, 'Y', pk1 FROM institution_roles WHERE role_id = 'STUDENT';

-- vc_archive_event (ArchiveEventDbMap)
CREATE SEQUENCE vc_archive_event_seq;
CREATE TABLE vc_archive_event (
  pk1 integer NOT NULL DEFAULT nextval('vc_archive_event_seq') PRIMARY KEY,
  collab_archive_descriptor_pk1 integer,
  source_user_pk1 integer,
  event_id integer,
  timestamp timestamp,
  target_user_pk1 integer,
  text_arg text,
  parent_event_id integer,
  vc_archive_event_type_pk1 varchar
);

-- vc_archive_event_type (ArchiveEventTypeDbMap)
CREATE SEQUENCE vc_archive_event_type_seq;
CREATE TABLE vc_archive_event_type (
  pk1 integer NOT NULL DEFAULT nextval('vc_archive_event_type_seq') PRIMARY KEY,
  archive_event_class varchar
);
-- The event types, keyed by the numbers ArchiveEventDbMap binds to ArchiveEvent.Type; the class
-- of each is what ArchiveEventDbMap builds for an event row of that type.
INSERT INTO vc_archive_event_type (pk1, archive_event_class) VALUES
  (1, 'blackboard.collab.vc.data.HandRaisedEvent'),
  (2, 'blackboard.collab.vc.data.HandLoweredEvent'),
  (3, 'blackboard.collab.vc.data.ModeratorJoinEvent'),
  (4, 'blackboard.collab.vc.data.StudentJoinEvent'),
  (5, 'blackboard.collab.vc.data.ModeratorLeaveEvent'),
  (6, 'blackboard.collab.vc.data.StudentLeaveEvent'),
  (7, 'blackboard.collab.vc.data.ExpelUserEvent'),
  (8, 'blackboard.collab.vc.data.ChatEvent'),
  (9, 'blackboard.collab.vc.data.BookmarkEvent'),
  (10, 'blackboard.collab.vc.data.PauseEvent'),
  (11, 'blackboard.collab.vc.data.ResumeEvent'),
  (12, 'blackboard.collab.vc.data.AskQuestionEvent'),
  (13, 'blackboard.collab.vc.data.QuestionResponseEvent'),
  (14, 'blackboard.collab.vc.data.CourseMapEvent'),
  (15, 'blackboard.collab.vc.data.WhiteboardEvent'),
  (16, 'blackboard.collab.vc.data.GroupBrowserEvent'),
  (17, 'blackboard.collab.vc.data.StudentActivatedEvent'),
  (18, 'blackboard.collab.vc.data.AllStudentsActivatedEvent'),
  (19, 'blackboard.collab.vc.data.StudentDeactivatedEvent'),
  (20, 'blackboard.collab.vc.data.AllStudentsDeactivatedEvent');
SELECT setval('vc_archive_event_type_seq', 20);

-- vc_server (VcServerDbMap)
CREATE SEQUENCE vc_server_seq;
CREATE TABLE vc_server (
  pk1 integer NOT NULL DEFAULT nextval('vc_server_seq') PRIMARY KEY,
  host varchar,
  tcp_port integer,
  http_port integer,
  online_ind char(1),
  https_ind char(1)
);

-- virtual_hosts (PortalBrandingDbMap)
CREATE SEQUENCE virtual_hosts_seq;
CREATE TABLE virtual_hosts (
  pk1 integer NOT NULL DEFAULT nextval('virtual_hosts_seq') PRIMARY KEY,
  dtmodified timestamp DEFAULT CURRENT_TIMESTAMP,
  vhost varchar,
  portal_options_banner_src varchar,
  portal_options_banner_name varchar,
  portal_options_banner_link varchar,
  portal_src varchar,
  display_hot_links char(1),
  standard_support_link_ind char(1),
  portal_options_support_link varchar,
  homepage varchar,
  portal_options_icon_set integer,
  institution_roles_pk1 integer,
  page_title varchar,
  tab_alignment varchar,
  tab_display_style varchar,
  portal_row_height integer,
  default_ind char(1),
  courses_row_height integer,
  name varchar,
  gateway_src varchar,
  theme_pk1 integer,
  color_palette_pk1 integer,
  coursenameusage varchar
);
-- The default brand, for every host and role (BrandingManagerImpl.getDefaultBranding).
INSERT INTO virtual_hosts (vhost, name, default_ind, coursenameusage) VALUES ('DEFAULT', 'Default', 'Y', 'N');
INSERT INTO brands (virtual_hosts_pk1, hostname, available_ind) SELECT pk1, 'DEFAULT', 'Y' FROM virtual_hosts WHERE default_ind = 'Y';

-- work_ctx (WorkContextDbMap)
CREATE SEQUENCE work_ctx_seq;
CREATE TABLE work_ctx (
  pk1 integer NOT NULL DEFAULT nextval('work_ctx_seq') PRIMARY KEY,
  dummy_col varchar
);

-- work_ctx_list_def (WorkContextListDefinitionMappingDbMapFactory)
CREATE SEQUENCE work_ctx_list_def_seq;
CREATE TABLE work_ctx_list_def (
  pk1 integer NOT NULL DEFAULT nextval('work_ctx_list_def_seq') PRIMARY KEY,
  list_definition_pk1 integer,
  work_ctx_pk1 integer
);

-- ws_client (WsClient (@Table))
CREATE SEQUENCE ws_client_seq;
CREATE TABLE ws_client (
  pk1 integer NOT NULL DEFAULT nextval('ws_client_seq') PRIMARY KEY,
  vendor_id varchar,
  program_id varchar,
  shared_secret varchar,
  description text,
  allow_reregister_ind char(1),
  available_ind char(1)
);

-- ws_ipfilter (WsIpFilter (@Table))
CREATE SEQUENCE ws_ipfilter_seq;
CREATE TABLE ws_ipfilter (
  pk1 integer NOT NULL DEFAULT nextval('ws_ipfilter_seq') PRIMARY KEY,
  ws_service_pk1 integer,
  ws_client_pk1 integer,
  start_range varchar,
  end_range varchar,
  range_ind char(1),
  exclude_ind varchar,
  priority_order integer
);

-- ws_onetime_passwords (WsOnetimePassword (@Table))
CREATE SEQUENCE ws_onetime_passwords_seq;
CREATE TABLE ws_onetime_passwords (
  pk1 integer NOT NULL DEFAULT nextval('ws_onetime_passwords_seq') PRIMARY KEY,
  password varchar,
  creation_time timestamp
);

-- ws_operations (WsOperations (@Table))
CREATE SEQUENCE ws_operations_seq;
CREATE TABLE ws_operations (
  pk1 integer NOT NULL DEFAULT nextval('ws_operations_seq') PRIMARY KEY,
  ws_service_pk1 integer,
  operation_name varchar,
  enabled_ind char(1),
  auth_restriction_ind varchar
);

-- ws_service (WsService (@Table))
CREATE SEQUENCE ws_service_seq;
CREATE TABLE ws_service (
  pk1 integer NOT NULL DEFAULT nextval('ws_service_seq') PRIMARY KEY,
  name varchar,
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP,
  active_ind char(1),
  ssl_required_ind char(1),
  discoverable_ind char(1),
  logging_ind varchar,
  auth_restriction_ind varchar
);

-- ws_sessions (WsSession (@Table))
CREATE SEQUENCE ws_sessions_seq;
CREATE TABLE ws_sessions (
  pk1 integer NOT NULL DEFAULT nextval('ws_sessions_seq') PRIMARY KEY,
  session_id varchar,
  last_modified timestamp,
  expiry_time timestamp
);

-- ws_tool_entitlements (WsToolEntitlements (@Table))
CREATE SEQUENCE ws_tool_entitlements_seq;
CREATE TABLE ws_tool_entitlements (
  pk1 integer NOT NULL DEFAULT nextval('ws_tool_entitlements_seq') PRIMARY KEY,
  ws_client_pk1 integer,
  entitlement_uid varchar,
  usage varchar,
  plugins_pk1 integer
);

-- Tables read by hand-written SQL in the code, which no mapping describes. Their columns
-- are those the SQL names; types follow from how the code binds or reads them.

-- gb_custom_view_alias (SQL of GradebookCustomViewDAO, GradingPeriodDAO, GradableItemDAO)
CREATE SEQUENCE gb_custom_view_alias_seq;
CREATE TABLE gb_custom_view_alias (
  pk1 integer NOT NULL DEFAULT nextval('gb_custom_view_alias_seq') PRIMARY KEY,
  gradebook_custom_view_pk1 integer,
  alias varchar,
  gradebook_main_pk1 integer,
  gradebook_type_pk1 integer,
  gb_grading_period_pk1 integer,
  groups_pk1 integer,
  student_pk1 integer
);

-- gradebook_formula_alias (SQL of CumulativeGradingFormulaDAO, GradingPeriodDAO, GradableItemDAO)
CREATE SEQUENCE gradebook_formula_alias_seq;
CREATE TABLE gradebook_formula_alias (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_formula_alias_seq') PRIMARY KEY,
  gradebook_formula_pk1 integer,
  alias varchar,
  gradebook_main_pk1 integer,
  gradebook_type_pk1 integer,
  gradebook_grading_period_pk1 integer
);

-- gradebook_courseusers_ext (SQL of CourseUserInformationDAO)
CREATE SEQUENCE gradebook_courseusers_ext_seq;
CREATE TABLE gradebook_courseusers_ext (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_courseusers_ext_seq') PRIMARY KEY,
  course_users_pk1 integer,
  visible_ind char(1) DEFAULT 'Y'
);

-- users_ext, course_main_ext, course_users_ext: the extension tables of the extensible entity types
-- (EntityTypeRegistryImpl: <table>_ext keyed by <table>_pk1), to which CustomAttributeDDLHandler adds
-- the columns of custom attributes.
CREATE TABLE users_ext (
  users_pk1 integer NOT NULL PRIMARY KEY
);
CREATE TABLE course_main_ext (
  course_main_pk1 integer NOT NULL PRIMARY KEY
);
CREATE TABLE course_users_ext (
  course_users_pk1 integer NOT NULL PRIMARY KEY
);

-- gradebook_delegated_grader (SQL of DelegatedGraderDAO)
CREATE SEQUENCE gradebook_delegated_grader_seq;
CREATE TABLE gradebook_delegated_grader (
  pk1 integer NOT NULL DEFAULT nextval('gradebook_delegated_grader_seq') PRIMARY KEY,
  users_pk1 integer,
  gradebook_main_pk1 integer
);

-- domain_user (SQL of UserCollection)
CREATE SEQUENCE domain_user_seq;
CREATE TABLE domain_user (
  pk1 integer NOT NULL DEFAULT nextval('domain_user_seq') PRIMARY KEY,
  domain_pk1 integer,
  user_pk1 integer
);

-- domain_user_coll (SQL of UserCollection, UserSearch, BatchAssociationQueryHelper)
CREATE SEQUENCE domain_user_coll_seq;
CREATE TABLE domain_user_coll (
  pk1 integer NOT NULL DEFAULT nextval('domain_user_coll_seq') PRIMARY KEY,
  domain_pk1 integer,
  user_pk1 integer,
  parent_domain_pk1 integer,
  data_src_pk1 integer
);

-- domain_course_coll_uid, domain_org_coll_uid, domain_user_coll_uid (AssociatedObjectType, named SQL
-- institutional_hierarchy/*.forSIS): the batch uid an SIS feed gave a direct association
CREATE TABLE domain_course_coll_uid (
  domain_pk1 integer,
  course_main_pk1 integer,
  parent_domain_pk1 integer,
  batch_uid varchar
);
CREATE TABLE domain_org_coll_uid (
  domain_pk1 integer,
  course_main_pk1 integer,
  parent_domain_pk1 integer,
  batch_uid varchar
);
CREATE TABLE domain_user_coll_uid (
  domain_pk1 integer,
  user_pk1 integer,
  parent_domain_pk1 integer,
  batch_uid varchar
);

-- domain_course_coll, domain_organization_coll (SQL of NodeAssociationManagerImpl,
-- BatchAssociationQueryHelper, CourseCollection, CourseSearch, LoadObjectDomainsQuery): a course
-- or organization associated with a hierarchy node is listed in the node's domain and in the
-- domains of the node's ancestors below the root, each row naming the node's domain as its parent
-- domain; the row in the node's own domain is the direct one and may be the primary one.
CREATE TABLE domain_course_coll (
  domain_pk1 integer NOT NULL,
  course_main_pk1 integer NOT NULL,
  parent_domain_pk1 integer NOT NULL,
  primary_ind char(1),
  data_src_pk1 integer,
  CONSTRAINT domain_course_coll_pk PRIMARY KEY (domain_pk1, course_main_pk1, parent_domain_pk1)
);
CREATE TABLE domain_organization_coll (
  domain_pk1 integer NOT NULL,
  course_main_pk1 integer NOT NULL,
  parent_domain_pk1 integer NOT NULL,
  primary_ind char(1),
  data_src_pk1 integer,
  CONSTRAINT domain_organization_coll_pk PRIMARY KEY (domain_pk1, course_main_pk1, parent_domain_pk1)
);

-- domain_system_role (SQL of UserCollection)
CREATE SEQUENCE domain_system_role_seq;
CREATE TABLE domain_system_role (
  pk1 integer NOT NULL DEFAULT nextval('domain_system_role_seq') PRIMARY KEY,
  domain_pk1 integer,
  system_role varchar
);

-- domain_institution_role (SQL of UserCollection)
CREATE SEQUENCE domain_institution_role_seq;
CREATE TABLE domain_institution_role (
  pk1 integer NOT NULL DEFAULT nextval('domain_institution_role_seq') PRIMARY KEY,
  domain_pk1 integer,
  institution_role_pk1 integer
);

-- domain_data_source (SQL of AdminObjectCollection)
CREATE SEQUENCE domain_data_source_seq;
CREATE TABLE domain_data_source (
  pk1 integer NOT NULL DEFAULT nextval('domain_data_source_seq') PRIMARY KEY,
  domain_pk1 integer,
  data_source_batch_uid varchar,
  collection_type integer
);

-- domain_course_categories (SQL of CourseCollection)
CREATE SEQUENCE domain_course_categories_seq;
CREATE TABLE domain_course_categories (
  pk1 integer NOT NULL DEFAULT nextval('domain_course_categories_seq') PRIMARY KEY,
  domain_pk1 integer,
  gateway_categories_pk1 integer
);

-- domain_org_categories (SQL of CourseCollection)
CREATE SEQUENCE domain_org_categories_seq;
CREATE TABLE domain_org_categories (
  pk1 integer NOT NULL DEFAULT nextval('domain_org_categories_seq') PRIMARY KEY,
  domain_pk1 integer,
  community_categories_pk1 integer
);

-- x_course_contents (SQL of ContentDbLoaderImpl, ContentCopier)
CREATE TABLE x_course_contents (
  ancestor_pk1 integer,
  descendant_pk1 integer,
  distance integer
);

-- x_staffinformation (SQL of StaffInfoDbLoaderImpl)
CREATE TABLE x_staffinformation (
  ancestor_pk1 integer,
  descendant_pk1 integer,
  distance integer
);

-- x_msg_main (SQL of MessageDbLoaderImpl)
CREATE TABLE x_msg_main (
  ancestor_pk1 integer,
  descendant_pk1 integer
);

-- conference_by_course (SQL of ForumDbLoaderImpl, MessageDbLoaderImpl)
CREATE TABLE conference_by_course (
  conference_pk1 integer,
  course_pk1 integer
);

-- qti_block_mapping (SQL of RubricDbLoaderImpl, RubricAssociationDbLoaderImpl)
CREATE TABLE qti_block_mapping (
  question_block_pk1 integer,
  question_pk1 integer
);

-- cache_tokens (SQL of BbPersistenceManager)
CREATE TABLE cache_tokens (
  cache_key varchar,
  last_modified timestamp
);

-- attempt_staged_grading (SQL of AttemptStagedGradingDAO)
CREATE SEQUENCE attempt_staged_grading_seq;
CREATE TABLE attempt_staged_grading (
  pk1 integer NOT NULL DEFAULT nextval('attempt_staged_grading_seq') PRIMARY KEY,
  attempt_pk1 integer,
  users_pk1 integer,
  status varchar
);


-- list_definition_vw (ListDefRecordViewDbMap: a list definition with its number of versions and
-- its current, i.e. latest, materialized list)
CREATE VIEW list_definition_vw AS
SELECT ld.pk1, ld.name, ld.description, ld.type, ld.context_avail_ind, ld.type_key, ld.available_ind,
       ld.refreshable_ind, ld.point_of_contact, ld.dtcreated, ld.dtmodified,
       (SELECT count(*) FROM materialized_list c WHERE c.list_definition_pk1 = ld.pk1) AS versions,
       ml.pk1 AS ml_pk1, ml.name AS ml_name, ml.description AS ml_description, ml.timestamp AS ml_timestamp
  FROM list_definition ld
       LEFT OUTER JOIN materialized_list ml
         ON ml.pk1 = (SELECT max(m.pk1) FROM materialized_list m WHERE m.list_definition_pk1 = ld.pk1);

-- deployment_stats_vw (DeploymentMappingFactory.getLoaderMap: a deployment with its number of
-- recipients, i.e. responses made for it, and of responses received)
CREATE VIEW deployment_stats_vw AS
SELECT d.*,
       (SELECT count(*) FROM deployment_response r WHERE r.deployment_pk1 = d.pk1 AND r.status = 'RE') AS response_count,
       (SELECT count(*) FROM deployment_response r WHERE r.deployment_pk1 = d.pk1) AS recipient_count
  FROM deployment d;

-- gb2_score_and_attempt_vw (GradeWithAttemptScore (@Table)): a grade, in the book of its course, with
-- the attempt its column scores by (aggregation model 2 the highest, 3 the lowest, 4 the first, 5
-- the average score, else the last attempt), the date of the last attempt and the number of
-- attempts (0, 1 or M)
CREATE VIEW gb2_score_and_attempt_vw AS
SELECT g.pk1, gm.crsmain_pk1 AS book_pk1, g.gradebook_main_pk1, gm.grading_term_pk1, g.course_users_pk1,
       a.pk1 AS attempt_pk1, a.group_attempt_pk1, a.override_ind, g.status,
       CASE WHEN gm.aggregation_model = '5' THEN g.average_score ELSE a.score END AS attempt_score,
       a.grade AS attempt_grade, la.attempt_date AS last_attempt_date, g.last_override_date,
       g.manual_score, g.manual_grade, g.version, g.comments, g.notes_format_type AS g_notes_format_type,
       a.comment_public_ind AS attempt_feedback_public_ind, a.instructor_comments AS attempt_feedback,
       a.feedback_format_type AS a_feedback_format_type, a.instructor_notes AS attempt_notes,
       a.notes_format_type AS a_notes_format_type, g.for_student_comments,
       g.feedback_format_type AS g_feedback_format_type, COALESCE(g.exempt_ind, 'N') AS exempt_ind,
       COALESCE(g.excluded_ind, 'N') AS excluded_ind, COALESCE(g.exempt_attempt_ind, 'N') AS exempt_attempt_ind,
       (SELECT CASE COUNT(*) WHEN 0 THEN '0' WHEN 1 THEN '1' ELSE 'M' END
          FROM attempt n WHERE n.gradebook_grade_pk1 = g.pk1) AS num_attempts
  FROM gradebook_grade g
  JOIN gradebook_main gm ON gm.pk1 = g.gradebook_main_pk1
  LEFT JOIN attempt a ON a.pk1 = CASE gm.aggregation_model WHEN '2' THEN g.highest_attempt_pk1
       WHEN '3' THEN g.lowest_attempt_pk1 WHEN '4' THEN g.first_attempt_pk1 ELSE g.last_attempt_pk1 END
  LEFT JOIN attempt la ON la.pk1 = g.last_attempt_pk1;

-- observer_user_cr (UserDbPersisterImpl.assignObserver: {call observer_user_cr(observer, user)}):
-- makes the observer association and hands back its pk1.
CREATE OR REPLACE FUNCTION observer_user_cr(p_observer_pk1 integer, p_users_pk1 integer, OUT pk1 integer) AS $$
  INSERT INTO observer_user (observer_pk1, users_pk1, row_status) VALUES (p_observer_pk1, p_users_pk1, 0) RETURNING pk1;
$$ LANGUAGE sql;

-- sync_master_course_user (CourseMembershipDAO: {call sync_master_course_user(membership, null, null)}):
-- an enrolment in a child course of a merged course (course_course) is mirrored in the parent
-- course, the copy pointing back at the child course.
CREATE OR REPLACE FUNCTION sync_master_course_user(p_course_users_pk1 numeric, p_2 numeric, p_3 numeric) RETURNS void AS $$
  INSERT INTO course_users (users_pk1, crsmain_pk1, data_src_pk1, role, available_ind, receive_email_ind,
                            roster_ind, row_status, enrollment_date, child_crsmain_pk1)
  SELECT cu.users_pk1, cc.crsmain_parent_pk1, cu.data_src_pk1, cu.role, cu.available_ind, cu.receive_email_ind,
         cu.roster_ind, cu.row_status, cu.enrollment_date, cu.crsmain_pk1
    FROM course_users cu JOIN course_course cc ON cc.crsmain_pk1 = cu.crsmain_pk1
   WHERE cu.pk1 = p_course_users_pk1
     AND NOT EXISTS (SELECT 1 FROM course_users m
                      WHERE m.crsmain_pk1 = cc.crsmain_parent_pk1 AND m.users_pk1 = cu.users_pk1);
$$ LANGUAGE sql;

-- touch_cache (BbPersistenceManager.TouchSignalQuery: {call touch_cache(key, ?out)}): stamps the
-- cache token with the current time, making the row when it is missing, and hands the stamp back.
CREATE OR REPLACE FUNCTION touch_cache(p_cache_key varchar, OUT p_last_modified timestamp) AS $$
BEGIN
  p_last_modified := localtimestamp;
  UPDATE cache_tokens SET last_modified = p_last_modified WHERE cache_key = p_cache_key;
  IF NOT FOUND THEN
    INSERT INTO cache_tokens (cache_key, last_modified) VALUES (p_cache_key, p_last_modified);
  END IF;
END;
$$ LANGUAGE plpgsql;

-- gb2_grade_logger (GradeHistoryDAO.GradeAuditLogger: {call gb2_grade_logger(grade, modifier, ip,
-- event key, rubric evaluation, opcode, ?out)}): writes the grade's current state, with its user and
-- the modifier, as a gradebook_log entry and hands back the time logged; opcode bit 2 is a deletion.
CREATE OR REPLACE FUNCTION gb2_grade_logger(p_pk1 numeric, p_modifier_pk1 numeric, p_modifier_ip varchar,
    p_event_key varchar, p_rubric_eval_pk1 numeric, p_opcode integer, OUT date_logged timestamp) AS $$
BEGIN
  date_logged := localtimestamp;
  INSERT INTO gradebook_log (gradebook_main_pk1, user_pk1, username, firstname, middlename, othername, suffix,
                             title, lastname, grade, instructor_comments, notes_format_type,
                             for_student_comments, feedback_format_type, exempt_ind, deletion_event_ind,
                             modifier_pk1, modifier_ipaddress, date_logged, modifier_role, modifier_username,
                             modifier_firstname, modifier_middlename, modifier_othername, modifier_suffix,
                             modifier_title, modifier_lastname, event_key)
  SELECT g.gradebook_main_pk1, u.pk1, u.user_id, u.firstname, u.middlename, u.othername, u.suffix, u.title,
         u.lastname, coalesce(g.manual_grade, CAST(g.manual_score AS varchar), CAST(g.average_score AS varchar)),
         g.comments, g.notes_format_type, g.for_student_comments, g.feedback_format_type, g.exempt_ind,
         CASE WHEN p_opcode & 2 <> 0 THEN 'Y' ELSE 'N' END, m.pk1, p_modifier_ip, date_logged, mcu.role,
         m.user_id, m.firstname, m.middlename, m.othername, m.suffix, m.title, m.lastname, p_event_key
    FROM gradebook_grade g
    JOIN course_users cu ON cu.pk1 = g.course_users_pk1
    JOIN users u ON u.pk1 = cu.users_pk1
    LEFT OUTER JOIN users m ON m.pk1 = p_modifier_pk1
    LEFT OUTER JOIN course_users mcu ON mcu.users_pk1 = m.pk1 AND mcu.crsmain_pk1 = cu.crsmain_pk1
   WHERE g.pk1 = p_pk1;
END;
$$ LANGUAGE plpgsql;

-- locales_ud (BbLocaleDbPersisterImpl.update: {call locales_ud(...)} with the columns of
-- BbLocaleUpdateDbMap): the update of a locale's names and switches.
CREATE OR REPLACE FUNCTION locales_ud(pk1 integer, locale varchar, name varchar, alias varchar,
                                      is_enabled_course varchar, is_enabled_organization varchar,
                                      is_enabled_user varchar, is_enabled varchar, is_default varchar)
RETURNS void AS $$
  UPDATE locales SET locale = locales_ud.locale, name = locales_ud.name, alias = locales_ud.alias,
         is_enabled_course = locales_ud.is_enabled_course,
         is_enabled_organization = locales_ud.is_enabled_organization,
         is_enabled_user = locales_ud.is_enabled_user, is_enabled = locales_ud.is_enabled,
         is_default = locales_ud.is_default
   WHERE locales.pk1 = locales_ud.pk1;
$$ LANGUAGE sql;

-- session_inds_cr (SetSessionRegistryValueQuery: {call session_inds_cr(session, name, value)}): the
-- value of the session's key of that name, in place of any earlier one.
CREATE OR REPLACE FUNCTION session_inds_cr(p_sesn_session_id integer, p_ind_name varchar, p_ind_value varchar)
RETURNS void AS $$
  DELETE FROM session_inds WHERE sesn_session_id = p_sesn_session_id AND ind_name = p_ind_name;
  INSERT INTO session_inds (sesn_session_id, ind_name, ind_value) VALUES (p_sesn_session_id, p_ind_name, p_ind_value);
$$ LANGUAGE sql;

-- course_users_rm (CourseMembershipDAO.deleteById: {call course_users_rm(p1 => ?, modifier_pk1 => ?,
-- modifier_ip => ?)}, "to clean up the users and all their associated data"): removes the enrolment
-- with its grades and their attempts, group memberships, uploads, blog read marks, Grade Center and
-- early-warning rows and batch uid (the caller has already removed its blog entries and attempt
-- files); the modifier is not recorded here.
CREATE OR REPLACE FUNCTION course_users_rm(p1 integer, modifier_pk1 numeric DEFAULT NULL, modifier_ip varchar DEFAULT NULL)
RETURNS void AS $$
BEGIN
  DELETE FROM attempt_files WHERE attempt_pk1 IN
    (SELECT a.pk1 FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1 WHERE g.course_users_pk1 = p1);
  DELETE FROM attempt WHERE gradebook_grade_pk1 IN (SELECT g.pk1 FROM gradebook_grade g WHERE g.course_users_pk1 = p1);
  DELETE FROM gradebook_grade WHERE course_users_pk1 = p1;
  DELETE FROM group_users WHERE course_users_pk1 = p1;
  DELETE FROM group_uploads WHERE course_users_pk1 = p1;
  DELETE FROM course_user_uploads WHERE course_users_pk1 = p1;
  DELETE FROM blog_entry_user_status WHERE course_users_pk1 = p1;
  DELETE FROM gradebook_courseusers_ext WHERE course_users_pk1 = p1;
  DELETE FROM ews_status WHERE course_users_pk1 = p1;
  DELETE FROM ews_notif_log WHERE course_users_pk1 = p1;
  DELETE FROM course_users_uid WHERE course_users_pk1 = p1;
  DELETE FROM course_users WHERE pk1 = p1;
END;
$$ LANGUAGE plpgsql;

-- x_staffinformation is the closure of staffinformation (ancestor, descendant, distance >= 1;
-- no row of a node to itself), kept by this trigger for StaffInfoDbLoaderImpl.
CREATE OR REPLACE FUNCTION staffinformation_closure_tr() RETURNS trigger AS $$
BEGIN
  IF TG_OP = 'DELETE' THEN
    DELETE FROM x_staffinformation WHERE descendant_pk1 = OLD.pk1 OR ancestor_pk1 = OLD.pk1;
    RETURN OLD;
  END IF;
  IF TG_OP = 'UPDATE' THEN
    IF NEW.parent_pk1 IS NOT DISTINCT FROM OLD.parent_pk1 THEN
      RETURN NEW;
    END IF;
    -- the subtree of the node leaves its old ancestors
    DELETE FROM x_staffinformation
     WHERE descendant_pk1 IN (SELECT descendant_pk1 FROM x_staffinformation WHERE ancestor_pk1 = NEW.pk1 UNION SELECT NEW.pk1)
       AND ancestor_pk1 NOT IN (SELECT descendant_pk1 FROM x_staffinformation WHERE ancestor_pk1 = NEW.pk1 UNION SELECT NEW.pk1);
  END IF;
  IF NEW.parent_pk1 IS NOT NULL THEN
    INSERT INTO x_staffinformation (ancestor_pk1, descendant_pk1, distance)
    SELECT a.ancestor_pk1, d.descendant_pk1, a.distance + d.distance + 1
      FROM (SELECT ancestor_pk1, distance FROM x_staffinformation WHERE descendant_pk1 = NEW.parent_pk1
            UNION ALL SELECT NEW.parent_pk1, 0) a
     CROSS JOIN (SELECT descendant_pk1, distance FROM x_staffinformation WHERE ancestor_pk1 = NEW.pk1
                 UNION ALL SELECT NEW.pk1, 0) d;
  END IF;
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER staffinformation_closure AFTER INSERT OR UPDATE OR DELETE ON staffinformation
  FOR EACH ROW EXECUTE PROCEDURE staffinformation_closure_tr();

-- get_next_task (QueuedTaskManager.GetNextTaskQuery: {call get_next_task(node, ?out)}): assigns the
-- oldest waiting task to the node and hands back its pk1, null when none waits.
CREATE OR REPLACE FUNCTION get_next_task(p_node_name varchar, OUT pk1 integer) AS $$
  UPDATE queued_tasks SET status = 'A', process_node = p_node_name, dtmodified = CURRENT_TIMESTAMP
   WHERE queued_tasks.pk1 = (SELECT t.pk1 FROM queued_tasks t WHERE t.status = 'W'
                              ORDER BY t.pk1 LIMIT 1 FOR UPDATE SKIP LOCKED)
  RETURNING queued_tasks.pk1;
$$ LANGUAGE sql;

-- sessions_rm (SessionDAO.removeSession): the session and its keys.
CREATE FUNCTION sessions_rm(p1 integer) RETURNS void AS
  'DELETE FROM session_inds WHERE sesn_session_id = $1; DELETE FROM sessions WHERE session_id = $1'
  LANGUAGE sql;

-- sessions_rm (SessionInvalidationTask): the sessions named by id, by user, by age in minutes or
-- older than a time, with their keys; a null argument selects nothing.
CREATE FUNCTION sessions_rm(p1 integer, minutes integer, "timestamp" timestamp, users_pk1 numeric)
  RETURNS void AS
  'DELETE FROM session_inds WHERE sesn_session_id IN (SELECT session_id FROM sessions
     WHERE session_id = $1 OR user_id_pk1 = $4 OR timestamp < $3
        OR timestamp < CURRENT_TIMESTAMP - $2 * interval ''1 minute'');
   DELETE FROM sessions WHERE session_id = $1 OR user_id_pk1 = $4 OR timestamp < $3
        OR timestamp < CURRENT_TIMESTAMP - $2 * interval ''1 minute'''
  LANGUAGE sql;

-- session_inds_rm (SessionKeyDAO.removeKey, removeAllKeys): the key of that name, or with a null
-- name every key, of a session.
CREATE FUNCTION session_inds_rm(ind_name varchar, sesn_session_id integer) RETURNS void AS
  'DELETE FROM session_inds WHERE sesn_session_id = $2 AND ($1 IS NULL OR ind_name = $1)'
  LANGUAGE sql;

-- Grade Center row versions (RowVersion columns, never written by the mappings): the database
-- gives a new number from one sequence on every insert and update, so a book version
-- (BookVersionDAO: the sequence's last value) compares across its tables.
CREATE SEQUENCE gb_version_seq;
CREATE OR REPLACE FUNCTION gb_version_tr() RETURNS trigger AS $$
BEGIN
  NEW.version := nextval('gb_version_seq');
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER gradebook_main_version BEFORE INSERT OR UPDATE ON gradebook_main
  FOR EACH ROW EXECUTE PROCEDURE gb_version_tr();
CREATE TRIGGER gradebook_grade_version BEFORE INSERT OR UPDATE ON gradebook_grade
  FOR EACH ROW EXECUTE PROCEDURE gb_version_tr();
CREATE TRIGGER gradebook_formula_version BEFORE INSERT OR UPDATE ON gradebook_formula
  FOR EACH ROW EXECUTE PROCEDURE gb_version_tr();
CREATE TRIGGER gradebook_custom_view_version BEFORE INSERT OR UPDATE ON gradebook_custom_view
  FOR EACH ROW EXECUTE PROCEDURE gb_version_tr();
CREATE TRIGGER gradebook_translator_version BEFORE INSERT OR UPDATE ON gradebook_translator
  FOR EACH ROW EXECUTE PROCEDURE gb_version_tr();
CREATE TRIGGER gradebook_color_scheme_version BEFORE INSERT OR UPDATE ON gradebook_color_scheme
  FOR EACH ROW EXECUTE PROCEDURE gb_version_tr();

-- Every new course gets its Grade Center settings row (GradebookSettingsDAO.getSettingsForCourse
-- loads it; no code path inserts it), with the defaults of GradebookSettings, and the built-in
-- categories and grading schemas that code looks up by their bundle-key titles
-- (AssignmentManagerImpl: "Assignment.name", "Score.title"; the tools' "*.name" categories).
CREATE OR REPLACE FUNCTION gradebook_settings_cr_tr() RETURNS trigger AS $$
BEGIN
  INSERT INTO gradebook_settings (crsmain_pk1, lf_ind, fl_ind, uid_ind, sid_ind, weighted_by_ind,
                                  num_frozen_columns, date_grade_modified)
  VALUES (NEW.pk1, 'N', 'N', 'N', 'N', 'C', 2, CURRENT_TIMESTAMP);
  INSERT INTO gradebook_type (crsmain_pk1, name, user_defined_ind, calculated_ind, scorable_ind, date_added)
  SELECT NEW.pk1, t.name, 'N', 'N', 'Y', CURRENT_TIMESTAMP
    FROM (VALUES ('Assignment.name'), ('Blog.name'), ('Discussion.name'), ('Journal.name'),
                 ('Survey.name')) AS t(name);
  INSERT INTO gradebook_translator (crsmain_pk1, title, scale_type, table_ind, percentage_ind, numeric_ind,
                                    user_defined, date_added)
  SELECT NEW.pk1, s.title, s.scale_type, 'N', s.percentage_ind, s.numeric_ind, 'N', CURRENT_TIMESTAMP
    FROM (VALUES ('Score.title', 'S', 'N', 'Y'), ('Percentage.title', 'P', 'Y', 'Y'),
                 ('Text.title', 'X', 'N', 'N')) AS s(title, scale_type, percentage_ind, numeric_ind);
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER course_main_gradebook_settings AFTER INSERT ON course_main
  FOR EACH ROW EXECUTE PROCEDURE gradebook_settings_cr_tr();

-- is_date_in_range (CourseDbLoaderImpl category listings, CourseSearch): 'Y' when the date falls
-- within start and end, an unset bound being open.
CREATE OR REPLACE FUNCTION is_date_in_range(p_start timestamp, p_end timestamp, p_date timestamp) RETURNS char AS $$
  SELECT CASE WHEN (p_start IS NULL OR p_start <= p_date) AND (p_end IS NULL OR p_end >= p_date) THEN 'Y' ELSE 'N' END;
$$ LANGUAGE sql;

-- tab_rm (TabDAO: {call tab_rm(p1 => ?)} or {call tab_rm(internal_handle => ?)}): removes a portal
-- tab, by id or by the handle of its navigation item, with its role and tab group links and the
-- layout family and layouts that tab_cr made for it.
CREATE OR REPLACE FUNCTION tab_rm(p1 integer DEFAULT NULL, internal_handle varchar DEFAULT NULL) RETURNS void AS $$
  DELETE FROM module_layout WHERE layout_pk1 IN
    (SELECT l.pk1 FROM layout l JOIN layout_family lf ON lf.pk1 = l.layout_family_pk1 JOIN tab t ON t.pk1 = lf.tab_pk1
      WHERE t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle);
  DELETE FROM layout WHERE layout_family_pk1 IN
    (SELECT lf.pk1 FROM layout_family lf JOIN tab t ON t.pk1 = lf.tab_pk1
      WHERE t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle);
  DELETE FROM layout_family_req_module WHERE layout_family_pk1 IN
    (SELECT lf.pk1 FROM layout_family lf JOIN tab t ON t.pk1 = lf.tab_pk1
      WHERE t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle);
  DELETE FROM layout_family WHERE tab_pk1 IN
    (SELECT t.pk1 FROM tab t WHERE t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle);
  DELETE FROM tab_institution_roles WHERE tab_pk1 IN
    (SELECT t.pk1 FROM tab t WHERE t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle);
  -- the tab's own group (one that no other tab is in) goes with it
  DELETE FROM tab_group_inst_roles WHERE tab_group_pk1 IN
    (SELECT ttg.tab_group_pk1 FROM tab_tab_group ttg JOIN tab t ON t.pk1 = ttg.tab_pk1
      WHERE (t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle)
        AND NOT EXISTS (SELECT 1 FROM tab_tab_group o WHERE o.tab_group_pk1 = ttg.tab_group_pk1 AND o.tab_pk1 <> t.pk1));
  DELETE FROM tab_group WHERE pk1 IN
    (SELECT ttg.tab_group_pk1 FROM tab_tab_group ttg JOIN tab t ON t.pk1 = ttg.tab_pk1
      WHERE (t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle)
        AND NOT EXISTS (SELECT 1 FROM tab_tab_group o WHERE o.tab_group_pk1 = ttg.tab_group_pk1 AND o.tab_pk1 <> t.pk1));
  DELETE FROM tab_tab_group WHERE tab_pk1 IN
    (SELECT t.pk1 FROM tab t WHERE t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle);
  DELETE FROM tab t WHERE t.pk1 = tab_rm.p1 OR t.internal_handle = tab_rm.internal_handle;
$$ LANGUAGE sql;

-- update_gradebook_grade (GradeDetailDAO, AttemptDAO, Outcome/AttemptDbPersisterImpl): sums up the
-- attempts of a grade, given the grade or one of its attempts, into the grade row: first and last
-- attempt by date, and of the graded ones (completed, scored, not exempt) the first, last,
-- highest, lowest and the average score; whether an attempt is exempt. Called by parameter name.
CREATE OR REPLACE FUNCTION update_gradebook_grade(attempt_pk1 numeric DEFAULT NULL,
                                                  gradebook_grade_pk1 numeric DEFAULT NULL) RETURNS void AS $$
DECLARE
  g numeric := update_gradebook_grade.gradebook_grade_pk1;
BEGIN
  IF g IS NULL THEN
    SELECT a.gradebook_grade_pk1 INTO g FROM attempt a WHERE a.pk1 = update_gradebook_grade.attempt_pk1;
  END IF;
  UPDATE gradebook_grade gg SET
    first_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = g
                          ORDER BY a.attempt_date, a.pk1 LIMIT 1),
    last_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = g
                         ORDER BY a.attempt_date DESC, a.pk1 DESC LIMIT 1),
    first_graded_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = g AND a.status = '7'
                                   AND a.score IS NOT NULL AND COALESCE(a.exempt_ind, 'N') <> 'Y'
                                 ORDER BY a.attempt_date, a.pk1 LIMIT 1),
    last_graded_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = g AND a.status = '7'
                                  AND a.score IS NOT NULL AND COALESCE(a.exempt_ind, 'N') <> 'Y'
                                ORDER BY a.attempt_date DESC, a.pk1 DESC LIMIT 1),
    highest_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = g AND a.status = '7'
                              AND a.score IS NOT NULL AND COALESCE(a.exempt_ind, 'N') <> 'Y'
                            ORDER BY a.score DESC, a.attempt_date, a.pk1 LIMIT 1),
    lowest_attempt_pk1 = (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = g AND a.status = '7'
                             AND a.score IS NOT NULL AND COALESCE(a.exempt_ind, 'N') <> 'Y'
                           ORDER BY a.score, a.attempt_date, a.pk1 LIMIT 1),
    average_score = (SELECT AVG(a.score) FROM attempt a WHERE a.gradebook_grade_pk1 = g AND a.status = '7'
                        AND a.score IS NOT NULL AND COALESCE(a.exempt_ind, 'N') <> 'Y'),
    exempt_attempt_ind = CASE WHEN EXISTS (SELECT 1 FROM attempt a WHERE a.gradebook_grade_pk1 = g
                                             AND a.exempt_ind = 'Y') THEN 'Y' ELSE 'N' END
  WHERE gg.pk1 = g;
END;
$$ LANGUAGE plpgsql;

-- gb2_attempt_logger (GradeHistoryDAO.AttemptAuditLogger: {call gb2_attempt_logger(attempt, modifier,
-- ip, event key, rubric evaluation, opcode, ?out)}): as gb2_grade_logger, for an attempt: its
-- grade (or score), comments, notes, exemption and date, as a gradebook_log entry of its column.
CREATE OR REPLACE FUNCTION gb2_attempt_logger(p_pk1 numeric, p_modifier_pk1 numeric, p_modifier_ip varchar,
    p_event_key varchar, p_rubric_eval_pk1 numeric, p_opcode integer, OUT date_logged timestamp) AS $$
BEGIN
  date_logged := localtimestamp;
  INSERT INTO gradebook_log (gradebook_main_pk1, user_pk1, username, firstname, middlename, othername, suffix,
                             title, lastname, grade, instructor_comments, notes_format_type,
                             for_student_comments, feedback_format_type, exempt_ind, attempt_creation,
                             deletion_event_ind, modifier_pk1, modifier_ipaddress, date_logged, modifier_role,
                             modifier_username, modifier_firstname, modifier_middlename, modifier_othername,
                             modifier_suffix, modifier_title, modifier_lastname, event_key)
  SELECT g.gradebook_main_pk1, u.pk1, u.user_id, u.firstname, u.middlename, u.othername, u.suffix, u.title,
         u.lastname, coalesce(a.grade, CAST(a.score AS varchar)), a.instructor_notes, a.notes_format_type,
         a.instructor_comments, a.feedback_format_type, a.exempt_ind, a.attempt_date,
         CASE WHEN p_opcode & 2 <> 0 THEN 'Y' ELSE 'N' END, m.pk1, p_modifier_ip, date_logged, mcu.role,
         m.user_id, m.firstname, m.middlename, m.othername, m.suffix, m.title, m.lastname, p_event_key
    FROM attempt a
    JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
    JOIN course_users cu ON cu.pk1 = g.course_users_pk1
    JOIN users u ON u.pk1 = cu.users_pk1
    LEFT OUTER JOIN users m ON m.pk1 = p_modifier_pk1
    LEFT OUTER JOIN course_users mcu ON mcu.users_pk1 = m.pk1 AND mcu.crsmain_pk1 = cu.crsmain_pk1
   WHERE a.pk1 = p_pk1;
END;
$$ LANGUAGE plpgsql;

-- attempt_files_cr (AttemptFileDbPersisterImpl: {call attempt_files_cr(file, attempt, file type,
-- ?out)}): joins a stored file to its attempt; hands back the file's pk1 (the join row has no key).
CREATE OR REPLACE FUNCTION attempt_files_cr(p_files_pk1 numeric, p_attempt_pk1 numeric, p_file_type varchar,
                                            OUT pk1 integer) AS $$
BEGIN
  INSERT INTO attempt_files (files_pk1, attempt_pk1, file_type) VALUES (p_files_pk1, p_attempt_pk1, p_file_type);
  pk1 := p_files_pk1;
END;
$$ LANGUAGE plpgsql;

-- A column inserted without a position (the legacy OutcomeDefinitionDbPersister's plain insert, in
-- place of its insert procedure) goes after the course's last column.
CREATE OR REPLACE FUNCTION gradebook_main_position_tr() RETURNS trigger AS $$
BEGIN
  IF NEW.position IS NULL THEN
    NEW.position := COALESCE((SELECT MAX(position) FROM gradebook_main WHERE crsmain_pk1 = NEW.crsmain_pk1), 0) + 1;
  END IF;
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER gradebook_main_position BEFORE INSERT ON gradebook_main
  FOR EACH ROW EXECUTE PROCEDURE gradebook_main_position_tr();

-- gradebook_main_rm (OutcomeDefinitionDbPersisterImpl.deleteById: {call gradebook_main_rm(?)};
-- GradableItemDAO: by name with p1 and soft_delete, or with crsmain_pk1 alone): removes a column,
-- or every column of a course, with its grades, their attempts and attempt files, its formula and
-- the formula aliases that refer to it; its history stays in gradebook_log. With soft_delete the
-- column is only flagged deleted (GradableItemDAO.removeSoftDeletedItems removes it later).
CREATE OR REPLACE FUNCTION gradebook_main_rm(p1 integer DEFAULT NULL, soft_delete boolean DEFAULT false,
                                             crsmain_pk1 integer DEFAULT NULL) RETURNS void AS $$
DECLARE
  ids integer[];
BEGIN
  SELECT array_agg(gm.pk1) INTO ids FROM gradebook_main gm
   WHERE gm.pk1 = gradebook_main_rm.p1 OR gm.crsmain_pk1 = gradebook_main_rm.crsmain_pk1;
  IF soft_delete THEN
    UPDATE gradebook_main SET deleted_ind = 'Y' WHERE pk1 = ANY (ids);
    RETURN;
  END IF;
  DELETE FROM attempt_files WHERE attempt_pk1 IN
    (SELECT a.pk1 FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
      WHERE g.gradebook_main_pk1 = ANY (ids));
  DELETE FROM attempt WHERE gradebook_grade_pk1 IN (SELECT pk1 FROM gradebook_grade WHERE gradebook_main_pk1 = ANY (ids));
  DELETE FROM gradebook_grade WHERE gradebook_main_pk1 = ANY (ids);
  DELETE FROM gradebook_formula_alias WHERE gradebook_main_pk1 = ANY (ids)
     OR gradebook_formula_pk1 IN (SELECT pk1 FROM gradebook_formula WHERE gradebook_main_pk1 = ANY (ids));
  DELETE FROM gradebook_formula WHERE gradebook_main_pk1 = ANY (ids);
  DELETE FROM gradebook_main WHERE pk1 = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- The "_rm" functions of DeleteProcedureQuery (the XDbPersisterImpl deletes, called by parameter
-- name with pk1 as p1; DeleteProcedureQuery calls one where it exists, else deletes the row
-- alone): each removes its rows and the rows that hold their pk1. A null argument selects nothing.

-- course_contents_rm (ContentDbPersisterImpl.deleteById): a content item with the items under it
-- (parent_pk1), their files, links, group and review marks and availability rules.
CREATE OR REPLACE FUNCTION course_contents_rm(p1 integer) RETURNS void AS $$
DECLARE
  ids integer[];
BEGIN
  WITH RECURSIVE t AS (SELECT c.pk1 FROM course_contents c WHERE c.pk1 = course_contents_rm.p1
                       UNION SELECT c.pk1 FROM course_contents c JOIN t ON c.parent_pk1 = t.pk1)
  SELECT array_agg(t.pk1) INTO ids FROM t;
  DELETE FROM avl_crit_acl_user WHERE avl_crit_pk1 IN (SELECT c.pk1 FROM avl_crit c JOIN avl_rule r ON r.pk1 = c.avl_rule_pk1
                                                        WHERE r.course_contents_pk1 = ANY (ids));
  DELETE FROM avl_crit_acl_group WHERE avl_crit_pk1 IN (SELECT c.pk1 FROM avl_crit c JOIN avl_rule r ON r.pk1 = c.avl_rule_pk1
                                                         WHERE r.course_contents_pk1 = ANY (ids));
  DELETE FROM avl_crit WHERE avl_rule_pk1 IN (SELECT r.pk1 FROM avl_rule r WHERE r.course_contents_pk1 = ANY (ids));
  DELETE FROM avl_rule WHERE course_contents_pk1 = ANY (ids);
  DELETE FROM files WHERE course_contents_pk1 = ANY (ids);
  DELETE FROM link WHERE course_contents_pk1 = ANY (ids);
  DELETE FROM course_content_group WHERE course_contents_pk1 = ANY (ids);
  DELETE FROM course_contents_reviewed WHERE course_contents_pk1 = ANY (ids);
  DELETE FROM course_contents WHERE pk1 = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- msg_main_rm (MessageDbPersisterImpl.deleteById, deleteByForumId): the messages with their replies
-- (msgmain_pk1), read states, attachments, labels and tags.
CREATE OR REPLACE FUNCTION msg_main_rm(p1 integer DEFAULT NULL, forummain_pk1 integer DEFAULT NULL) RETURNS void AS $$
DECLARE
  ids integer[];
BEGIN
  WITH RECURSIVE t AS (SELECT m.pk1 FROM msg_main m
                        WHERE m.pk1 = msg_main_rm.p1 OR m.forummain_pk1 = msg_main_rm.forummain_pk1
                       UNION SELECT m.pk1 FROM msg_main m JOIN t ON m.msgmain_pk1 = t.pk1)
  SELECT array_agg(t.pk1) INTO ids FROM t;
  DELETE FROM user_msg_state WHERE msgmain_pk1 = ANY (ids);
  DELETE FROM msg_attachment WHERE msgmain_pk1 = ANY (ids);
  DELETE FROM msg_label WHERE msgmain_pk1 = ANY (ids);
  DELETE FROM message_tag WHERE msgmain_pk1 = ANY (ids);
  DELETE FROM msg_main WHERE pk1 = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- forum_main_rm (ForumDbPersisterImpl.deleteById, deleteByConferenceId): the forums with their
-- messages, user settings and registry entries.
CREATE OR REPLACE FUNCTION forum_main_rm(p1 integer DEFAULT NULL, confmain_pk1 integer DEFAULT NULL) RETURNS void AS $$
DECLARE
  ids integer[];
BEGIN
  SELECT array_agg(f.pk1) INTO ids FROM forum_main f
   WHERE f.pk1 = forum_main_rm.p1 OR f.confmain_pk1 = forum_main_rm.confmain_pk1;
  PERFORM msg_main_rm(forummain_pk1 => f) FROM unnest(ids) f;
  DELETE FROM user_forum_settings WHERE forummain_pk1 = ANY (ids);
  DELETE FROM forum_registry WHERE forummain_pk1 = ANY (ids);
  DELETE FROM forum_main WHERE pk1 = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- conference_main_rm (ConferenceDbPersisterImpl.deleteById, deleteByOwnerId/CourseId/GroupId): the
-- conferences (discussion boards) with their forums.
CREATE OR REPLACE FUNCTION conference_main_rm(p1 integer DEFAULT NULL, conference_owner_pk1 integer DEFAULT NULL)
RETURNS void AS $$
DECLARE
  ids integer[];
BEGIN
  SELECT array_agg(c.pk1) INTO ids FROM conference_main c
   WHERE c.pk1 = conference_main_rm.p1 OR c.conference_owner_pk1 = conference_main_rm.conference_owner_pk1;
  PERFORM forum_main_rm(confmain_pk1 => c) FROM unnest(ids) c;
  DELETE FROM conference_main WHERE pk1 = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- conference_owner_rm (ConferenceOwnerDbPersisterImpl.deleteById, deleteByCourseId/GroupId: owner
-- id and type): the owners with their conferences.
CREATE OR REPLACE FUNCTION conference_owner_rm(p1 integer DEFAULT NULL, owner_pk1 integer DEFAULT NULL,
                                               owner_table varchar DEFAULT NULL) RETURNS void AS $$
DECLARE
  ids integer[];
BEGIN
  SELECT array_agg(o.pk1) INTO ids FROM conference_owner o
   WHERE o.pk1 = conference_owner_rm.p1
      OR (o.owner_pk1 = conference_owner_rm.owner_pk1 AND o.owner_table = conference_owner_rm.owner_table);
  PERFORM conference_main_rm(conference_owner_pk1 => o) FROM unnest(ids) o;
  DELETE FROM conference_owner WHERE pk1 = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- course_users_rm (CourseMembershipDAO.deleteByCourseId, deleteByCourseIdAndUserId): the course's
-- enrolments (of the user, when given), each as course_users_rm(p1) removes it.
CREATE OR REPLACE FUNCTION course_users_rm(crsmain_pk1 integer, users_pk1 integer DEFAULT NULL) RETURNS void AS $$
BEGIN
  PERFORM course_users_rm(p1 => cu.pk1) FROM course_users cu
    WHERE cu.crsmain_pk1 = course_users_rm.crsmain_pk1
      AND (course_users_rm.users_pk1 IS NULL OR cu.users_pk1 = course_users_rm.users_pk1);
END;
$$ LANGUAGE plpgsql;

-- groups_rm (GroupDAO.deleteById): a group with its memberships, its tool, sign-up, upload,
-- content and availability links and its discussion board (conference owner of type GROUPS).
CREATE OR REPLACE FUNCTION groups_rm(p1 integer) RETURNS void AS $$
BEGIN
  DELETE FROM group_users WHERE groups_pk1 = p1;
  DELETE FROM group_application WHERE groups_pk1 = p1;
  DELETE FROM group_signup_sheet WHERE groups_pk1 = p1;
  DELETE FROM group_uploads WHERE groups_pk1 = p1;
  DELETE FROM course_content_group WHERE groups_pk1 = p1;
  DELETE FROM avl_crit_acl_group WHERE groups_pk1 = p1;
  DELETE FROM eud_item_group WHERE groups_pk1 = p1;
  PERFORM conference_owner_rm(owner_pk1 => p1, owner_table => 'GROUPS');
  DELETE FROM groups WHERE pk1 = p1;
END;
$$ LANGUAGE plpgsql;

-- users_rm (UserDbPersisterImpl.deleteById): a user with the enrolments (course_users_rm), roles,
-- observer links both ways, registry, forum settings, read states, review marks, availability
-- links, task links, address book, one-time logins, enrolment requests, integration mappings and
-- the portal viewer.
CREATE OR REPLACE FUNCTION users_rm(p1 integer) RETURNS void AS $$
BEGIN
  PERFORM course_users_rm(p1 => cu.pk1) FROM course_users cu WHERE cu.users_pk1 = users_rm.p1;
  DELETE FROM user_roles WHERE users_pk1 = p1;
  DELETE FROM observer_user WHERE users_pk1 = p1 OR observer_pk1 = p1;
  DELETE FROM user_registry WHERE users_pk1 = p1;
  DELETE FROM user_forum_settings WHERE users_pk1 = p1;
  DELETE FROM user_msg_state WHERE users_pk1 = p1;
  DELETE FROM course_contents_reviewed WHERE users_pk1 = p1;
  DELETE FROM avl_crit_acl_user WHERE users_pk1 = p1;
  DELETE FROM tasks_users WHERE users_pk1 = p1;
  DELETE FROM addressbook WHERE users_pk1 = p1;
  DELETE FROM auth_one_time_login WHERE users_pk1 = p1;
  DELETE FROM enroll_requests WHERE users_pk1 = p1;
  DELETE FROM user_lms_integration WHERE users_pk1 = p1;
  DELETE FROM user_mapping WHERE users_pk1 = p1;
  DELETE FROM portal_viewer WHERE users_pk1 = p1;
  DELETE FROM users WHERE pk1 = p1;
END;
$$ LANGUAGE plpgsql;

-- course_main_rm (CourseDbPersisterImpl.deleteById): a course with its enrolments and their copies
-- in a parent course (course_users_rm), groups (groups_rm), content (course_contents_rm), Grade
-- Center columns (gradebook_main_rm) and settings, discussion board (conference owner of type COURSE_MAIN), and
-- the rows that hold its pk1: announcements, calendar, tasks, menu, tools, registry, terms,
-- categories, links to other courses and domains.
CREATE OR REPLACE FUNCTION course_main_rm(p1 integer) RETURNS void AS $$
BEGIN
  PERFORM course_users_rm(p1 => cu.pk1) FROM course_users cu
    WHERE cu.crsmain_pk1 = course_main_rm.p1 OR cu.child_crsmain_pk1 = course_main_rm.p1;
  PERFORM groups_rm(p1 => g.pk1) FROM groups g WHERE g.crsmain_pk1 = course_main_rm.p1;
  PERFORM course_contents_rm(p1 => c.pk1) FROM course_contents c WHERE c.crsmain_pk1 = course_main_rm.p1;
  PERFORM gradebook_main_rm(p1 => gm.pk1) FROM gradebook_main gm WHERE gm.crsmain_pk1 = course_main_rm.p1;
  PERFORM conference_owner_rm(owner_pk1 => p1, owner_table => 'COURSE_MAIN');
  DELETE FROM conference_by_course WHERE course_pk1 = p1;
  DELETE FROM gradebook_settings WHERE crsmain_pk1 = p1;
  DELETE FROM gradebook_type WHERE crsmain_pk1 = p1;
  DELETE FROM gradebook_translator WHERE crsmain_pk1 = p1;
  DELETE FROM gradebook_custom_view WHERE crsmain_pk1 = p1;
  DELETE FROM gradebook_color_scheme WHERE crsmain_pk1 = p1;
  DELETE FROM gradebook_grading_period WHERE crsmain_pk1 = p1;
  DELETE FROM gradebook_sstu_stat_cache WHERE crsmain_pk1 = p1;
  DELETE FROM gb_student_info_layout WHERE crsmain_pk1 = p1;
  DELETE FROM announcements WHERE crsmain_pk1 = p1;
  DELETE FROM calendar WHERE crsmain_pk1 = p1;
  DELETE FROM tasks_users WHERE tasks_pk1 IN (SELECT t.pk1 FROM tasks t WHERE t.crsmain_pk1 = course_main_rm.p1);
  DELETE FROM tasks WHERE crsmain_pk1 = p1;
  DELETE FROM course_toc WHERE crsmain_pk1 = p1;
  DELETE FROM course_navigation_item WHERE crsmain_pk1 = p1;
  DELETE FROM course_application WHERE crsmain_pk1 = p1;
  DELETE FROM course_content_handlers WHERE crsmain_pk1 = p1;
  DELETE FROM course_registry WHERE crsmain_pk1 = p1;
  DELETE FROM course_size WHERE crsmain_pk1 = p1;
  DELETE FROM course_term WHERE crsmain_pk1 = p1;
  DELETE FROM enroll_requests WHERE crsmain_pk1 = p1;
  DELETE FROM gateway_course_categories WHERE crsmain_pk1 = p1;
  DELETE FROM community_course_categories WHERE crsmain_pk1 = p1;
  DELETE FROM course_course WHERE crsmain_pk1 = p1 OR crsmain_parent_pk1 = p1;
  DELETE FROM course_lms_integrations WHERE course_pk1 = p1;
  DELETE FROM domain_course_coll WHERE course_main_pk1 = p1;
  DELETE FROM domain_organization_coll WHERE course_main_pk1 = p1;
  DELETE FROM course_main WHERE pk1 = p1;
END;
$$ LANGUAGE plpgsql;

-- tab_cr (TabDAO.persist, an InsertProcedureQuery: {call tab_cr(<the Tab mapping's insert columns
-- in order>, pk1 OUT)}): inserts the tab and hands back its pk1. A tab of type MODULES gets its
-- layout family and that family's default layout (no user, default_ind 'Y'), which the module page
-- managers load by the tab right after creating it (LayoutFamilyDbLoader.loadByTabId,
-- LayoutDbLoader.loadDefaultByTabId).
CREATE OR REPLACE FUNCTION tab_cr(type varchar, enabled_ind varchar, short_name varchar, label varchar,
    url varchar, "position" integer, internal_handle varchar, tools_avl_ind varchar, links_avl_ind varchar,
    search_avl_ind varchar, sponsors_avl_ind varchar, tools_label varchar, links_label varchar,
    search_label varchar, sponsors_label varchar, allow_delete varchar, allow_disable varchar,
    restrict_to_roles varchar, ext_ref varchar, course_search_avl_ind varchar, course_search_label varchar,
    scope varchar, crsmain_pk1 numeric, users_pk1 numeric, page_header text, page_header_format_type varchar,
    title_type varchar, OUT pk1 integer) AS $$
DECLARE
  v_layout_family_pk1 integer;
  v_tab_group_pk1 integer;
BEGIN
  INSERT INTO tab (type, enabled_ind, short_name, label, url, position, internal_handle, tools_avl_ind,
                   links_avl_ind, search_avl_ind, sponsors_avl_ind, tools_label, links_label, search_label,
                   sponsors_label, allow_delete, allow_disable, restrict_to_roles, ext_ref,
                   course_search_avl_ind, course_search_label, scope, crsmain_pk1, users_pk1, page_header,
                   page_header_format_type, title_type)
  VALUES (tab_cr.type, tab_cr.enabled_ind, tab_cr.short_name, tab_cr.label, tab_cr.url, tab_cr.position,
          tab_cr.internal_handle, tab_cr.tools_avl_ind, tab_cr.links_avl_ind, tab_cr.search_avl_ind,
          tab_cr.sponsors_avl_ind, tab_cr.tools_label, tab_cr.links_label, tab_cr.search_label,
          tab_cr.sponsors_label, tab_cr.allow_delete, tab_cr.allow_disable, tab_cr.restrict_to_roles,
          tab_cr.ext_ref, tab_cr.course_search_avl_ind, tab_cr.course_search_label, tab_cr.scope,
          tab_cr.crsmain_pk1, tab_cr.users_pk1, tab_cr.page_header, tab_cr.page_header_format_type,
          tab_cr.title_type)
  RETURNING tab.pk1 INTO tab_cr.pk1;
  -- Each tab gets its own tab group, whose label TabManagerImpl.updateTab keeps as the tab's.
  INSERT INTO tab_group (enabled_ind, position, label) VALUES (tab_cr.enabled_ind, tab_cr.position, tab_cr.label)
  RETURNING tab_group.pk1 INTO v_tab_group_pk1;
  INSERT INTO tab_tab_group (tab_pk1, tab_group_pk1, position) VALUES (tab_cr.pk1, v_tab_group_pk1, 0);
  IF tab_cr.type = 'MODULES' THEN
    INSERT INTO layout_family (tab_pk1) VALUES (tab_cr.pk1) RETURNING layout_family.pk1 INTO v_layout_family_pk1;
    INSERT INTO layout (layout_family_pk1, default_ind) VALUES (v_layout_family_pk1, 'Y');
  END IF;
END;
$$ LANGUAGE plpgsql;

-- get_default_module_layouts (LayoutDbLoaderImpl.LoadModuleLayoutsByLayoutAndUser, for
-- LayoutDbLoader.heavyLoadDefaultByTabIdAndUserRoles): the module layouts of a layout whose module
-- is offered to everyone or to one of the user's institution roles (the role forms of
-- ModuleLayoutDbLoaderImpl and ModuleDbLoaderImpl), is_required -1 where the layout family does not
-- require the module, in column and position order. On PostgreSQL the rows are the function's result.
CREATE OR REPLACE FUNCTION get_default_module_layouts(p_users_pk1 integer, p_layout_pk1 integer)
  RETURNS TABLE (is_required integer, pk1 integer, module_pk1 integer, layout_pk1 integer,
                 column_number integer, "position" integer, manually_added_ind char(1), minimized_ind char(1)) AS $$
  SELECT coalesce(lfrm.pk1, -1), ml.pk1, ml.module_pk1, ml.layout_pk1, ml.column_number, ml.position,
         ml.manually_added_ind, ml.minimized_ind
  FROM module_layout ml
  JOIN layout l ON (ml.layout_pk1 = l.pk1 AND l.pk1 = p_layout_pk1)
  LEFT JOIN layout_family_req_module lfrm
    ON (ml.module_pk1 = lfrm.module_pk1 AND l.layout_family_pk1 = lfrm.layout_family_pk1)
  WHERE ml.module_pk1 IN (
    SELECT mmg.module_pk1 FROM module_module_group mmg JOIN module_group mg ON (mmg.module_group_pk1 = mg.pk1)
    WHERE mg.module_group_type = 'E'
       OR (mg.module_group_type = 'R' AND mg.institution_roles_pk1 IN (
             SELECT u.institution_roles_pk1 FROM users u WHERE u.pk1 = p_users_pk1
             UNION SELECT ur.institution_roles_pk1 FROM user_roles ur WHERE ur.users_pk1 = p_users_pk1)))
  ORDER BY ml.column_number, ml.position;
$$ LANGUAGE sql;

-- reposition_* (the persisters' Reposition*Query: {call reposition_x("<x>_pk1" => ?, "new_position" => ?)}):
-- moves one row to new_position among its siblings and renumbers the siblings in their order
-- (position, pk1; no position last) around it, so gaps and duplicate positions are closed (as
-- CourseContentManagerImpl.correctChildrenPositions needs). The numbering starts at the lowest
-- position of the list (0 for folder contents, 1 for conferences), or at new_position if that is
-- lower. An unknown pk1 changes nothing.

-- reposition_announcements (AnnouncementDbPersisterImpl.reposition): the announcements of the same course
-- (no course: the system ones).
CREATE OR REPLACE FUNCTION reposition_announcements(announcements_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.order_num AS pos FROM announcements x
               JOIN announcements m ON m.crsmain_pk1 IS NOT DISTINCT FROM x.crsmain_pk1
              WHERE m.pk1 = reposition_announcements.announcements_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_announcements.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_announcements.announcements_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_announcements.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_announcements.new_position FROM s WHERE s.pk1 = reposition_announcements.announcements_pk1)
  UPDATE announcements t SET order_num = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.order_num IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_conference_main (ConferenceDbPersisterImpl.reposition): the conferences of the same owner.
CREATE OR REPLACE FUNCTION reposition_conference_main(confmain_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.order_num AS pos FROM conference_main x
               JOIN conference_main m ON m.conference_owner_pk1 IS NOT DISTINCT FROM x.conference_owner_pk1
              WHERE m.pk1 = reposition_conference_main.confmain_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_conference_main.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_conference_main.confmain_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_conference_main.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_conference_main.new_position FROM s WHERE s.pk1 = reposition_conference_main.confmain_pk1)
  UPDATE conference_main t SET order_num = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.order_num IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_course_contents (ContentDbPersisterImpl.reposition): the items of the same folder (parent_pk1)
-- of the course.
CREATE OR REPLACE FUNCTION reposition_course_contents(course_contents_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM course_contents x
               JOIN course_contents m ON m.crsmain_pk1 IS NOT DISTINCT FROM x.crsmain_pk1
                 AND m.parent_pk1 IS NOT DISTINCT FROM x.parent_pk1
              WHERE m.pk1 = reposition_course_contents.course_contents_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_course_contents.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_course_contents.course_contents_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_course_contents.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_course_contents.new_position FROM s WHERE s.pk1 = reposition_course_contents.course_contents_pk1)
  UPDATE course_contents t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_course_toc (CourseTocManagerImpl.repositionCourseToc): the menu entries of the course.
CREATE OR REPLACE FUNCTION reposition_course_toc(course_toc_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM course_toc x
               JOIN course_toc m ON m.crsmain_pk1 IS NOT DISTINCT FROM x.crsmain_pk1
              WHERE m.pk1 = reposition_course_toc.course_toc_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_course_toc.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_course_toc.course_toc_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_course_toc.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_course_toc.new_position FROM s WHERE s.pk1 = reposition_course_toc.course_toc_pk1)
  UPDATE course_toc t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_design_template_itm (DesignTemplateCourseTocDbPersisterImpl.reposition): the menu items of the
-- same design template.
CREATE OR REPLACE FUNCTION reposition_design_template_itm(design_template_item_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM design_template_item x
               JOIN design_template_item m ON m.template_uid IS NOT DISTINCT FROM x.template_uid
              WHERE m.pk1 = reposition_design_template_itm.design_template_item_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_design_template_itm.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_design_template_itm.design_template_item_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_design_template_itm.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_design_template_itm.new_position FROM s WHERE s.pk1 = reposition_design_template_itm.design_template_item_pk1)
  UPDATE design_template_item t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_forum_main (ForumDbPersisterImpl.reposition): the forums of the same conference.
CREATE OR REPLACE FUNCTION reposition_forum_main(forummain_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.order_num AS pos FROM forum_main x
               JOIN forum_main m ON m.confmain_pk1 IS NOT DISTINCT FROM x.confmain_pk1
              WHERE m.pk1 = reposition_forum_main.forummain_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_forum_main.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_forum_main.forummain_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_forum_main.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_forum_main.new_position FROM s WHERE s.pk1 = reposition_forum_main.forummain_pk1)
  UPDATE forum_main t SET order_num = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.order_num IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_gradebook_main (OutcomeDefinitionDbPersisterImpl.reposition): the grade columns of the course.
CREATE OR REPLACE FUNCTION reposition_gradebook_main(gradebook_main_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM gradebook_main x
               JOIN gradebook_main m ON m.crsmain_pk1 IS NOT DISTINCT FROM x.crsmain_pk1
              WHERE m.pk1 = reposition_gradebook_main.gradebook_main_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_gradebook_main.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_gradebook_main.gradebook_main_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_gradebook_main.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_gradebook_main.new_position FROM s WHERE s.pk1 = reposition_gradebook_main.gradebook_main_pk1)
  UPDATE gradebook_main t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_palette_item (PaletteItemDbPersisterImpl.repositionPaletteItem): the items of the same palette
-- family.
CREATE OR REPLACE FUNCTION reposition_palette_item(palette_item_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM palette_item x
               JOIN palette_item m ON m.palette_family IS NOT DISTINCT FROM x.palette_family
              WHERE m.pk1 = reposition_palette_item.palette_item_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_palette_item.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_palette_item.palette_item_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_palette_item.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_palette_item.new_position FROM s WHERE s.pk1 = reposition_palette_item.palette_item_pk1)
  UPDATE palette_item t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_tab (TabDAO and TabDbPersisterImpl.repositionTab): the tabs of the same scope, course
-- and user.
CREATE OR REPLACE FUNCTION reposition_tab(tab_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM tab x
               JOIN tab m ON m.scope IS NOT DISTINCT FROM x.scope
                 AND m.crsmain_pk1 IS NOT DISTINCT FROM x.crsmain_pk1
                 AND m.users_pk1 IS NOT DISTINCT FROM x.users_pk1
              WHERE m.pk1 = reposition_tab.tab_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_tab.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_tab.tab_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_tab.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_tab.new_position FROM s WHERE s.pk1 = reposition_tab.tab_pk1)
  UPDATE tab t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_tab_group (TabGroupDAO.repositionTabGroup): all tab groups (one list for the system).
CREATE OR REPLACE FUNCTION reposition_tab_group(tab_group_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM tab_group x
              WHERE EXISTS (SELECT 1 FROM tab_group m WHERE m.pk1 = reposition_tab_group.tab_group_pk1)),
  b AS (SELECT LEAST(MIN(s.pos), reposition_tab_group.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_tab_group.tab_group_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_tab_group.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_tab_group.new_position FROM s WHERE s.pk1 = reposition_tab_group.tab_group_pk1)
  UPDATE tab_group t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- reposition_tab_tab_group (TabTabGroupDAO.repositionTabTabGroup): the tabs of the same tab group.
CREATE OR REPLACE FUNCTION reposition_tab_tab_group(tab_tab_group_pk1 integer, new_position integer) RETURNS void AS $$
  WITH s AS (SELECT x.pk1, x.position AS pos FROM tab_tab_group x
               JOIN tab_tab_group m ON m.tab_group_pk1 IS NOT DISTINCT FROM x.tab_group_pk1
              WHERE m.pk1 = reposition_tab_tab_group.tab_tab_group_pk1),
  b AS (SELECT LEAST(MIN(s.pos), reposition_tab_tab_group.new_position) AS base FROM s),
  o AS (SELECT s.pk1, b.base + ROW_NUMBER() OVER (ORDER BY s.pos NULLS LAST, s.pk1) - 1 AS n
          FROM s, b WHERE s.pk1 <> reposition_tab_tab_group.tab_tab_group_pk1),
  r AS (SELECT o.pk1, CASE WHEN o.n >= reposition_tab_tab_group.new_position THEN o.n + 1 ELSE o.n END AS pos FROM o
        UNION ALL
        SELECT s.pk1, reposition_tab_tab_group.new_position FROM s WHERE s.pk1 = reposition_tab_tab_group.tab_tab_group_pk1)
  UPDATE tab_tab_group t SET position = r.pos FROM r WHERE t.pk1 = r.pk1 AND t.position IS DISTINCT FROM r.pos;
$$ LANGUAGE sql;

-- Discussion board functions the persistence layer calls by name (blackboard.persist.discussionboard.impl).

-- msg_update_status (MessageDbPersisterImpl.UpdateMessageStatusQuery, for
-- saveMessageLifeCycleAndThreadLock): writes the lifecycle and the thread lock flag of one message.
CREATE OR REPLACE FUNCTION msg_update_status(p1 numeric, lifecycle varchar, thread_locked varchar)
  RETURNS void AS $$
  UPDATE msg_main SET lifecycle = msg_update_status.lifecycle, thread_locked = msg_update_status.thread_locked,
         dtmodified = CURRENT_TIMESTAMP
  WHERE pk1 = msg_update_status.p1;
$$ LANGUAGE sql;

-- thread_update_read_state (UserMsgStateDbPersisterImpl.UpdateThreadReadStatusQuery, for
-- updateThreadReadStatusByTopMsgId): sets the user's read flag on the top message and every reply
-- under it; as updateReadStatusByMsgId does for one message, a message the user has no state row
-- for gets one when it is marked read.
CREATE OR REPLACE FUNCTION thread_update_read_state(msg_pk1 numeric, usr_pk1 numeric, read_state varchar)
  RETURNS void AS $$
  WITH RECURSIVE thread(pk1) AS (
    SELECT m.pk1 FROM msg_main m WHERE m.pk1 = thread_update_read_state.msg_pk1
    UNION ALL
    SELECT m.pk1 FROM msg_main m JOIN thread t ON (m.msgmain_pk1 = t.pk1)
  ), upd AS (
    UPDATE user_msg_state s SET read_ind = thread_update_read_state.read_state
    WHERE s.users_pk1 = thread_update_read_state.usr_pk1 AND s.msgmain_pk1 IN (SELECT pk1 FROM thread)
    RETURNING s.msgmain_pk1
  )
  INSERT INTO user_msg_state (msgmain_pk1, users_pk1, read_ind, msg_read_count)
  SELECT t.pk1, thread_update_read_state.usr_pk1, 'Y', 0 FROM thread t
  WHERE thread_update_read_state.read_state = 'Y'
    AND t.pk1 NOT IN (SELECT msgmain_pk1 FROM upd)
    AND NOT EXISTS (SELECT 1 FROM user_msg_state s
                    WHERE s.msgmain_pk1 = t.pk1 AND s.users_pk1 = thread_update_read_state.usr_pk1);
$$ LANGUAGE sql;

-- get_prev_nxt_threads_in_forum (MessageDbLoaderImpl.LoadPreviousAndNextThreadIdsInForumQuery, for
-- findPreviousAndNextThreadIdsInForum): the threads (top messages) of the forum the user may see
-- (published ones and the user's own), in the order they were posted; the ids of the thread before
-- and after the given one, NULL at either end.
CREATE OR REPLACE FUNCTION get_prev_nxt_threads_in_forum(forum_pk1 integer, thread_pk1 integer, users_pk1 integer,
    OUT previous_pk1 integer, OUT next_pk1 integer) AS $$
  SELECT t.prev_pk1, t.next_pk1
  FROM (SELECT m.pk1,
               lag(m.pk1) OVER (ORDER BY m.posted_date, m.pk1) AS prev_pk1,
               lead(m.pk1) OVER (ORDER BY m.posted_date, m.pk1) AS next_pk1
        FROM msg_main m
        WHERE m.forummain_pk1 = get_prev_nxt_threads_in_forum.forum_pk1 AND m.msgmain_pk1 IS NULL
          AND (m.lifecycle = 'PUBLISHED' OR m.users_pk1 = get_prev_nxt_threads_in_forum.users_pk1)) t
  WHERE t.pk1 = get_prev_nxt_threads_in_forum.thread_pk1;
$$ LANGUAGE sql;

-- forum_single_cp (ForumDbLoaderImpl.ExecForumSingleCopy, for forumSingleCopy / ForumManager.copy):
-- copies a forum into a conference (last in its order, under p_dst_forum_name when one is given)
-- with its settings (forum_registry); unless p_settings_only is 'Y' its messages come along too,
-- each reply under the copy of its parent. pk1 is the new forum's.
CREATE OR REPLACE FUNCTION forum_single_cp(p_src_forum_pk1 integer, p_dst_conf_pk1 integer, p_settings_only varchar,
    p_session_id varchar, p_dst_forum_name varchar, OUT pk1 integer) AS $$
DECLARE
  v_msg record;
  v_new integer;
  v_map jsonb := '{}';
BEGIN
  INSERT INTO forum_main (confmain_pk1, order_num, name, description, text_format_type, available_ind,
                          start_date, end_date)
  SELECT p_dst_conf_pk1,
         (SELECT coalesce(max(d.order_num), 0) + 1 FROM forum_main d WHERE d.confmain_pk1 = p_dst_conf_pk1),
         coalesce(p_dst_forum_name, f.name), f.description, f.text_format_type, f.available_ind,
         f.start_date, f.end_date
  FROM forum_main f WHERE f.pk1 = p_src_forum_pk1
  RETURNING forum_main.pk1 INTO forum_single_cp.pk1;
  IF forum_single_cp.pk1 IS NULL THEN
    RETURN;
  END IF;
  INSERT INTO forum_registry (registry_key, registry_value, application, forummain_pk1)
  SELECT r.registry_key, r.registry_value, r.application, forum_single_cp.pk1
  FROM forum_registry r WHERE r.forummain_pk1 = p_src_forum_pk1;
  IF coalesce(p_settings_only, 'N') <> 'Y' THEN
    -- parents before their replies: a reply's pk1 is always greater than its parent's
    FOR v_msg IN SELECT * FROM msg_main m WHERE m.forummain_pk1 = p_src_forum_pk1 ORDER BY m.pk1 LOOP
      INSERT INTO msg_main (posted_date, last_edit_date, users_pk1, forummain_pk1, msgmain_pk1, cartrg_flag,
                            post_as_annon_ind, thread_locked, hit_count, posted_name, subject, body_length,
                            msg_text, text_format_type, linkrefid, lifecycle)
      VALUES (v_msg.posted_date, v_msg.last_edit_date, v_msg.users_pk1, forum_single_cp.pk1,
              (v_map ->> v_msg.msgmain_pk1::text)::integer, v_msg.cartrg_flag,
              v_msg.post_as_annon_ind, v_msg.thread_locked, v_msg.hit_count, v_msg.posted_name, v_msg.subject,
              v_msg.body_length, v_msg.msg_text, v_msg.text_format_type, v_msg.linkrefid, v_msg.lifecycle)
      RETURNING msg_main.pk1 INTO v_new;
      v_map := v_map || jsonb_build_object(v_msg.pk1::text, v_new);
    END LOOP;
  END IF;
END;
$$ LANGUAGE plpgsql;

-- The five functions below hand back rows as the callers' cursor (msg_cursor) would; on PostgreSQL
-- the callers read them as the function's result set.

-- get_forum_count_by_courseid (ConferenceDbLoaderImpl.LoadConferenceAndStatusQuery, for
-- loadConferenceWithStatusByCourseId): each conference of the course and of its groups with its
-- number of forums, of people who posted and of published messages, in conference order.
CREATE OR REPLACE FUNCTION get_forum_count_by_courseid(course_pk1 integer)
  RETURNS TABLE (pk1 integer, name varchar, forum_count bigint, participant_count bigint, msg_count bigint) AS $$
  SELECT c.pk1, c.name, count(DISTINCT f.pk1), count(DISTINCT m.users_pk1), count(m.pk1)
  FROM conference_main c
  JOIN conference_owner o ON (o.pk1 = c.conference_owner_pk1)
  LEFT JOIN forum_main f ON (f.confmain_pk1 = c.pk1)
  LEFT JOIN msg_main m ON (m.forummain_pk1 = f.pk1 AND m.lifecycle = 'PUBLISHED')
  WHERE (o.owner_table = 'COURSE_MAIN' AND o.owner_pk1 = get_forum_count_by_courseid.course_pk1)
     OR (o.owner_table = 'GROUPS' AND o.owner_pk1 IN
           (SELECT g.pk1 FROM groups g WHERE g.crsmain_pk1 = get_forum_count_by_courseid.course_pk1))
  GROUP BY c.pk1, c.name, c.order_num
  ORDER BY c.order_num, c.pk1;
$$ LANGUAGE sql;

-- get_forum_count_by_userid (ConferenceDbLoaderImpl.ExecDashForumNumber, for
-- loadForumNumberByCourseIdDash): each forum of the course's conferences (course and groups) with
-- the number of distinct users who posted a published message in it.
CREATE OR REPLACE FUNCTION get_forum_count_by_userid(course_pk1 integer)
  RETURNS TABLE (pk1 integer, forum_count bigint) AS $$
  SELECT f.pk1, count(DISTINCT m.users_pk1)
  FROM forum_main f
  JOIN conference_main c ON (c.pk1 = f.confmain_pk1)
  JOIN conference_owner o ON (o.pk1 = c.conference_owner_pk1)
  LEFT JOIN msg_main m ON (m.forummain_pk1 = f.pk1 AND m.lifecycle = 'PUBLISHED')
  WHERE (o.owner_table = 'COURSE_MAIN' AND o.owner_pk1 = get_forum_count_by_userid.course_pk1)
     OR (o.owner_table = 'GROUPS' AND o.owner_pk1 IN
           (SELECT g.pk1 FROM groups g WHERE g.crsmain_pk1 = get_forum_count_by_userid.course_pk1))
  GROUP BY f.pk1, c.order_num, f.order_num
  ORDER BY c.order_num, f.order_num, f.pk1;
$$ LANGUAGE sql;

-- get_forum_dashboard (ConferenceDbLoaderImpl.ExecDashboardDetails, for loadDashboardDetails /
-- ConferenceManager.loadDashboardDetails): each forum of the course's conferences with the user's
-- published posts there: their number, average/largest/smallest body length, the latest post date
-- and their average depth in the thread (0 = starts a thread).
CREATE OR REPLACE FUNCTION get_forum_dashboard(course_pk1 integer, user_pk1 integer)
  RETURNS TABLE (pk1 integer, avg_post_size numeric, max_post_size integer, min_post_size integer,
                 most_recent_post timestamp, msg_count bigint, avg_post_position numeric) AS $$
  WITH RECURSIVE forums AS (
    SELECT f.pk1, c.order_num AS conf_order, f.order_num
    FROM forum_main f
    JOIN conference_main c ON (c.pk1 = f.confmain_pk1)
    JOIN conference_owner o ON (o.pk1 = c.conference_owner_pk1)
    WHERE (o.owner_table = 'COURSE_MAIN' AND o.owner_pk1 = get_forum_dashboard.course_pk1)
       OR (o.owner_table = 'GROUPS' AND o.owner_pk1 IN
             (SELECT g.pk1 FROM groups g WHERE g.crsmain_pk1 = get_forum_dashboard.course_pk1))
  ), tree AS (
    SELECT m.pk1, m.forummain_pk1, m.users_pk1, m.body_length, m.posted_date, m.lifecycle, 0 AS depth
    FROM msg_main m JOIN forums fs ON (fs.pk1 = m.forummain_pk1) WHERE m.msgmain_pk1 IS NULL
    UNION ALL
    SELECT m.pk1, m.forummain_pk1, m.users_pk1, m.body_length, m.posted_date, m.lifecycle, t.depth + 1
    FROM msg_main m JOIN tree t ON (m.msgmain_pk1 = t.pk1)
  )
  SELECT fs.pk1, round(avg(t.body_length), 2), max(t.body_length), min(t.body_length), max(t.posted_date),
         count(t.pk1), round(avg(t.depth), 2)
  FROM forums fs
  LEFT JOIN tree t ON (t.forummain_pk1 = fs.pk1 AND t.users_pk1 = get_forum_dashboard.user_pk1
                       AND t.lifecycle = 'PUBLISHED')
  GROUP BY fs.pk1, fs.conf_order, fs.order_num
  ORDER BY fs.conf_order, fs.order_num, fs.pk1;
$$ LANGUAGE sql;

-- get_msg_count_by_userid (ForumDbLoaderImpl.LoadMsgCountQuery, for MsgCountByForumIdOrThreadId /
-- ForumManager.loadMessageCount): per user (pk1 = the user's), the number of published messages in
-- the forum and/or in the thread under msg_pk1; a NULL argument leaves that filter out.
CREATE OR REPLACE FUNCTION get_msg_count_by_userid(forum_pk1 integer, msg_pk1 integer)
  RETURNS TABLE (pk1 integer, msg_count bigint) AS $$
  WITH RECURSIVE thread AS (
    SELECT m.pk1 FROM msg_main m WHERE m.pk1 = get_msg_count_by_userid.msg_pk1
    UNION ALL
    SELECT m.pk1 FROM msg_main m JOIN thread t ON (m.msgmain_pk1 = t.pk1)
  )
  SELECT m.users_pk1, count(*)
  FROM msg_main m
  WHERE m.lifecycle = 'PUBLISHED'
    AND (get_msg_count_by_userid.forum_pk1 IS NULL OR m.forummain_pk1 = get_msg_count_by_userid.forum_pk1)
    AND (get_msg_count_by_userid.msg_pk1 IS NULL OR m.pk1 IN (SELECT t.pk1 FROM thread t))
  GROUP BY m.users_pk1
  ORDER BY m.users_pk1;
$$ LANGUAGE sql;

-- get_parent_msg_by_pid (MessageDbLoaderImpl.LoadMessagesAndStatusQuery, for loadTreeWithStatus):
-- the top message of the thread that holds message p1, with its status for the user:
-- ancestor_distance = how many levels p1 lies below it, parent_position 0 (it has no parent),
-- the user's read and important flags and whether it has attachments.
CREATE OR REPLACE FUNCTION get_parent_msg_by_pid(p1 integer, users_pk1 integer)
  RETURNS TABLE (pk1 integer, subject varchar, last_edit_date timestamp, posted_name varchar,
                 post_as_annon_ind char(1), msgmain_pk1 integer, lifecycle varchar, users_pk1 integer,
                 ancestor_distance integer, parent_position integer, read_ind varchar, important_ind varchar,
                 attachment_ind varchar) AS $$
  WITH RECURSIVE up AS (
    SELECT m.pk1, m.msgmain_pk1, 0 AS dist FROM msg_main m WHERE m.pk1 = get_parent_msg_by_pid.p1
    UNION ALL
    SELECT m.pk1, m.msgmain_pk1, u.dist + 1 FROM msg_main m JOIN up u ON (m.pk1 = u.msgmain_pk1)
  )
  SELECT m.pk1, m.subject, m.last_edit_date, m.posted_name, m.post_as_annon_ind, m.msgmain_pk1, m.lifecycle,
         m.users_pk1, up.dist, 0,
         coalesce(s.read_ind, 'N')::varchar, coalesce(s.important_ind, 'N')::varchar,
         CASE WHEN EXISTS (SELECT 1 FROM msg_attachment a WHERE a.msgmain_pk1 = m.pk1) THEN 'Y' ELSE 'N' END::varchar
  FROM up
  JOIN msg_main m ON (m.pk1 = up.pk1)
  LEFT JOIN user_msg_state s ON (s.msgmain_pk1 = m.pk1 AND s.users_pk1 = get_parent_msg_by_pid.users_pk1)
  WHERE up.msgmain_pk1 IS NULL;
$$ LANGUAGE sql;

-- get_child_msg_by_pid (MessageDbLoaderImpl.LoadMessagesAndStatusQuery, for loadTreeWithStatus):
-- the replies below message p1 at every level, with their status for the user: ancestor_distance =
-- how many levels each lies below p1, parent_position = its place among the replies to the same
-- parent (from 1, by posting date), the user's read and important flags and whether it has
-- attachments; level by level, each level by parent and place.
CREATE OR REPLACE FUNCTION get_child_msg_by_pid(p1 integer, users_pk1 integer)
  RETURNS TABLE (pk1 integer, subject varchar, last_edit_date timestamp, posted_name varchar,
                 post_as_annon_ind char(1), msgmain_pk1 integer, lifecycle varchar, users_pk1 integer,
                 ancestor_distance integer, parent_position integer, read_ind varchar, important_ind varchar,
                 attachment_ind varchar) AS $$
  WITH RECURSIVE down AS (
    SELECT m.pk1, 1 AS dist FROM msg_main m WHERE m.msgmain_pk1 = get_child_msg_by_pid.p1
    UNION ALL
    SELECT m.pk1, d.dist + 1 FROM msg_main m JOIN down d ON (m.msgmain_pk1 = d.pk1)
  )
  SELECT m.pk1, m.subject, m.last_edit_date, m.posted_name, m.post_as_annon_ind, m.msgmain_pk1, m.lifecycle,
         m.users_pk1, down.dist,
         (ROW_NUMBER() OVER (PARTITION BY m.msgmain_pk1 ORDER BY m.posted_date, m.pk1))::integer,
         coalesce(s.read_ind, 'N')::varchar, coalesce(s.important_ind, 'N')::varchar,
         CASE WHEN EXISTS (SELECT 1 FROM msg_attachment a WHERE a.msgmain_pk1 = m.pk1) THEN 'Y' ELSE 'N' END::varchar
  FROM down
  JOIN msg_main m ON (m.pk1 = down.pk1)
  LEFT JOIN user_msg_state s ON (s.msgmain_pk1 = m.pk1 AND s.users_pk1 = get_child_msg_by_pid.users_pk1)
  ORDER BY down.dist, m.msgmain_pk1, m.posted_date, m.pk1;
$$ LANGUAGE sql;

-- Functions for the portal layouts, tab groups, institutional domains, gradebook attempts and
-- plug-ins. Ids come bound as integers or NUMERIC nulls, so id parameters are numeric; calls
-- without output parameters go by parameter name.

-- create_user_tab_layout (LayoutDbPersisterImpl, TabPortalRequestContext.getCustomizableLayout):
-- replaces the tab's default layout by a copy of the user's own (default_ind 'N', users_pk1 set),
-- with the module layouts of the default copied into it; nothing when the user has one already.
CREATE OR REPLACE FUNCTION create_user_tab_layout(users_pk1 numeric, tab_pk1 numeric) RETURNS void AS $$
#variable_conflict use_column
DECLARE
  v_default_pk1 integer;
  v_layout_pk1 integer;
BEGIN
  IF EXISTS (SELECT 1 FROM layout l JOIN layout_family lf ON lf.pk1 = l.layout_family_pk1
             WHERE l.users_pk1 = create_user_tab_layout.users_pk1 AND lf.tab_pk1 = create_user_tab_layout.tab_pk1) THEN
    RETURN;
  END IF;
  SELECT l.pk1 INTO v_default_pk1 FROM layout l JOIN layout_family lf ON lf.pk1 = l.layout_family_pk1
  WHERE l.users_pk1 IS NULL AND l.default_ind = 'Y' AND lf.tab_pk1 = create_user_tab_layout.tab_pk1
  ORDER BY l.pk1 LIMIT 1;
  IF v_default_pk1 IS NULL THEN
    RETURN;
  END IF;
  INSERT INTO layout (layout_family_pk1, crsmain_pk1, users_pk1, default_ind, layout_ui_style,
                      menu_layout_ui_style, menu_column_width, content_column_1, content_column_2,
                      content_column_3, layout_type, menu_column_width_type)
  SELECT l.layout_family_pk1, l.crsmain_pk1, create_user_tab_layout.users_pk1, 'N', l.layout_ui_style,
         l.menu_layout_ui_style, l.menu_column_width, l.content_column_1, l.content_column_2,
         l.content_column_3, l.layout_type, l.menu_column_width_type
  FROM layout l WHERE l.pk1 = v_default_pk1
  RETURNING layout.pk1 INTO v_layout_pk1;
  INSERT INTO module_layout (module_pk1, layout_pk1, column_number, position, manually_added_ind, minimized_ind)
  SELECT ml.module_pk1, v_layout_pk1, ml.column_number, ml.position, ml.manually_added_ind, ml.minimized_ind
  FROM module_layout ml WHERE ml.layout_pk1 = v_default_pk1;
END;
$$ LANGUAGE plpgsql;

-- save_module_layout (ModuleLayoutOrderDbPersisterImpl.persist): sets the column and position of
-- the layout's module, inserting the row when the layout has none for it.
CREATE OR REPLACE FUNCTION save_module_layout(layout_pk1 numeric, module_pk1 numeric, column_number integer,
                                              "position" integer) RETURNS void AS $$
#variable_conflict use_column
BEGIN
  UPDATE module_layout SET column_number = save_module_layout.column_number, position = save_module_layout.position
  WHERE layout_pk1 = save_module_layout.layout_pk1 AND module_pk1 = save_module_layout.module_pk1;
  IF NOT FOUND THEN
    INSERT INTO module_layout (module_pk1, layout_pk1, column_number, position, manually_added_ind, minimized_ind)
    VALUES (save_module_layout.module_pk1, save_module_layout.layout_pk1, save_module_layout.column_number,
            save_module_layout.position, 'N', 'N');
  END IF;
END;
$$ LANGUAGE plpgsql;

-- tab_group_cr, tab_tab_group_cr (TabGroupDAO, TabTabGroupDAO.persist): insert, pk1 handed back.
CREATE OR REPLACE FUNCTION tab_group_cr(ext_ref varchar, enabled_ind varchar, "position" integer, label varchar,
    allow_add_personal_tab_ind varchar, allow_add_system_tab_ind varchar, restrict_to_roles varchar,
    OUT pk1 integer) AS $$
#variable_conflict use_column
BEGIN
  INSERT INTO tab_group (ext_ref, enabled_ind, position, label, allow_add_personal_tab_ind,
                         allow_add_system_tab_ind, restrict_to_roles)
  VALUES (tab_group_cr.ext_ref, tab_group_cr.enabled_ind, tab_group_cr.position, tab_group_cr.label,
          tab_group_cr.allow_add_personal_tab_ind, tab_group_cr.allow_add_system_tab_ind,
          tab_group_cr.restrict_to_roles)
  RETURNING tab_group.pk1 INTO tab_group_cr.pk1;
END;
$$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION tab_tab_group_cr(tab_pk1 numeric, "position" integer, tab_group_pk1 numeric,
    OUT pk1 integer) AS $$
#variable_conflict use_column
BEGIN
  INSERT INTO tab_tab_group (tab_pk1, position, tab_group_pk1)
  VALUES (tab_tab_group_cr.tab_pk1, tab_tab_group_cr.position, tab_tab_group_cr.tab_group_pk1)
  RETURNING tab_tab_group.pk1 INTO tab_tab_group_cr.pk1;
END;
$$ LANGUAGE plpgsql;

-- tab_group_rm (TabGroupDAO.deleteById): the group with its tab memberships and role rows.
CREATE OR REPLACE FUNCTION tab_group_rm(p1 numeric) RETURNS void AS $$
  DELETE FROM tab_group_inst_roles WHERE tab_group_pk1 = tab_group_rm.p1;
  DELETE FROM tab_tab_group WHERE tab_group_pk1 = tab_group_rm.p1;
  DELETE FROM tab_group WHERE pk1 = tab_group_rm.p1;
$$ LANGUAGE sql;

-- tab_tab_group_rm (TabTabGroupDAO.deleteById, moveTabToOtherTabGroup): one tab's membership.
CREATE OR REPLACE FUNCTION tab_tab_group_rm(p1 numeric) RETURNS void AS $$
  DELETE FROM tab_tab_group WHERE pk1 = tab_tab_group_rm.p1;
$$ LANGUAGE sql;

-- domain_*_cr / domain_*_rm (AdminObjectCollection, UserCollection, TabCollection,
-- CourseCollection): the objects an administrator listed for a domain, in the tables the
-- collections read back (domain_data_source, domain_system_role, domain_institution_role,
-- domain_user, domain_tab, domain_course_categories, domain_org_categories); adding an entry the
-- domain has already is a no-op.
CREATE OR REPLACE FUNCTION domain_data_source_cr(domain_pk1 numeric, data_source_batch_uid varchar,
                                                 collection_type integer) RETURNS void AS $$
  INSERT INTO domain_data_source (domain_pk1, data_source_batch_uid, collection_type)
  SELECT $1, $2, $3
  WHERE NOT EXISTS (SELECT 1 FROM domain_data_source d WHERE d.domain_pk1 = $1
                    AND d.data_source_batch_uid = $2 AND d.collection_type = $3);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_data_source_rm(domain_pk1 numeric, data_source_batch_uid varchar,
                                                 collection_type integer) RETURNS void AS $$
  DELETE FROM domain_data_source d WHERE d.domain_pk1 = $1 AND d.data_source_batch_uid = $2
    AND d.collection_type = $3;
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_system_role_cr(domain_pk1 numeric, system_role varchar) RETURNS void AS $$
  INSERT INTO domain_system_role (domain_pk1, system_role)
  SELECT $1, $2
  WHERE NOT EXISTS (SELECT 1 FROM domain_system_role d WHERE d.domain_pk1 = $1 AND d.system_role = $2);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_system_role_rm(domain_pk1 numeric, system_role varchar) RETURNS void AS $$
  DELETE FROM domain_system_role d WHERE d.domain_pk1 = $1 AND d.system_role = $2;
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_institution_role_cr(domain_pk1 numeric, institution_role_pk1 numeric)
  RETURNS void AS $$
  INSERT INTO domain_institution_role (domain_pk1, institution_role_pk1)
  SELECT $1, $2
  WHERE NOT EXISTS (SELECT 1 FROM domain_institution_role d WHERE d.domain_pk1 = $1
                    AND d.institution_role_pk1 = $2);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_institution_role_rm(domain_pk1 numeric, institution_role_pk1 numeric)
  RETURNS void AS $$
  DELETE FROM domain_institution_role d WHERE d.domain_pk1 = $1 AND d.institution_role_pk1 = $2;
$$ LANGUAGE sql;

-- the user is given by user name (UserCollection lower-cases it), stored by pk1
CREATE OR REPLACE FUNCTION domain_user_cr(domain_pk1 numeric, user_id varchar) RETURNS void AS $$
  INSERT INTO domain_user (domain_pk1, user_pk1)
  SELECT $1, u.pk1 FROM users u
  WHERE lower(u.user_id) = lower($2)
    AND NOT EXISTS (SELECT 1 FROM domain_user d WHERE d.domain_pk1 = $1 AND d.user_pk1 = u.pk1);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_user_rm(domain_pk1 numeric, user_id varchar) RETURNS void AS $$
  DELETE FROM domain_user d WHERE d.domain_pk1 = $1
    AND d.user_pk1 IN (SELECT u.pk1 FROM users u WHERE lower(u.user_id) = lower($2));
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_tab_cr(domain_pk1 numeric, tab_pk1 numeric) RETURNS void AS $$
  INSERT INTO domain_tab (domain_pk1, tab_pk1)
  SELECT $1, $2
  WHERE NOT EXISTS (SELECT 1 FROM domain_tab d WHERE d.domain_pk1 = $1 AND d.tab_pk1 = $2);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_tab_rm(domain_pk1 numeric, tab_pk1 numeric) RETURNS void AS $$
  DELETE FROM domain_tab d WHERE d.domain_pk1 = $1 AND d.tab_pk1 = $2;
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_course_categories_cr(domain_pk1 numeric, gateway_categories_pk1 numeric)
  RETURNS void AS $$
  INSERT INTO domain_course_categories (domain_pk1, gateway_categories_pk1)
  SELECT $1, $2
  WHERE NOT EXISTS (SELECT 1 FROM domain_course_categories d WHERE d.domain_pk1 = $1
                    AND d.gateway_categories_pk1 = $2);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_course_categories_rm(domain_pk1 numeric, gateway_categories_pk1 numeric)
  RETURNS void AS $$
  DELETE FROM domain_course_categories d WHERE d.domain_pk1 = $1 AND d.gateway_categories_pk1 = $2;
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_org_categories_cr(domain_pk1 numeric, community_categories_pk1 numeric)
  RETURNS void AS $$
  INSERT INTO domain_org_categories (domain_pk1, community_categories_pk1)
  SELECT $1, $2
  WHERE NOT EXISTS (SELECT 1 FROM domain_org_categories d WHERE d.domain_pk1 = $1
                    AND d.community_categories_pk1 = $2);
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION domain_org_categories_rm(domain_pk1 numeric, community_categories_pk1 numeric)
  RETURNS void AS $$
  DELETE FROM domain_org_categories d WHERE d.domain_pk1 = $1 AND d.community_categories_pk1 = $2;
$$ LANGUAGE sql;

-- rm_attempts_bydate (AttemptDbPersisterImpl.deleteByOutcomeIdAndDate / deleteByOutcomeDefIdAndDate):
-- the attempts of one grade, or of all grades of one column, dated within [start_date, end_date]
-- (an open end when null), then the grades' attempt summaries are brought up to date.
CREATE OR REPLACE FUNCTION rm_attempts_bydate(gradebook_main_pk1 numeric, gradebook_grade_pk1 numeric,
                                              start_date timestamp, end_date timestamp) RETURNS void AS $$
DECLARE
  v_grade_pk1 integer;
BEGIN
  FOR v_grade_pk1 IN
    SELECT g.pk1 FROM gradebook_grade g
    WHERE g.pk1 = rm_attempts_bydate.gradebook_grade_pk1 OR g.gradebook_main_pk1 = rm_attempts_bydate.gradebook_main_pk1
  LOOP
    DELETE FROM attempt a WHERE a.gradebook_grade_pk1 = v_grade_pk1
      AND (rm_attempts_bydate.start_date IS NULL OR a.attempt_date >= rm_attempts_bydate.start_date)
      AND (rm_attempts_bydate.end_date IS NULL OR a.attempt_date <= rm_attempts_bydate.end_date);
    PERFORM update_gradebook_grade(gradebook_grade_pk1 => v_grade_pk1);
  END LOOP;
END;
$$ LANGUAGE plpgsql;

-- set_plugin_available (PlugInManager.setAvailable, "{call set_plugin_available(?,?,?)}"): the
-- plug-in's status and its default on/off for courses and organizations.
CREATE OR REPLACE FUNCTION set_plugin_available(p1 integer, available_flag varchar, default_on varchar)
  RETURNS void AS $$
  UPDATE plugins SET available_flag = $2, default_on = $3 WHERE pk1 = $1;
$$ LANGUAGE sql;

-- plugins_clear_for_update (PlugInDbPersisterImpl.clearForUpdateById, PlugInManager.clearForUpdate,
-- PackageInstaller on an update): what the plug-in registered -- content handlers, modules, tools
-- (application), their types, channels, entitlements, score providers -- and the rows hanging on
-- its content handlers and modules; the plugins row stays, as do its data integration handlers
-- (removed on a full delete only) and report definitions (PlugInManager removes them itself).
CREATE OR REPLACE FUNCTION plugins_clear_for_update(p1 numeric) RETURNS void AS $$
  DELETE FROM course_content_handlers WHERE content_handlers_pk1 IN (SELECT pk1 FROM content_handlers WHERE plugins_pk1 = $1);
  DELETE FROM content_handler_type WHERE content_handlers_pk1 IN (SELECT pk1 FROM content_handlers WHERE plugins_pk1 = $1);
  DELETE FROM content_handlers WHERE plugins_pk1 = $1;
  DELETE FROM module_layout WHERE module_pk1 IN (SELECT pk1 FROM module WHERE plugins_pk1 = $1);
  DELETE FROM module_module_group WHERE module_pk1 IN (SELECT pk1 FROM module WHERE plugins_pk1 = $1);
  DELETE FROM layout_family_req_module WHERE module_pk1 IN (SELECT pk1 FROM module WHERE plugins_pk1 = $1);
  DELETE FROM module_admin WHERE module_pk1 IN (SELECT pk1 FROM module WHERE plugins_pk1 = $1);
  DELETE FROM portal_extra_info WHERE module_pk1 IN (SELECT pk1 FROM module WHERE plugins_pk1 = $1);
  DELETE FROM module WHERE plugins_pk1 = $1;
  DELETE FROM module_type WHERE plugins_pk1 = $1;
  DELETE FROM channel_item WHERE channel_pk1 IN (SELECT pk1 FROM channel WHERE plugins_pk1 = $1);
  DELETE FROM channel WHERE plugins_pk1 = $1;
  DELETE FROM application WHERE plugins_pk1 = $1;
  DELETE FROM entitlement WHERE plugins_pk1 = $1;
  DELETE FROM ws_tool_entitlements WHERE plugins_pk1 = $1;
  DELETE FROM score_provider WHERE plugins_pk1 = $1;
$$ LANGUAGE sql;

-- course_user_uploads_rm (DropboxRecycleHandler, course recycle): the course's dropbox uploads,
-- with the file rows they name; the handler moves the upload directory afterwards.
CREATE OR REPLACE FUNCTION course_user_uploads_rm(crsmain_pk1 numeric) RETURNS void AS $$
  DELETE FROM files WHERE pk1 IN (SELECT cuu.files_pk1 FROM course_user_uploads cuu
    JOIN course_users cu ON cu.pk1 = cuu.course_users_pk1 WHERE cu.crsmain_pk1 = $1);
  DELETE FROM course_user_uploads WHERE course_users_pk1 IN
    (SELECT cu.pk1 FROM course_users cu WHERE cu.crsmain_pk1 = $1);
$$ LANGUAGE sql;

-- pop_gradebook_stuff (GradeCenterRecycleHandler, course recycle, after the course's Grade Center
-- settings, types and grading schemas were deleted): the course gets the defaults a new course
-- gets (see gradebook_settings_cr_tr).
CREATE OR REPLACE FUNCTION pop_gradebook_stuff(p_crsmain_pk1 numeric) RETURNS void AS $$
  INSERT INTO gradebook_settings (crsmain_pk1, lf_ind, fl_ind, uid_ind, sid_ind, weighted_by_ind,
                                  num_frozen_columns, date_grade_modified)
  VALUES ($1, 'N', 'N', 'N', 'N', 'C', 2, CURRENT_TIMESTAMP);
  INSERT INTO gradebook_type (crsmain_pk1, name, user_defined_ind, calculated_ind, scorable_ind, date_added)
  SELECT $1, t.name, 'N', 'N', 'Y', CURRENT_TIMESTAMP
    FROM (VALUES ('Assignment.name'), ('Blog.name'), ('Discussion.name'), ('Journal.name'),
                 ('Survey.name')) AS t(name);
  INSERT INTO gradebook_translator (crsmain_pk1, title, scale_type, table_ind, percentage_ind, numeric_ind,
                                    user_defined, date_added)
  SELECT $1, s.title, s.scale_type, 'N', s.percentage_ind, s.numeric_ind, 'N', CURRENT_TIMESTAMP
    FROM (VALUES ('Score.title', 'S', 'N', 'Y'), ('Percentage.title', 'P', 'Y', 'Y'),
                 ('Text.title', 'X', 'N', 'N')) AS s(title, scale_type, percentage_ind, numeric_ind);
$$ LANGUAGE sql;

-- eud_stale_data_rm (NotificationItemDAO.performTemporalHousekeeping, "removes expired
-- notifications and updates due date notifications"): items past their end date go with their
-- recipients, groups and roles; a due item whose due date has passed becomes overdue.
CREATE OR REPLACE FUNCTION eud_stale_data_rm(v_overdue_event_type varchar, v_due_event_type varchar)
  RETURNS void AS $$
  DELETE FROM eud_item_recipient WHERE eud_item_pk1 IN (SELECT pk1 FROM eud_item WHERE end_date < CURRENT_TIMESTAMP);
  DELETE FROM eud_item_group WHERE eud_item_pk1 IN (SELECT pk1 FROM eud_item WHERE end_date < CURRENT_TIMESTAMP);
  DELETE FROM eud_item_role WHERE eud_item_pk1 IN (SELECT pk1 FROM eud_item WHERE end_date < CURRENT_TIMESTAMP);
  DELETE FROM eud_item WHERE end_date < CURRENT_TIMESTAMP;
  UPDATE eud_item SET event_type = $1 WHERE event_type = $2 AND due_date < CURRENT_TIMESTAMP;
$$ LANGUAGE sql;

-- use_only_graded_attempts_upgr (UseOnlyGradedForGradingUpgradeOperation, Grade Center upgrade 1,
-- started by GradeCenterUpdater for a course whose settings lack that version): every grade of the
-- course's columns is summed up again from its attempts by update_gradebook_grade, whose first,
-- last, highest, lowest and average scores count graded attempts only.
CREATE OR REPLACE FUNCTION use_only_graded_attempts_upgr(course_pk1 numeric) RETURNS void AS $$
  SELECT count(update_gradebook_grade(gradebook_grade_pk1 => gg.pk1))
  FROM gradebook_grade gg JOIN gradebook_main gm ON gm.pk1 = gg.gradebook_main_pk1
  WHERE gm.crsmain_pk1 = $1;
$$ LANGUAGE sql;

-- avl_crit_is_met (content_passes_avl_rules, avl_content_per_crit_vw): whether the user meets the
-- adaptive release criterion: ACL (the user, one of the user's groups or portal roles is listed),
-- CONTENT_REVIEWED (the user has reviewed the item), DATE_RANGE (now lies within the dates),
-- GRADE_COMPLETED (the user has an attempt in the column), GRADE_RANGE (the user's score in the
-- column, the manual one or else that of the last attempt, lies within the bounds); an unset bound
-- is open.
CREATE OR REPLACE FUNCTION avl_crit_is_met(p_crit_pk1 integer, p_users_pk1 integer, p_now timestamptz) RETURNS boolean AS $$
  SELECT CASE c.crit_type
        WHEN 'ACL' THEN
          EXISTS (SELECT 1 FROM avl_crit_acl_user au WHERE au.avl_crit_pk1 = c.pk1 AND au.users_pk1 = p_users_pk1)
          OR EXISTS (SELECT 1 FROM avl_crit_acl_group ag JOIN group_users gu ON gu.groups_pk1 = ag.groups_pk1
                       JOIN course_users cu ON cu.pk1 = gu.course_users_pk1
                      WHERE ag.avl_crit_pk1 = c.pk1 AND cu.users_pk1 = p_users_pk1)
          OR EXISTS (SELECT 1 FROM avl_crit_acl_portal_role ap
                      WHERE ap.avl_crit_pk1 = c.pk1
                        AND (ap.portal_role_pk1 IN (SELECT u.institution_roles_pk1 FROM users u WHERE u.pk1 = p_users_pk1)
                             OR ap.portal_role_pk1 IN (SELECT ur.institution_roles_pk1 FROM user_roles ur
                                                        WHERE ur.users_pk1 = p_users_pk1)))
        WHEN 'CONTENT_REVIEWED' THEN
          EXISTS (SELECT 1 FROM course_contents_reviewed ccr
                   WHERE ccr.course_contents_pk1 = c.reviewed_content_pk1 AND ccr.users_pk1 = p_users_pk1)
        WHEN 'DATE_RANGE' THEN
          (c.start_date IS NULL OR c.start_date <= p_now) AND (c.end_date IS NULL OR c.end_date >= p_now)
        WHEN 'GRADE_COMPLETED' THEN
          EXISTS (SELECT 1 FROM attempt a JOIN gradebook_grade g ON g.pk1 = a.gradebook_grade_pk1
                    JOIN course_users cu ON cu.pk1 = g.course_users_pk1
                   WHERE g.gradebook_main_pk1 = c.gradebook_main_pk1 AND cu.users_pk1 = p_users_pk1)
        WHEN 'GRADE_RANGE' THEN
          EXISTS (SELECT 1 FROM gradebook_grade g JOIN course_users cu ON cu.pk1 = g.course_users_pk1
                    LEFT JOIN attempt a ON a.pk1 = g.last_attempt_pk1
                   WHERE g.gradebook_main_pk1 = c.gradebook_main_pk1 AND cu.users_pk1 = p_users_pk1
                     AND COALESCE(g.manual_score, a.score) IS NOT NULL
                     AND (c.min_score IS NULL OR COALESCE(g.manual_score, a.score) >= c.min_score)
                     AND (c.max_score IS NULL OR COALESCE(g.manual_score, a.score) <= c.max_score))
        ELSE false END
    FROM avl_crit c WHERE c.pk1 = p_crit_pk1;
$$ LANGUAGE sql STABLE;

-- content_passes_avl_rules (ContentStatusDbMap: content_passes_avl_rules(pk1, user, available_ind,
-- start_date, end_date, now)): 'Y' when the item has no adaptive release rule, or when the user
-- meets every criterion of one of its rules (avl_crit_is_met). The item's own switch and dates are
-- content_is_available's. Now may be given with or without a time zone ({fn now()}, LOCALTIMESTAMP).
CREATE OR REPLACE FUNCTION content_passes_avl_rules(p_content_pk1 integer, p_users_pk1 integer,
    p_available_ind varchar, p_start_date timestamp, p_end_date timestamp, p_now timestamptz) RETURNS char AS $$
  SELECT CASE WHEN NOT EXISTS (SELECT 1 FROM avl_rule r WHERE r.course_contents_pk1 = p_content_pk1)
    OR EXISTS (SELECT 1 FROM avl_rule r WHERE r.course_contents_pk1 = p_content_pk1 AND NOT EXISTS (
      SELECT 1 FROM avl_crit c WHERE c.avl_rule_pk1 = r.pk1 AND NOT avl_crit_is_met(c.pk1, p_users_pk1, p_now)))
  THEN 'Y' ELSE 'N' END;
$$ LANGUAGE sql STABLE;

-- avl_content_per_crit_vw (ContentStatusDbLoaderImpl.LoadByCourseIdAndUserIdQuery): per criterion of
-- an item's rules, type 1 rows name each user who meets it, and a date criterion open now has one
-- type 3 row (no user), tested as avl_crit_is_met tests them. No row is of type 2 (an item passed
-- by everyone): a rule whose criteria are all open dates passes by its type 3 rows.
CREATE VIEW avl_content_per_crit_vw AS
SELECT 1 AS type, r.course_contents_pk1 AS content_pk1, r.pk1 AS rule_pk1, c.pk1 AS crit_pk1, u.pk1 AS user_pk1
  FROM avl_rule r JOIN avl_crit c ON c.avl_rule_pk1 = r.pk1 CROSS JOIN users u
 WHERE c.crit_type <> 'DATE_RANGE' AND avl_crit_is_met(c.pk1, u.pk1, LOCALTIMESTAMP)
UNION ALL
SELECT 3, r.course_contents_pk1, r.pk1, c.pk1, NULL::integer
  FROM avl_rule r JOIN avl_crit c ON c.avl_rule_pk1 = r.pk1
 WHERE c.crit_type = 'DATE_RANGE' AND avl_crit_is_met(c.pk1, NULL, LOCALTIMESTAMP);

-- content_is_available (ContentDbLoaderImpl, ContentStatusDbLoaderImpl: content_is_available(pk1,
-- user, available_ind, start_date, end_date, now) = 'Y'): the item is switched on, now lies within
-- its dates (an unset date is open) and the user passes its adaptive release rules.
CREATE OR REPLACE FUNCTION content_is_available(p_content_pk1 integer, p_users_pk1 integer,
    p_available_ind varchar, p_start_date timestamp, p_end_date timestamp, p_now timestamptz) RETURNS char AS $$
  SELECT CASE WHEN p_available_ind = 'Y' AND (p_start_date IS NULL OR p_start_date <= p_now)
                   AND (p_end_date IS NULL OR p_end_date >= p_now)
              THEN content_passes_avl_rules(p_content_pk1, p_users_pk1, p_available_ind, p_start_date, p_end_date, p_now)
              ELSE 'N' END;
$$ LANGUAGE sql STABLE;

-- x_course_contents is the closure of course_contents (ancestor, descendant, distance >= 1; no row
-- of an item to itself), kept by this trigger for ContentDbLoaderImpl and ContentCopier, as
-- x_staffinformation is for staffinformation.
CREATE OR REPLACE FUNCTION course_contents_closure_tr() RETURNS trigger AS $$
BEGIN
  IF TG_OP = 'DELETE' THEN
    DELETE FROM x_course_contents WHERE descendant_pk1 = OLD.pk1 OR ancestor_pk1 = OLD.pk1;
    RETURN OLD;
  END IF;
  IF TG_OP = 'UPDATE' THEN
    IF NEW.parent_pk1 IS NOT DISTINCT FROM OLD.parent_pk1 THEN
      RETURN NEW;
    END IF;
    -- the subtree of the item leaves its old ancestors
    DELETE FROM x_course_contents
     WHERE descendant_pk1 IN (SELECT descendant_pk1 FROM x_course_contents WHERE ancestor_pk1 = NEW.pk1 UNION SELECT NEW.pk1)
       AND ancestor_pk1 NOT IN (SELECT descendant_pk1 FROM x_course_contents WHERE ancestor_pk1 = NEW.pk1 UNION SELECT NEW.pk1);
  END IF;
  IF NEW.parent_pk1 IS NOT NULL THEN
    INSERT INTO x_course_contents (ancestor_pk1, descendant_pk1, distance)
    SELECT a.ancestor_pk1, d.descendant_pk1, a.distance + d.distance + 1
      FROM (SELECT ancestor_pk1, distance FROM x_course_contents WHERE descendant_pk1 = NEW.parent_pk1
            UNION ALL SELECT NEW.parent_pk1, 0) a
     CROSS JOIN (SELECT descendant_pk1, distance FROM x_course_contents WHERE ancestor_pk1 = NEW.pk1
                 UNION ALL SELECT NEW.pk1, 0) d;
  END IF;
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER course_contents_closure AFTER INSERT OR UPDATE OR DELETE ON course_contents
  FOR EACH ROW EXECUTE PROCEDURE course_contents_closure_tr();

-- x_msg_main is the closure of msg_main's replies (ancestor, descendant; no row of a message to
-- itself) with the ancestor -1 for each thread's first message, kept by this trigger for
-- MessageDbLoaderImpl as x_course_contents is for course_contents.
CREATE OR REPLACE FUNCTION msg_main_closure_tr() RETURNS trigger AS $$
BEGIN
  IF TG_OP = 'DELETE' THEN
    DELETE FROM x_msg_main WHERE descendant_pk1 = OLD.pk1 OR ancestor_pk1 = OLD.pk1;
    RETURN OLD;
  END IF;
  IF TG_OP = 'UPDATE' THEN
    IF NEW.msgmain_pk1 IS NOT DISTINCT FROM OLD.msgmain_pk1 THEN
      RETURN NEW;
    END IF;
    -- the subtree of the message leaves its old ancestors (and -1, if it was a thread)
    DELETE FROM x_msg_main
     WHERE descendant_pk1 IN (SELECT descendant_pk1 FROM x_msg_main WHERE ancestor_pk1 = NEW.pk1 UNION SELECT NEW.pk1)
       AND ancestor_pk1 NOT IN (SELECT descendant_pk1 FROM x_msg_main WHERE ancestor_pk1 = NEW.pk1 UNION SELECT NEW.pk1);
  END IF;
  IF NEW.msgmain_pk1 IS NULL THEN
    INSERT INTO x_msg_main (ancestor_pk1, descendant_pk1) VALUES (-1, NEW.pk1);
  ELSE
    INSERT INTO x_msg_main (ancestor_pk1, descendant_pk1)
    SELECT a.ancestor_pk1, d.descendant_pk1
      FROM (SELECT ancestor_pk1 FROM x_msg_main WHERE descendant_pk1 = NEW.msgmain_pk1 AND ancestor_pk1 <> -1
            UNION ALL SELECT NEW.msgmain_pk1) a
     CROSS JOIN (SELECT descendant_pk1 FROM x_msg_main WHERE ancestor_pk1 = NEW.pk1 UNION ALL SELECT NEW.pk1) d;
  END IF;
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER msg_main_closure AFTER INSERT OR UPDATE OR DELETE ON msg_main
  FOR EACH ROW EXECUTE PROCEDURE msg_main_closure_tr();

-- The time an event is stored, where it gives none: TrackingManagerTask stores events with an
-- InsertProcedureQuery (a plain insert here) and DiskUsageTask and PurgeAccumulatorUtil read it.
CREATE OR REPLACE FUNCTION activity_accumulator_timestamp_tr() RETURNS trigger AS $$
BEGIN
  IF NEW.timestamp IS NULL THEN
    NEW.timestamp := LOCALTIMESTAMP;
  END IF;
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER activity_accumulator_timestamp BEFORE INSERT ON activity_accumulator
  FOR EACH ROW EXECUTE PROCEDURE activity_accumulator_timestamp_tr();

-- msg_ancestor_pk1 (MessageDbLoaderImpl: msg_ancestor_pk1(m.pk1)): the top message of the thread a
-- message is in (the message itself when it has no parent).
CREATE OR REPLACE FUNCTION msg_ancestor_pk1(p_msg_pk1 integer) RETURNS integer AS $$
  WITH RECURSIVE up AS (SELECT m.pk1, m.msgmain_pk1 FROM msg_main m WHERE m.pk1 = p_msg_pk1
                        UNION ALL SELECT m.pk1, m.msgmain_pk1 FROM msg_main m JOIN up ON m.pk1 = up.msgmain_pk1)
  SELECT pk1 FROM up WHERE msgmain_pk1 IS NULL;
$$ LANGUAGE sql STABLE;

-- msg_rating (MessageDbLoaderImpl: msg_rating(m.pk1) AS Average_Rating): the average of the ratings
-- users gave the message (user_msg_state.rating, unrated rows left out), null when none.
CREATE OR REPLACE FUNCTION msg_rating(p_msg_pk1 integer) RETURNS double precision AS $$
  SELECT AVG(s.rating) FROM user_msg_state s WHERE s.msgmain_pk1 = p_msg_pk1 AND s.rating > 0;
$$ LANGUAGE sql STABLE;

-- forum_is_enabled (ForumDbLoaderImpl: forum_is_enabled(f.pk1, user) = 'Y'): the forum is available
-- and now lies within its dates (an unset date is open).
CREATE OR REPLACE FUNCTION forum_is_enabled(p_forum_pk1 integer, p_users_pk1 integer) RETURNS char AS $$
  SELECT CASE WHEN EXISTS (SELECT 1 FROM forum_main f WHERE f.pk1 = p_forum_pk1 AND f.available_ind = 'Y'
                             AND (f.start_date IS NULL OR f.start_date <= CURRENT_TIMESTAMP)
                             AND (f.end_date IS NULL OR f.end_date >= CURRENT_TIMESTAMP))
              THEN 'Y' ELSE 'N' END;
$$ LANGUAGE sql STABLE;

-- sessions_batch_rm (SessionInvalidationTask.RemoveSessionByIDsQuery: session_ids, strDelimiter):
-- the sessions whose ids the list names, each followed by the delimiter, with their keys; a null
-- list names none.
CREATE OR REPLACE FUNCTION sessions_batch_rm(session_ids varchar DEFAULT NULL, strdelimiter varchar DEFAULT ',')
RETURNS void AS $$
DECLARE
  ids integer[] := array_remove(string_to_array(session_ids, strdelimiter), '')::integer[];
BEGIN
  DELETE FROM session_inds WHERE sesn_session_id = ANY (ids);
  DELETE FROM sessions WHERE session_id = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- sessions_cr (the legacy session manager's CreateGuestSessionQuery, by parameter name): a session
-- of the given user under the given key.
CREATE OR REPLACE FUNCTION sessions_cr(user_id_pk1 integer, user_id_sos_id_pk2 integer, user_id varchar,
    md5 varchar, one_time_token varchar, batch_uid varchar) RETURNS void AS $$
  INSERT INTO sessions (user_id_pk1, user_id_sos_id_pk2, user_id, md5, one_time_token, batch_uid)
  VALUES ($1, $2, $3, $4, $5, $6);
$$ LANGUAGE sql;

-- sharable_lock (SharableLockManagerImpl): the locks held on named resources, shared ('S') or
-- exclusive ('X'); a row lives from its seize to its release.
CREATE SEQUENCE sharable_lock_seq START 1;
CREATE TABLE sharable_lock (
  pk1 integer NOT NULL DEFAULT nextval('sharable_lock_seq') PRIMARY KEY,
  resource_name varchar,
  lock_type char(1),
  dtcreated timestamp DEFAULT CURRENT_TIMESTAMP
);

-- sharable_lock_seize (sharable_lock_seize_exclusive / _shared: resource_name, polling_interval,
-- OUT lock_id): an exclusive lock is granted when the resource has no lock, a shared one when it
-- has no exclusive lock; while not granted it tries again every polling_interval seconds, and with
-- an interval of 0 it gives up at once with lock_id 0.
CREATE OR REPLACE FUNCTION sharable_lock_seize(p_resource_name varchar, p_polling_interval integer,
                                               p_lock_type char) RETURNS integer AS $$
DECLARE
  v_lock_id integer;
BEGIN
  LOOP
    PERFORM pg_advisory_xact_lock(hashtext('sharable_lock:' || p_resource_name));
    IF NOT EXISTS (SELECT 1 FROM sharable_lock l WHERE l.resource_name = p_resource_name
                      AND (p_lock_type = 'X' OR l.lock_type = 'X')) THEN
      INSERT INTO sharable_lock (resource_name, lock_type) VALUES (p_resource_name, p_lock_type)
      RETURNING pk1 INTO v_lock_id;
      RETURN v_lock_id;
    END IF;
    IF COALESCE(p_polling_interval, 0) <= 0 THEN
      RETURN 0;
    END IF;
    PERFORM pg_sleep(p_polling_interval);
  END LOOP;
END;
$$ LANGUAGE plpgsql;
CREATE OR REPLACE FUNCTION sharable_lock_seize_exclusive(resource_name varchar, polling_interval integer,
                                                         OUT lock_id integer) AS $$
  SELECT sharable_lock_seize($1, $2, 'X');
$$ LANGUAGE sql;
CREATE OR REPLACE FUNCTION sharable_lock_seize_shared(resource_name varchar, polling_interval integer,
                                                      OUT lock_id integer) AS $$
  SELECT sharable_lock_seize($1, $2, 'S');
$$ LANGUAGE sql;

-- sharable_lock_release (SharableLockManagerImpl.releaseLock: lock_id): gives the lock up.
CREATE OR REPLACE FUNCTION sharable_lock_release(lock_id integer) RETURNS void AS $$
  DELETE FROM sharable_lock WHERE pk1 = $1;
$$ LANGUAGE sql;

-- attempt_rm (AttemptDAO, AttemptDbPersisterImpl: by name with p1 or group_attempt_pk1, and
-- log_delete; the generic delete with p1 alone logs): removes the attempt, or the attempts of a group
-- attempt, with their files and staged grading, first writing each to the grade history as a
-- deletion when log_delete is 'Y'; the grades they belonged to are summed up again.
CREATE OR REPLACE FUNCTION attempt_rm(p1 integer DEFAULT NULL, group_attempt_pk1 integer DEFAULT NULL,
                                      log_delete varchar DEFAULT 'Y') RETURNS void AS $$
DECLARE
  ids integer[];
  grades integer[];
BEGIN
  SELECT array_agg(a.pk1), array_agg(DISTINCT a.gradebook_grade_pk1) INTO ids, grades FROM attempt a
   WHERE a.pk1 = attempt_rm.p1 OR a.group_attempt_pk1 = attempt_rm.group_attempt_pk1;
  IF log_delete = 'Y' THEN
    PERFORM gb2_attempt_logger(a, NULL, NULL, NULL, NULL, 2) FROM unnest(ids) AS a;
  END IF;
  DELETE FROM attempt_files WHERE attempt_pk1 = ANY (ids);
  DELETE FROM attempt_staged_grading WHERE attempt_pk1 = ANY (ids);
  DELETE FROM attempt WHERE pk1 = ANY (ids);
  PERFORM update_gradebook_grade(gradebook_grade_pk1 => g) FROM unnest(grades) AS g;
END;
$$ LANGUAGE plpgsql;

-- attempt.latest_ind (FullAttempt "latest", read by the Grade Center export): 'Y' on the newest
-- attempt of a grade (by attempt date, then pk1, as update_gradebook_grade's last attempt), 'N' on
-- the others; set again whenever an attempt of the grade is added, removed or redated.
CREATE OR REPLACE FUNCTION attempt_latest_tr() RETURNS trigger AS $$
DECLARE
  g integer;
BEGIN
  FOREACH g IN ARRAY ARRAY[CASE WHEN TG_OP <> 'INSERT' THEN OLD.gradebook_grade_pk1 END,
                           CASE WHEN TG_OP <> 'DELETE' THEN NEW.gradebook_grade_pk1 END] LOOP
    UPDATE attempt a SET latest_ind = CASE WHEN a.pk1 = (SELECT l.pk1 FROM attempt l WHERE l.gradebook_grade_pk1 = g
                                                          ORDER BY l.attempt_date DESC NULLS LAST, l.pk1 DESC LIMIT 1)
                                           THEN 'Y' ELSE 'N' END
     WHERE a.gradebook_grade_pk1 = g;
  END LOOP;
  RETURN NULL;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER attempt_latest AFTER INSERT OR DELETE OR UPDATE OF attempt_date, gradebook_grade_pk1 ON attempt
  FOR EACH ROW EXECUTE PROCEDURE attempt_latest_tr();

-- gradebook_grade_rm (OutcomeDbPersisterImpl: {call gradebook_grade_rm(?)} with the grade, or by
-- name with gradebook_main_pk1 for every grade of a column): the grades with their attempts and
-- attempt files.
CREATE OR REPLACE FUNCTION gradebook_grade_rm(p1 integer DEFAULT NULL, gradebook_main_pk1 integer DEFAULT NULL)
RETURNS void AS $$
DECLARE
  ids integer[];
BEGIN
  SELECT array_agg(g.pk1) INTO ids FROM gradebook_grade g
   WHERE g.pk1 = gradebook_grade_rm.p1 OR g.gradebook_main_pk1 = gradebook_grade_rm.gradebook_main_pk1;
  DELETE FROM attempt_files WHERE attempt_pk1 IN (SELECT a.pk1 FROM attempt a WHERE a.gradebook_grade_pk1 = ANY (ids));
  DELETE FROM attempt WHERE gradebook_grade_pk1 = ANY (ids);
  DELETE FROM gradebook_grade WHERE pk1 = ANY (ids);
END;
$$ LANGUAGE plpgsql;

-- gradebook_type_rm (OutcomeDefinitionCategoryDbPersisterImpl.deleteById: {call gradebook_type_rm(?)}):
-- the category; its columns stay, without a category.
CREATE OR REPLACE FUNCTION gradebook_type_rm(p1 integer) RETURNS void AS $$
  UPDATE gradebook_main SET gradebook_type_pk1 = NULL WHERE gradebook_type_pk1 = $1;
  DELETE FROM gradebook_type WHERE pk1 = $1;
$$ LANGUAGE sql;

-- virtual_hosts_rm (PortalBrandingDbPersisterImpl.deleteById, by BrandingManagerImpl.deleteBrandingById):
-- the branding with its brands (host name and role associations).
CREATE OR REPLACE FUNCTION virtual_hosts_rm(p1 integer) RETURNS void AS $$
  DELETE FROM brands WHERE virtual_hosts_pk1 = $1;
  DELETE FROM virtual_hosts WHERE pk1 = $1;
$$ LANGUAGE sql;

-- user_event (UserLifecycleEventManagerImpl, read by UserLifecycleEventDispatcherTask): every user
-- created, changed or removed is recorded as an unprocessed ('U') event of type Created ('C'),
-- Modified ('M') or Deleted ('D') (EventType's stored values); no Java code writes them. A login,
-- which only stamps the last login date, is no change.
CREATE OR REPLACE FUNCTION user_event_cr_tr() RETURNS trigger AS $$
BEGIN
  IF TG_OP = 'DELETE' THEN
    INSERT INTO user_event (users_pk1, event_type, status) VALUES (OLD.pk1, 'D', 'U');
    RETURN OLD;
  END IF;
  IF TG_OP = 'UPDATE' AND to_jsonb(NEW) - 'last_login_date' - 'dtmodified' = to_jsonb(OLD) - 'last_login_date' - 'dtmodified' THEN
    RETURN NEW;
  END IF;
  INSERT INTO user_event (users_pk1, event_type, status)
  VALUES (NEW.pk1, CASE TG_OP WHEN 'INSERT' THEN 'C' ELSE 'M' END, 'U');
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER users_user_event AFTER INSERT OR UPDATE OR DELETE ON users
  FOR EACH ROW WHEN (pg_trigger_depth() = 0) EXECUTE PROCEDURE user_event_cr_tr();

-- ews_rule_course_vw (NotificationRuleDisplayMappingFactory: the instructor's early-warning rule
-- list): a rule with its course's number of students and the number of them it warns.
CREATE VIEW ews_rule_course_vw AS
SELECT r.pk1 AS ews_rule_pk1, r.name AS rule_name, r.rule_type, r.rule_cmp_type, r.rule_value, r.available_ind,
       r.last_refresh_date, r.course_main_pk1, r.rule_item_pk1, r.attempt_selection,
       (SELECT count(*) FROM course_users cu WHERE cu.crsmain_pk1 = r.course_main_pk1 AND cu.role = 'S') AS student_count,
       (SELECT count(*) FROM ews_status s WHERE s.ews_rule_pk1 = r.pk1 AND s.rule_status_ind = 'Y') AS warned_count
  FROM ews_rule r;

-- ews_status_course_vw (RuleStatusDisplayMappingFactory, CourseMembershipRuleStatusDbLoaderImpl: a
-- rule's status list): every student of a rule's course with the rule and the student's status for
-- it (null while the rule has not run for the student); available_ind is the rule's.
CREATE VIEW ews_status_course_vw AS
SELECT r.course_main_pk1, cu.pk1 AS course_users_pk1, r.pk1 AS ews_rule_pk1, s.pk1 AS ews_status_pk1,
       u.user_id, u.lastname, u.firstname, r.name AS rule_name, s.rule_status_value, s.rule_status_ind,
       s.last_notified_date, r.available_ind, r.rule_type, r.rule_cmp_type, r.rule_value, r.attempt_selection,
       r.rule_item_pk1
  FROM ews_rule r
  JOIN course_users cu ON cu.crsmain_pk1 = r.course_main_pk1 AND cu.role = 'S'
  JOIN users u ON u.pk1 = cu.users_pk1
  LEFT JOIN ews_status s ON s.ews_rule_pk1 = r.pk1 AND s.course_users_pk1 = cu.pk1;

-- work_ctx_info_vw (WorkContextInfoDbMapFactory): a work context with its owner (id and entity type
-- key), title, description, batch uid, form and whether it is public. No table of this schema
-- records a work context's owner, title or form, so those columns are empty (the owner's type is
-- that of the work context itself, entity type "workcontext": the owner mapping resolves the type
-- key of every row) and a context is not public.
CREATE VIEW work_ctx_info_vw AS
SELECT w.pk1 AS work_ctx_pk1, CAST(NULL AS integer) AS ctx_pk1, CAST('workcontext' AS varchar) AS ctx_type,
       CAST(NULL AS varchar) AS ctx_title, CAST(NULL AS varchar) AS ctx_description,
       CAST(NULL AS varchar) AS ctx_batch_uid, CAST(NULL AS integer) AS ctx_form_pk1,
       CAST(NULL AS varchar) AS ctx_form_title, CAST('N' AS char(1)) AS ctx_public_ind
  FROM work_ctx w;

-- group_role_entitlement (EntitlementDbLoaderImpl, type "groupRole"): the entitlements of a group role.
CREATE SEQUENCE group_role_entitlement_seq;
CREATE TABLE group_role_entitlement (
  pk1 integer NOT NULL DEFAULT nextval('group_role_entitlement_seq') PRIMARY KEY,
  group_role varchar,
  entitlement_uid varchar
);

-- Unique keys that the code relies on: a second course with a course id, or a user with a user
-- name, or a second enrolment of a user in a course, is refused; the names are those the code
-- looks for in the error (CourseDbPersisterImpl course_main_ak1 on the batch uid, FormUtil,
-- LmsIntegrationDbPersisterImpl, NodeManagerUtil, UserPersistOperationHandler,
-- LmsIntegrationManagerImpl, ContentDbPersisterImpl). The delegation priority, which
-- LmsIntegrationDbPersisterImpl also names (lms_integrations_if3), is left without one: every
-- integration gets the same default priority 0.
ALTER TABLE course_main ADD CONSTRAINT course_main_ak1 UNIQUE (batch_uid);
ALTER TABLE course_main ADD CONSTRAINT course_main_ak2 UNIQUE (course_id);
ALTER TABLE users ADD CONSTRAINT users_ak1 UNIQUE (batch_uid);
ALTER TABLE users ADD CONSTRAINT users_ak2 UNIQUE (user_id);
ALTER TABLE course_users ADD CONSTRAINT course_users_ak1 UNIQUE (crsmain_pk1, users_pk1);
ALTER TABLE user_roles ADD CONSTRAINT users_inst_roles_uk1 UNIQUE (users_pk1, institution_roles_pk1);
ALTER TABLE institution_roles ADD CONSTRAINT institution_roles_ak1 UNIQUE (role_id);
ALTER TABLE course_contents_reviewed ADD CONSTRAINT course_contents_reviewed_ak1 UNIQUE (users_pk1, course_contents_pk1);
ALTER TABLE form ADD CONSTRAINT form_ak1 UNIQUE (integration_key);
ALTER TABLE form ADD CONSTRAINT form_ak2 UNIQUE (title);
ALTER TABLE mi_node ADD CONSTRAINT mi_node_batch_uid_ak UNIQUE (batch_uid);
ALTER TABLE lms_integrations ADD CONSTRAINT lms_integrations_if1 UNIQUE (long_name);
ALTER TABLE lms_integrations ADD CONSTRAINT lms_integrations_if2 UNIQUE (short_name);
ALTER TABLE lms_integrations ADD CONSTRAINT lms_integrations_if4 UNIQUE (institution_glcid);

-- The entitlements the code names (the entitlement strings of its checks).
INSERT INTO entitlement (entitlement_uid) VALUES
  ('bbcms.admin.VIEW'), ('caliper.evidencearea_template.admin.VIEW'),
  ('caliper.prtfl_template.admin.VIEW'), ('content.trustedcontent.MODIFY'),
  ('course.adaptiverelease.CREATE'), ('course.adaptiverelease.DELETE'),
  ('course.adaptiverelease.MODIFY'), ('course.adaptiverelease.VIEW'),
  ('course.add.structure.EXECUTE'), ('course.assessment.CREATE'), ('course.assessment.DELETE'),
  ('course.assessment.MODIFY'), ('course.assistance.VIEW'), ('course.availability.MODIFY'),
  ('course.blog.grade.EXECUTE'), ('course.calendar-entry.CREATE'),
  ('course.calendar-entry.MODIFY'), ('course.categorize.EXECUTE'), ('course.change.theme.EXECUTE'),
  ('course.configure-areas.EXECUTE'), ('course.configure-duration.EXECUTE'),
  ('course.configure-guest-access.EXECUTE'), ('course.configure-properties.EXECUTE'),
  ('course.content-item.copy.EXECUTE'), ('course.content.CREATE'), ('course.content.DELETE'),
  ('course.content.MODIFY'), ('course.content.VIEW'), ('course.content.assessment.deploy.EXECUTE'),
  ('course.content.report.VIEW'), ('course.control_panel.VIEW'),
  ('course.course-availability.MODIFY'), ('course.design.MODIFY'), ('course.enrollment.MODIFY'),
  ('course.entry.VIEW'), ('course.ews.CREATE'), ('course.ews.DELETE'), ('course.ews.MODIFY'),
  ('course.ews.VIEW'), ('course.ews.notify.EXECUTE'), ('course.gradebook-export.EXECUTE'),
  ('course.gradebook.MODIFY'), ('course.gradebook.VIEW'), ('course.gradebook.reconcile.EXECUTE'),
  ('course.groups.CREATE'), ('course.groups.DELETE'), ('course.groups.MODIFY'),
  ('course.groups.VIEW'), ('course.journal.grade.EXECUTE'),
  ('course.learningstandards.alignment.CREATE'), ('course.locale.MODIFY'), ('course.name.MODIFY'),
  ('course.performance.dashboard.VIEW'), ('course.quick-enroll.EXECUTE'),
  ('course.rubrics.CREATE'), ('course.rubrics.DELETE'), ('course.rubrics.MODIFY'),
  ('course.rubrics.VIEW'), ('course.tools.VIEW'), ('course.unavailable-course.VIEW'),
  ('course.user-enroll.EXECUTE'), ('course.user-impersonate.EXECUTE'), ('course.user-role.MODIFY'),
  ('course.user.CREATE'), ('course.user.DELETE'), ('course.user.MODIFY'), ('course.user.VIEW'),
  ('course.user.grades.VIEW'), ('org.enrollment.CREATE'), ('org.enrollment.DELETE'),
  ('org.user.MODIFY'), ('report.bundle.CREATE'), ('report.bundle.DELETE'),
  ('report.bundle.EXECUTE'), ('report.bundle.MODIFY'), ('report.bundle.VIEW'),
  ('self.user.MODIFY'), ('system.admin.VIEW'), ('system.admin.report.brand.CREATE'),
  ('system.admin.report.brand.DELETE'), ('system.admin.report.brand.MODIFY'),
  ('system.admin.report.brand.VIEW'), ('system.admin.report.definition.CREATE'),
  ('system.admin.report.definition.DELETE'), ('system.admin.report.definition.MODIFY'),
  ('system.admin.report.definition.VIEW'), ('system.admin.report.schedule.MODIFY'),
  ('system.administration.VIEW'), ('system.administration.top.VIEW'),
  ('system.calendar-item.EXECUTE'), ('system.course.CREATE'), ('system.course.DELETE'),
  ('system.course.MODIFY'), ('system.course.VIEW'), ('system.course.ecommerce.VIEW'),
  ('system.course.properties.MODIFY'), ('system.course.settings.MODIFY'),
  ('system.courserole.CREATE'), ('system.courserole.DELETE'), ('system.courserole.manager.VIEW'),
  ('system.courseuserlist.VIEW'), ('system.enrollment.CREATE'), ('system.enrollment.DELETE'),
  ('system.generic.VIEW'), ('system.institutionalhierarchy.VIEW'),
  ('system.institutionalhierarchy.node.course.association.CREATE'),
  ('system.institutionalhierarchy.node.course.association.DELETE'),
  ('system.institutionalhierarchy.node.course.association.VIEW'),
  ('system.institutionalhierarchy.node.module.association.CREATE'),
  ('system.institutionalhierarchy.node.module.association.DELETE'),
  ('system.institutionalhierarchy.node.module.association.VIEW'),
  ('system.institutionalhierarchy.node.org.association.CREATE'),
  ('system.institutionalhierarchy.node.org.association.DELETE'),
  ('system.institutionalhierarchy.node.org.association.VIEW'),
  ('system.institutionalhierarchy.node.tab.association.CREATE'),
  ('system.institutionalhierarchy.node.tab.association.DELETE'),
  ('system.institutionalhierarchy.node.tab.association.VIEW'),
  ('system.institutionalhierarchy.node.user.association.CREATE'),
  ('system.institutionalhierarchy.node.user.association.DELETE'),
  ('system.institutionalhierarchy.node.user.association.VIEW'),
  ('system.lmsintegration.admin.CREATE'), ('system.lmsintegration.admin.DELETE'),
  ('system.lmsintegration.admin.MODIFY'), ('system.lmsintegration.admin.VIEW'),
  ('system.org.CREATE'), ('system.org.DELETE'), ('system.org.MODIFY'), ('system.org.VIEW'),
  ('system.org.ecommerce.VIEW'), ('system.org.generic.MODIFY'), ('system.org.properties.MODIFY'),
  ('system.orguserlist.VIEW'), ('system.plugin.MODIFY'),
  ('system.portaloptions.managemodules.CREATE'), ('system.portaloptions.managemodules.MODIFY'),
  ('system.portaloptions.managetabgroups.CREATE'), ('system.portaloptions.managetabgroups.DELETE'),
  ('system.portaloptions.managetabgroups.MODIFY'), ('system.portaloptions.managetabgroups.VIEW'),
  ('system.portaloptions.managetabs.CREATE'), ('system.portaloptions.managetabs.MODIFY'),
  ('system.portaloptions.managetabs.VIEW'), ('system.prtfl.VIEW'),
  ('system.prtfl_template.CREATE'), ('system.prtfl_template.DELETE'),
  ('system.prtfl_template.MODIFY'), ('system.prtfl_template.VIEW'),
  ('system.prtfl_template.copy.EXECUTE'), ('system.prtfl_template.move.EXECUTE'),
  ('system.report.VIEW'), ('system.term.MODIFY'), ('system.term.VIEW'), ('system.user.CREATE'),
  ('system.user.DELETE'), ('system.user.MODIFY'), ('system.user.VIEW'),
  ('system.user.availability.MODIFY'), ('system.user.course.enrollment.VIEW'),
  ('system.user.org.enrollment.VIEW'), ('system.user.properties.MODIFY'),
  ('system.useradmin.generic.VIEW'), ('system.vi-data.VIEW');

-- The System Administrator ('Z') holds every entitlement.
INSERT INTO system_roles_entitlement (system_role, entitlement_uid)
SELECT 'Z', entitlement_uid FROM entitlement;

-- The course roles hold the course (and organization) entitlements their role implies: Instructor
-- and Teaching Assistant all; Course Builder all but those of grades, early warnings, users and
-- enrolments; Grader entry, content, tools, the control panel and the Grade Center; Student entry,
-- content and tools; Guest entry and content.
INSERT INTO course_roles_entitlement (course_role, entitlement_uid)
SELECT r.course_role, e.entitlement_uid FROM entitlement e CROSS JOIN (VALUES ('P'), ('T')) AS r(course_role)
 WHERE e.entitlement_uid LIKE 'course.%' OR e.entitlement_uid LIKE 'org.%';
INSERT INTO course_roles_entitlement (course_role, entitlement_uid)
SELECT 'B', entitlement_uid FROM entitlement
 WHERE entitlement_uid LIKE 'course.%' AND entitlement_uid NOT LIKE '%grade%' AND entitlement_uid NOT LIKE 'course.ews.%'
   AND entitlement_uid NOT LIKE 'course.user%' AND entitlement_uid NOT LIKE '%enroll%'
   AND entitlement_uid NOT LIKE 'course.performance.%';
INSERT INTO course_roles_entitlement (course_role, entitlement_uid) VALUES
  ('G', 'course.entry.VIEW'), ('G', 'course.content.VIEW'), ('G', 'course.tools.VIEW'),
  ('G', 'course.control_panel.VIEW'), ('G', 'course.gradebook.VIEW'), ('G', 'course.gradebook.MODIFY'),
  ('G', 'course.gradebook-export.EXECUTE'), ('G', 'course.user.grades.VIEW'), ('G', 'course.blog.grade.EXECUTE'),
  ('G', 'course.journal.grade.EXECUTE'), ('G', 'course.rubrics.VIEW'),
  ('S', 'course.entry.VIEW'), ('S', 'course.content.VIEW'), ('S', 'course.tools.VIEW'),
  ('U', 'course.entry.VIEW'), ('U', 'course.content.VIEW');

-- The group role of every group member (GroupMembership.getRole; no code sets a member's role, so
-- a membership stored without one gets this one) and its entitlements: those of the group's pages
-- (entry, content, tools and the group list).
INSERT INTO group_role (group_role, name, description, removable_ind)
VALUES ('MEMBER', 'group.role.member', 'group.role.member.description', 'N');
INSERT INTO group_role_entitlement (group_role, entitlement_uid) VALUES
  ('MEMBER', 'course.entry.VIEW'), ('MEMBER', 'course.content.VIEW'), ('MEMBER', 'course.tools.VIEW'),
  ('MEMBER', 'course.groups.VIEW');
CREATE OR REPLACE FUNCTION group_users_role_tr() RETURNS trigger AS $$
BEGIN
  IF NEW.group_role_pk1 IS NULL THEN
    NEW.group_role_pk1 := (SELECT pk1 FROM group_role WHERE group_role = 'MEMBER');
  END IF;
  RETURN NEW;
END;
$$ LANGUAGE plpgsql;
CREATE TRIGGER group_users_role BEFORE INSERT ON group_users
  FOR EACH ROW EXECUTE PROCEDURE group_users_role_tr();

-- The course tools, by the handles the code asks for (CourseNavigationApplicationType): available
-- to courses, organizations and their groups (enabled_mask: course 2, organization 4, course group
-- 8), not to guests or observers until a course allows them.
INSERT INTO application (application, name, label, description, enabled_mask, allow_guest_mask, allow_observer_mask,
                         can_allow_guest_ind, can_allow_observer_ind, can_relabel_ind, can_configure_ind, relabel_ind,
                         ssl_ind, system_tool_ind, course_tool_ind, org_tool_ind, group_tool_ind)
SELECT t.handle, t.label, t.label, t.label, 14, 0, 0, 'Y', 'Y', 'Y', 'N', 'N', 'N', 'N', 'Y', 'Y', 'N'
  FROM (VALUES ('address_book', 'Address Book'), ('announcements', 'Announcements'), ('blogs', 'Blogs'),
               ('calendar', 'Calendar'), ('collab', 'Collaboration'), ('content', 'Content Area'),
               ('course_objectives', 'Course Objectives'), ('cs_portfolio', 'Portfolios'),
               ('discussion_board', 'Discussion Board'), ('early_warning_system', 'Early Warning System'),
               ('email', 'Email'), ('glossary', 'Glossary'), ('groups', 'Groups'), ('journal', 'Journals'),
               ('manual', 'Manual'), ('messages', 'Messages'), ('personal_info', 'Personal Information'),
               ('send_email', 'Send Email'), ('staff_information', 'Contacts'),
               ('student_gradebook', 'My Grades'), ('tasks', 'Tasks'), ('course_tools_area', 'Tools')) AS t(handle, label);

-- The default theme ("as_default", which ThemeManagerImpl falls back to), on the DEFAULT brand.
INSERT INTO theme (name, ext_ref, default_ind, description, tabstyle, tabalignment, framesize, iconset, coursenameusage)
VALUES ('Default', 'as_default', 'Y', 'Default theme', 'roundCorners', 'left', 'large', '0', 'N');
UPDATE virtual_hosts SET theme_pk1 = (SELECT pk1 FROM theme WHERE ext_ref = 'as_default') WHERE vhost = 'DEFAULT';

-- The address that system notices (quota notification, notification e-mail) come from.
INSERT INTO system_registry (registry_key, registry_value, description, permission)
VALUES ('sysadmin_email_designate', 'administrator@localhost.localdomain', 'System administrator e-mail', 'N');

-- The core attribute definitions of users and courses (AttributeDefinitionManager.getPropertyDefinition,
-- forms and attribute lists), keyed by entity type ("user", "course": the keys under which the
-- entity type registry is to name blackboard.data.user.User and blackboard.data.course.Course) and
-- attribute name. The definition type, value type and status hold the codes of their enums'
-- EnumValueMapping ("Cor" core, "ID"/"SSTR"/"MSTR"/"LSTR", "Dpl" deployed).
INSERT INTO attribute_definition (name, label, table_name, column_name, attribute_def_type, is_external, is_secure,
                                  is_securable, user_visible_ind, writable_ind, is_system_required, entity_datatype,
                                  value_type, status)
SELECT d.name, d.name, d.tbl, d.col, 'Cor', 'N', 'N', 'N', d.visible, d.writable, d.required, d.entity, d.vtype, 'Dpl'
  FROM (VALUES ('user', 'users', 'id', 'pk1', 'ID', 'N', 'N', 'Y'),
               ('user', 'users', 'batchUid', 'batch_uid', 'SSTR', 'Y', 'Y', 'N'),
               ('user', 'users', 'userName', 'user_id', 'SSTR', 'Y', 'Y', 'Y'),
               ('user', 'users', 'givenName', 'firstname', 'SSTR', 'Y', 'Y', 'Y'),
               ('user', 'users', 'familyName', 'lastname', 'SSTR', 'Y', 'Y', 'Y'),
               ('user', 'users', 'middleName', 'middlename', 'SSTR', 'Y', 'Y', 'N'),
               ('user', 'users', 'emailAddress', 'email', 'MSTR', 'Y', 'Y', 'N'),
               ('user', 'users', 'studentId', 'student_id', 'SSTR', 'Y', 'Y', 'N'),
               ('user', 'users', 'title', 'title', 'SSTR', 'Y', 'Y', 'N'),
               ('user', 'users', 'isAvailable', 'available_ind', 'BOOL', 'Y', 'Y', 'N'),
               ('course', 'course_main', 'id', 'pk1', 'ID', 'N', 'N', 'Y'),
               ('course', 'course_main', 'batchUid', 'batch_uid', 'SSTR', 'Y', 'Y', 'N'),
               ('course', 'course_main', 'courseId', 'course_id', 'SSTR', 'Y', 'Y', 'Y'),
               ('course', 'course_main', 'title', 'course_name', 'MSTR', 'Y', 'Y', 'Y'),
               ('course', 'course_main', 'description', 'course_desc', 'LSTR', 'Y', 'Y', 'N'))
       AS d(entity, tbl, name, col, vtype, visible, writable, required);

-- The guest user, that the legacy session manager's guest sessions belong to (CreateGuestSessionQuery
-- loads it by user name), with the Guest system role; it has no password.
INSERT INTO users (user_id, batch_uid, firstname, lastname, system_role, row_status, available_ind, institution_roles_pk1)
SELECT 'guest', 'guest', 'Guest', 'User', 'U', 0, 'Y', pk1 FROM institution_roles WHERE role_id = 'STUDENT';

-- The default domain (pk 1), which covers the whole system: DomainManagerImpl gives each user's own
-- system role as an admin row of domain 1. Its collections are never calculated; every flag is
-- filled so that it loads through DomainDbMap.
INSERT INTO domain (pk1, name, batch_uid, description, default_ind, manual_ind,
                    course_include_objects, course_check_list_ind, course_check_row_status_ind,
                    course_check_row_status_val, course_check_data_source_ind, course_check_enrollment_ind,
                    course_check_enrollment_val, course_check_categories_ind,
                    organization_include_objects, organization_check_list_ind,
                    organization_check_row_status_ind, organization_check_row_status_val,
                    organization_check_data_source_ind, organization_check_enrollment_ind,
                    organization_check_enrollment_val, organization_check_categories_ind,
                    user_include_objects, user_check_list_ind, user_check_row_status_ind,
                    user_check_row_status_val, user_check_data_source_ind,
                    module_include_objects, module_check_list_ind, tab_include_objects, tab_check_list_ind)
VALUES (1, 'Default', 'DEFAULT', 'The whole system', 'Y', 'N',
        0, 'N', 'N', 0, 'N', 'N', 'I', 'N',
        0, 'N', 'N', 0, 'N', 'N', 'I', 'N',
        0, 'N', 'N', 0, 'N',
        0, 'N', 0, 'N');
SELECT setval('domain_seq', 1);
