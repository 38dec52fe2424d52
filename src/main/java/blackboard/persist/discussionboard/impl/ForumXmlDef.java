/*
 * Collects the XML element names for a forum record in one interface, so a loader that implements
 * it, as ForumXmlLoaderImpl does, can use them unqualified. Each value is the upper-case text
 * after STR_XML_ in its constant name, with two exceptions: STR_XML_ALLDELETETREE holds
 * ALLOWDELETETREE, and STR_XML_ATTR_VALUE holds the lower-case value. The loader reads the
 * permission names from a FLAGS child of FORUM and the rest from FORUM, its DESCRIPTION child or
 * thread archive elements.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Extending CommonXmlDef gives implementers its names as well as these.
 */
public interface ForumXmlDef extends CommonXmlDef
{

  public static final String STR_XML_ALLOWADMINATTACHALWAYS = "ALLOWADMINATTACHALWAYS";

  public static final String STR_XML_ALLOWADMINEDITALL = "ALLOWADMINEDITALL";

  public static final String STR_XML_ALLOWADMINREMOVEMESSAGE = "ALLOWADMINREMOVEMESSAGE";

  public static final String STR_XML_ALLOWADMINRESPONDALWAYS = "ALLOWADMINRESPONDALWAYS";

  public static final String STR_XML_ALLOWADMINTRHEADLOCK = "ALLOWADMINTRHEADLOCK";

  public static final String STR_XML_ALLOWADMINVIEWANONYMOUS = "ALLOWADMINVIEWANONYMOUS";

  public static final String STR_XML_ALLOWANONYMOUSPOSTINGS = "ALLOWANONYMOUSPOSTINGS";

  /**
   * The loader copies ALLOWAUTHOREDIT into setAllowEdit and ALLOWAUTHORREMOVE into setAllowDelete.
   * Either one keeps the ForumProperties default when absent.
   */
  public static final String STR_XML_ALLOWAUTHOREDIT = "ALLOWAUTHOREDIT";

  public static final String STR_XML_ALLOWAUTHORREMOVE = "ALLOWAUTHORREMOVE";

  public static final String STR_XML_ALLOWBLOCKINGUSERS = "ALLOWBLOCKINGUSERS";

  public static final String STR_XML_ALLOWCUSTOMSETTINGS = "ALLOWCUSTOMSETTINGS";

  public static final String STR_XML_ALLOWFILEATTACHMENTS = "ALLOWFILEATTACHMENTS";

  public static final String STR_XML_ALLOWLOCKSINARCHIVE = "ALLOWLOCKSINARCHIVE";

  public static final String STR_XML_ALLOWMAILTOINARCHIVES = "ALLOWMAILTOINARCHIVES";

  /**
   * Unlike the edit and remove flags, a missing ALLOWNEWTHREADS loads as false rather than the
   * ForumProperties default. The grading, rating and subscription flags below behave the same way.
   */
  public static final String STR_XML_ALLOWNEWTHREADS = "ALLOWNEWTHREADS";

  public static final String STR_XML_ALLOWPUBLISHWITHOUTPREVIEW = "ALLOWPUBLISHWITHOUTPREVIEW";

  public static final String STR_XML_ALLOWSORTANDORDISTINCTION = "ALLOWSORTANDORDISTINCTION";

  public static final String STR_XML_ALLOWSORTREVERSE = "ALLOWSORTREVERSE";

  public static final String STR_XML_ALLOWFORUMGRADING = "ALLOWFORUMGRADING";

  public static final String STR_XML_ALLOWMEMBERRATE = "ALLOWMEMBERRATE";

  public static final String STR_XML_ALLOWSUBSCRIBEFORUM = "ALLOWSUBSCRIBEFORUM";

  public static final String STR_XML_ALLOWSUBSCRIBETHREAD = "ALLOWSUBSCRIBETHREAD";

  public static final String STR_XML_ALLOWTHREADGRADING = "ALLOWTHREADGRADING";

  public static final String STR_XML_ALLOWMESSAGETAGGING = "ALLOWMESSAGETAGGING";

  public static final String STR_XML_ALLOWQUOTE = "ALLOWQUOTE";

  /**
   * The constant is named ALLDELETETREE while its value is ALLOWDELETETREE; XML must use the
   * value.
   */
  public static final String STR_XML_ALLDELETETREE = "ALLOWDELETETREE";

  public static final String STR_XML_ANONYMOUSNAME = "ANONYMOUSNAME";

  /**
   * When this element is missing or empty, the loader falls back to GROUPID for the conference id.
   */
  public static final String STR_XML_CONFERENCEID = "CONFERENCEID";

  /**
   * The loader looks this element up but never reads its content.
   */
  public static final String STR_XML_COLORS = "COLORS";

  /**
   * Holds TEXT plus ISHTML and ISNEWLINELITERAL children; for a thread archive it may carry its
   * text directly instead.
   */
  public static final String STR_XML_DESCRIPTION = "DESCRIPTION";

  public static final String STR_XML_ENDDATE = "ENDDATE";

  public static final String STR_XML_ENFORCEMODERATION = "ENFORCEMODERATION";

  public static final String STR_XML_FORUM = "FORUM";

  /**
   * Copied to the forum grade line item key only when present and non-empty.
   */
  public static final String STR_XML_FORUMGRADEHANDLE = "FORUMGRADEHANDLE";

