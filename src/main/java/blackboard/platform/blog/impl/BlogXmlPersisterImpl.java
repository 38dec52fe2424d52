/*
 * Serializes a Blog, and optionally its entries with their attachments and comments, into a BLOG
 * element created through the caller's Document. persist builds the blog-level element first and
 * adds an ENTRIES subtree only when the list is non-empty. Each course, group, creator or poster
 * Id written through persistMappedId is replaced on its object by the returned Id, so the Blog,
 * entries and comments passed in are changed as a side effect. Optional values such as group,
 * start and end dates, anonymity, attachments and comments are written only when present.
 */
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryComments;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.BlogXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of the BlogXmlPersister interface. Turns a Blog into an XML
 * Element, and sets the mapped Ids of the Blog, the Entries and the Comments.
 */
public class BlogXmlPersisterImpl extends BaseXmlPersister implements
    BlogXmlPersister, BlogXmlDef
{

  /**
   * Creates an Element from a Blog and the given entries
   *
   * @param blog - the blog
   * @param doc - an XML document that will be used as a factory for creating the resulting Element
   * @param entries - the blog entries to add, may be null
   * @return an Element with a tag of "BLOG"
   * @throws PersistenceException
   */
  public Element persist(Blog blog, Document doc, List<BlogEntry> entries) throws PersistenceException
  {
    // Blog-level fields are written, and the blog's course and group Ids are replaced, before any
    // entry is handled.
    Element rootElement = persistBlog(blog, doc);

    // A null list skips entries entirely; an empty list reaches persistBlogEntries, which also
    // writes nothing.
    if (entries != null)
    {
      persistBlogEntries(entries, doc, rootElement);
    }

    return rootElement;
  }



  private Element persistBlog(Blog blog, Document doc)
      throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "BLOG", null);
    // persistId, inherited from the base persister, records the blog's own identifier on the root
    // element.
    persistId(blog, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", blog.getTitle());

    Element descElement = XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", null);
    // The description must be non-null here, since getText and getType are called on it without a
    // check.
    XmlUtil.buildChildElement(doc, descElement, "TEXT", blog.getDescription().getText());
    XmlUtil.buildChildValueElement(doc, descElement, "TYPE", DbFormattedTextMapping
        .typeToString(blog.getDescription().getType()));

    Element userElement = XmlUtil.buildChildElement(doc, rootElement, "COURSEID", null);
    // COURSEID is always written, and the blog's course Id is replaced by the mapped Id that
    // persistMappedId returns for the "value" attribute.
    blog.setCourseId(persistMappedId(blog.getCourseId(), userElement, "value"));

    // GROUPID is written only for a valid primary-key group Id, so a blog with no group has no
    // GROUPID element.
    if (Id.isValidPkId(blog.getGroupId()))
    {
      Element groupElement = XmlUtil.buildChildElement(doc, rootElement, "GROUPID", null);
      blog.setGroupId(persistMappedId(blog.getGroupId(), groupElement, "value"));
    }

    XmlUtil.buildChildValueElement(doc, rootElement, "BLOGTYPE", XmlUtil.writeEnum(blog.getType()));
    XmlUtil.buildChildValueElement(doc, rootElement, "INDEXTYPE", XmlUtil.writeEnum(blog.getIndexType()));

    // Dates and then flags are appended after the type elements, which fixes the order of BLOG's
    // children.
    persistDates(blog, doc, rootElement);
    persistFlags(blog, doc, rootElement);

    return rootElement;
  }

  private void persistFlags(Blog blog, Document doc, Element rootElement)
  {
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);

    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE",  XmlUtil.writeBoolean(blog.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISJOURNAL", XmlUtil.writeBoolean(blog.getIsJournal()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOW_ENTRYMOD",
        XmlUtil.writeBoolean(blog.isEntryModificationAllowed()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOW_COMMENTMOD",
        XmlUtil.writeBoolean(blog.isCommentModificationAllowed()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "VIEWABLE_BY_ALL",
        XmlUtil.writeBoolean(blog.isViewableByAll()));

    // ALLOW_ANONYMOUS is only ever written as true, so a blog that disallows anonymity is marked
    // by the element's absence.
    if (blog.isAllowAnonymous())
    {
      XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOW_ANONYMOUS",
          XmlUtil.writeBoolean(true));
    }
  }

  private void persistDates(Blog blog, Document doc, Element rootElement)
  {
    Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);
    // START_DATE and END_DATE are written only when set, while UPDATEDATE is formatted on every
    // call.
    if (blog.getStartDate() != null)
    {
      XmlUtil.buildChildValueElement(doc, datesElement, "START_DATE", XmlUtil.formatDate(blog.getStartDate()));
    }
    if (blog.getEndDate() != null)
    {
      XmlUtil.buildChildValueElement(doc, datesElement, "END_DATE", XmlUtil.formatDate(blog.getEndDate()));
    }
    XmlUtil.buildChildValueElement(doc, datesElement, "UPDATEDATE", XmlUtil.formatDate(blog.getUpdateDate()));
  }

  private void persistBlogEntries(List<BlogEntry> entries, Document doc, Element blogElement)
    throws PersistenceException
  {
    // Returning here means no empty ENTRIES element is produced for an empty list.
    if (entries.isEmpty())
      return;

    Element entriesElement = XmlUtil.buildChildElement(doc, blogElement, "ENTRIES", "");
    for (BlogEntry entry : entries)
      persistBlogEntry(entry, doc, entriesElement);
  }

  private void persistBlogEntry(BlogEntry entry, Document doc,
      Element entriesElement) throws PersistenceException
  {
    List<BlogEntryFile> attachedFiles = entry.getAttachments();
    // The returned comments object is used later through getSize without a null check, so this
    // call must return an object.
    BlogEntryComments comments = entry.getComments(null);

    Element entryElement = XmlUtil.buildChildElement(doc, entriesElement, "ENTRY", null);

    persistId(entry, entryElement);
    XmlUtil.buildChildValueElement(doc, entryElement, "TITLE", entry.getTitle());

    Element descElement = XmlUtil.buildChildElement(doc, entryElement, "DESCRIPTION", null);
    XmlUtil.buildChildElement(doc, descElement, "TEXT", entry.getDescription().getText());
    XmlUtil.buildChildValueElement(doc, descElement, "TYPE", DbFormattedTextMapping
        .typeToString(entry.getDescription().getType()));

    // As with the group, CREATOR_ID is written and the entry's creator Id replaced only when the
    // Id is a valid primary key.
    if (Id.isValidPkId(entry.getCreatorCourseUserId()))
    {
      Element userElement = XmlUtil.buildChildElement(doc, entryElement, "CREATOR_ID", null);
      entry.setCreatorCourseUserId(persistMappedId(entry.getCreatorCourseUserId(), userElement, "value"));
    }

    // ANONYMOUS follows the same rule as ALLOW_ANONYMOUS: present means true, absent means not
    // anonymous.
    if (entry.isAnonymous())
    {
      XmlUtil.buildChildValueElement(doc, entryElement, "ANONYMOUS", XmlUtil
          .writeBoolean(true));
    }

    XmlUtil.buildChildValueElement(doc, entryElement, "CREATION_DATE", XmlUtil.formatDate(entry.getCreationDate()));
    // LAST_EDIT_DATE takes its value from the entry's update date.
    XmlUtil.buildChildValueElement(doc, entryElement, "LAST_EDIT_DATE", XmlUtil.formatDate(entry.getUpdateDate()));

    // Attachments are appended before comments, so ATTACHMENTS precedes COMMENTS under ENTRY when
    // both exist.
    if (!(attachedFiles.isEmpty()))
      addAttachedFiles(doc, entryElement, attachedFiles);

    if (comments.getSize() > 0)
      addComments(doc, entryElement, comments);
  }

  /**
   * Add all the comments for a blog entry. This is the "comments"
   * element, and the list of comment elements.
   *
   * @param doc doc
   * @param entryElement entry element
   * @param comments comments
   * @throws PersistenceException
   */
  private void addComments(Document doc, Element entryElement,
      BlogEntryComments comments) throws PersistenceException
  {
    // Each COMMENT gets TEXT, then POSTED_BY only for a valid creator Id, then ANONYMOUS only when
    // set, then POST_DATE.
    Element commentsElement = XmlUtil.buildChildElement(doc, entryElement, "COMMENTS", "");
    for (BlogEntryComment comment : comments.getComments())
    {
      Element commentElement = XmlUtil.buildChildElement(doc, commentsElement, "COMMENT", "");
      XmlUtil.buildChildValueElement(doc, commentElement, "TEXT", comment.getDescription());
      if (Id.isValidPkId(comment.getCreatorCourseUserId()))
      {
        Element userElement = XmlUtil.buildChildElement(doc, commentElement, "POSTED_BY", null);
        // The comment's creator Id is replaced by the mapped Id, matching how entry creators are
        // handled.
        comment.setCreatorCourseUserId(persistMappedId(comment.getCreatorCourseUserId(), userElement, "value"));
      }
      if (comment.isAnonymous())
      {
        XmlUtil.buildChildValueElement(doc, commentElement, "ANONYMOUS", XmlUtil
            .writeBoolean(true));
      }
      XmlUtil.buildChildValueElement(doc, commentElement, "POST_DATE", XmlUtil.formatDate(comment.getCreationDate()));
    }
  }

  /**
   * Add the "attachments" element, and the list of attachments
   *
   * @param doc
   * @param entryElement
   * @param attachedFiles
   */
  private void addAttachedFiles(Document doc, Element entryElement,
      List<BlogEntryFile> attachedFiles)
  {
    Element attachmentsElement = XmlUtil.buildChildElement(doc, entryElement, "ATTACHMENTS", "");
    for (BlogEntryFile file : attachedFiles)
    {
      Element attachmentElement = XmlUtil.buildChildElement(doc, attachmentsElement, "ATTACHMENT", "");
      XmlUtil.buildChildValueElement(doc, attachmentElement, "LINK_NAME", file.getLinkName());
      XmlUtil.buildChildValueElement(doc, attachmentElement, "NAME", file.getName());
      // The size is written as a plain decimal string; for example, 2048 becomes "2048".
      XmlUtil.buildChildValueElement(doc, attachmentElement, "SIZE", Long.toString(file.getSize()));
    }
  }

}