  public static final String STR_XML_FORUMDEFAULTSFORNEWMESSAGES = "FORUMDEFAULTSFORNEWMESSAGES";

  public static final String STR_XML_GIVEADMINPRIVILEGESTOGRADER = "GIVEADMINPRIVILEGESTOGRADER";

  public static final String STR_XML_GIVEADMINPRIVILEGESTOTA = "GIVEADMINPRIVILEGESTOTA";

  public static final String STR_XML_GROUPID = "GROUPID";

  public static final String STR_XML_HIDEARCHIVEDMESSAGES = "HIDEARCHIVEDMESSAGES";

  public static final String STR_XML_HIDEFROMACCESSLISTSYSADMINANDINSTRUCTOR = "HIDEFROMACCESSLISTSYSADMINANDINSTRUCTOR";

  public static final String STR_XML_INCLUDEMESSAGESUBSCRIPTION = "INCLUDEMESSAGESUBSCRIPTION";

  /**
   * Parsed as a boolean together with ISNEWLINELITERAL, and the pair is turned into a formatted
   * text type.
   */
  public static final String STR_XML_ISHTML = "ISHTML";  // wrapper for description

  public static final String STR_XML_ISNEWLINELITERAL = "ISNEWLINELITERAL";

  public static final String STR_XML_LASTVIEWEDBG = "LASTVIEWEDBG";

  public static final String STR_XML_LASTVIEWEDFG = "LASTVIEWEDFG";

  public static final String STR_XML_LISTINGFONTSIZE = "LISTINGFONTSIZE";

  public static final String STR_XML_LISTINGINCLUDESEMAILANCHOR = "LISTINGINCLUDESEMAILANCHOR";

  public static final String STR_XML_LISTINGINCLUDESHITS = "LISTINGINCLUDESHITS";

  public static final String STR_XML_LISTINGSUBJECTTRUNCATEADJUSTMENT = "LISTINGSUBJECTTRUNCATEADJUSTMENT";

  public static final String STR_XML_MAXATTACHMENTATONETIMECOUNT = "MAXATTACHMENTATONETIMECOUNT";

  public static final String STR_XML_MAXATTACHMENTCOUNT = "MAXATTACHMENTCOUNT";

  public static final String STR_XML_MAXATTACHMENTLIMITKB = "MAXATTACHMENTLIMITKB";

  // for appearance
  public static final String STR_XML_MESSAGEBODYBG = "MESSAGEBODYBG";

  public static final String STR_XML_MESSAGEBODYFG = "MESSAGEBODYFG";

  public static final String STR_XML_MESSAGEDATESHOWSECONDARY = "MESSAGEDATESHOWSECONDARY";

  public static final String STR_XML_MESSAGEDATEUPDATEDISPRIMARY = "MESSAGEDATEUPDATEDISPRIMARY";

  public static final String STR_XML_MESSAGEHEADERBG = "MESSAGEHEADERBG";

  public static final String STR_XML_MESSAGEHEADERFG = "MESSAGEHEADERFG";

  public static final String STR_XML_MESSAGEMAILTOFG = "MESSAGEMAILTOFG";

  public static final String STR_XML_MESSAGENEWINCLUDESCURRENT = "MESSAGENEWINCLUDESCURRENT";

  public static final String STR_XML_MESSAGESHOWHITSTOALL = "MESSAGESHOWHITSTOALL";

  public static final String STR_XML_MESSAGESORTBODYBG = "MESSAGESORTBODYBG";

  public static final String STR_XML_MESSAGESTATUSSHOWN = "MESSAGESTATUSSHOWN";

  /**
   * Container of MSG elements; it may appear under FORUM and under each THREADARCHIVE.
   */
  public static final String STR_XML_MESSAGETHREADS = "MESSAGETHREADS";

  public static final String STR_XML_MESSAGETRACKHITS = "MESSAGETRACKHITS";

  public static final String STR_XML_MESSAGEWITHTHREADVIEWER = "MESSAGEWITHTHREADVIEWER";

  public static final String STR_XML_MESSAGEWITHTHREADWALKER = "MESSAGEWITHTHREADWALKER";

  /**
   * Each direct MSG child of MESSAGETHREADS is handed to the message loader.
   */
  public static final String STR_XML_MSG = "MSG";

  public static final String STR_XML_NEWMESSAGELISTINGFG = "NEWMESSAGELISTINGFG";

  public static final String STR_XML_OLDMESSAGELISTINGFG = "OLDMESSAGELISTINGFG";

  public static final String STR_XML_SHOWADVANCEDCONFIG = "SHOWADVANCEDCONFIG";

  /**
   * STARTDATE and ENDDATE are optional; a date is parsed only when its element exists.
   */
  public static final String STR_XML_STARTDATE = "STARTDATE";

  /**
   * Unlike most names here, TEXT is read with getElementValue rather than getValueElementValue.
   */
  public static final String STR_XML_TEXT = "TEXT";

  /**
   * Only direct children of FORUM with this name are loaded as archives.
   */
  public static final String STR_XML_THREADARCHIVE = "THREADARCHIVE";

  public static final String STR_XML_TITLE = "TITLE";

  public static final String STR_XML_TRACKINGWHENCOLLECTING = "TRACKINGWHENCOLLECTING";

  public static final String STR_XML_ATTR_VALUE = "value";

}
