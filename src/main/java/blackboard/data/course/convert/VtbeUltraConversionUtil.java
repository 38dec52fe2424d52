package blackboard.data.course.convert;

import blackboard.base.IFactory;
import blackboard.base.MarkupValidation;
import blackboard.base.SingletonFactory;
import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFile;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.manager.PrivateDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.rest.data.BbMLUtil;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.File;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility methods for VTBE and embedded content
 * 
 */
public class VtbeUltraConversionUtil
{
  public static final IFactory<VtbeUltraConversionUtil> Factory = SingletonFactory.getFactory(VtbeUltraConversionUtil.class);
  
  protected static final String ULTRA_EMBEDDED_FILE_METADATA_ATTR = "data-bbfile";
  protected static final String ULTRA_EMBEDDED_CONTENT_TEXT_WRAP_CONTAINER = "<div>%s</div>";
  /**
   * This is the reverse of the wrap container. It closes an enclosing div before the value and
   * reopens one after it. For example, inserting unwrapContent("<img>") into "<div>a|b</div>" at |
   * gives "<div>a</div><img><div>b</div>".
   */
  protected static final String ULTRA_EMBEDDED_CONTENT_TEXT_UNWRAP_CONTAINER = "</div>%s<div>";
  
  /**
   * The pattern is anchored and DOTALL, so the whole multi-line string must start with <div> and
   * end with </div>. "<div>a</div><div>b</div>" also matches, because the lazy group can stretch
   * to the last </div>.
   */
  protected static final Pattern ULTRA_EMBEDDED_TEXT_CONTENT_PATTERN = Pattern.compile("^<div>(.*?)</div>$",
      Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  /**
   * The value stops at the first quote of either kind. An empty alt="" does not match, because at
   * least one character is required.
   */
  protected static final Pattern CLASSIC_EMBEDDED_ALT_TEXT_PATTERN = Pattern.compile(
      "alt\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);
  /**
   * A div counts as empty only when it holds nothing but &nbsp;, whitespace or br tags. A div with
   * attributes never matches.
   */
  protected static final Pattern ULTRA_EMPTY_EMBEDDED_TEXT_CONTENT_PATTERN = Pattern.compile(
      "<div>(&nbsp;|\\s|<br\\s*/?>)*</div>", Pattern.CASE_INSENSITIVE);
  /**
   * Same emptiness rule for p and span. Tags with attributes are kept.
   */
  protected static final Pattern CLASSIC_EMPTY_EMBEDDED_CONTENT_PATTERN = Pattern
      .compile("<(p|span)>(&nbsp;|\\s|<br\\s*/?>)*</(p|span)>", Pattern.CASE_INSENSITIVE);
  
  /**
   * Get Resource object by Id 
   * @param id
   * @return Resource object
   */
  public Resource getResource(String id) throws KeyNotFoundException, PersistenceException
  {
    DocumentManagerEx mgr = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    Resource resource = mgr.loadResource(id);
    
    return resource;
  }
  
  /**
   * Get Resource object by name and Course object
   * @param course
   * @param rootPrivateDocPath: rootPrivateDocPath Path on disk of root private docs directory
   * @param resource: request source from embedded resource
   * @return Resource object
   */
  public Resource getPrivateDocResource(Course course, File rootPrivateDocPath, String resource) 
      throws FileSystemException, PersistenceException
  {
    FileSystemService fss = FileSystemServiceFactory.getInstance();
    CourseFileManager cfMgr = (CourseFileManager) fss.getFileManager(Course.DATA_TYPE);
    File courseDir = cfMgr.getRootDirectory(course);

    // The resource name is URL-decoded before being resolved under the private docs root, for
    // example "my%20file.pdf" becomes "my file.pdf". The resulting path is made relative to the
    // course root directory, which is what loadResource takes. The decoded path must stay within
    // the private docs root.
    File resourceFile = new File(rootPrivateDocPath, UrlUtil.decodeUrl(resource));
    Path rootPath = rootPrivateDocPath.toPath().toAbsolutePath().normalize();
    if (!resourceFile.toPath().toAbsolutePath().normalize().startsWith(rootPath))
    {
      throw new KeyNotFoundException("Resource not found in private docs: " + resource);
    }
    String childPath = FileUtil.getRelativePathName(courseDir, resourceFile);
    
    PrivateDocumentManager mgr = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager();
    Resource privateDocsResource = mgr.loadResource(course, childPath);
    
    return privateDocsResource;
  }
  
  /**
   * Get RegEx matched attribute.
   * @param tagContent : any html tag content
   * @return 'alt' attribute value.
   */
  public String getAlternativeText(String tagContent)
  {    
    String altText = null;
    //check for alt text. This is required as alt value is not stored in BbML tag.
    //ToDo : Revisit regEx use for this.  
    Matcher altMatcher = CLASSIC_EMBEDDED_ALT_TEXT_PATTERN.matcher(tagContent);
    // Only the first alt attribute counts. Null is returned when there is none.
    if (altMatcher.find())
    {
      //pick 1st group found 
      altText = altMatcher.group(1);
    }
    
    return altText;
  }
  
  /**
   * Creates a file metadata attribute.
   * @param file: ResourceFile to describe
   * @param altText: Alternative text. It is useful in case file is image.
   * @param displayFileName: link name; the file's base name is used when empty
   * @return JSON for as html attribute for VTBE content.
   * @throws JsonProcessingException 
   */
  public StringBuilder getFileMetadataAttribute(ResourceFile file, String altText, String displayFileName) throws JsonProcessingException
  {
    StringBuilder fileMetadataAttr = new StringBuilder();
    // Produces data-bbfile="<escaped JSON>".
    fileMetadataAttr.append(ULTRA_EMBEDDED_FILE_METADATA_ATTR)
                    .append("=")
                    .append("\"")
                    .append(getFileMetadataJson(file, altText, displayFileName))
                    .append("\"");

    return fileMetadataAttr;
  }
  
  private String getFileMetadataJson(ResourceFile file, String altText, String displayFileName) throws JsonProcessingException
  {
    UltraFileMetadata fileMetadata = new UltraFileMetadata();
    // An empty or missing display name falls back to the file's base name.
    String linkName = StringUtil.notEmpty(displayFileName) ? displayFileName : file.getBaseName();
    fileMetadata.setLinkName(linkName);
    fileMetadata.setMimeType(file.getMimeType());
    
    if (StringUtil.notEmpty(altText))
    {
      fileMetadata.setAlternativeText(altText);
    }
    
    // The JSON goes inside the double-quoted data-bbfile attribute, where its own quotes would
    // otherwise end the attribute early.
    return TextFormat.escapeEx(fileMetadata.toJSON());
  }
  
  public StringBuilder getAnchorTag(String href, String altText, ResourceFile file) throws JsonProcessingException
  {
    StringBuilder anchorTag = new StringBuilder();
    // The href value is inserted as given.
    anchorTag.append("<a").append(" ")
             .append("href").append("=")
             .append("\"").append(href).append("\"");
    // Passing null as the display name makes the metadata link name the base name, matching the
    // anchor text below.
    anchorTag.append(" ").append(getFileMetadataAttribute(file, altText, null).toString());
    anchorTag.append(">")
             .append(file.getBaseName())
             .append("</a>");
    return anchorTag;
  }
  
  /**
   * Wrap content in given container if not already wrapped with that.
   */
  public StringBuilder checkAndWrapEmbeddedTextContentContainer(String content)
  {
    StringBuilder convertedText = new StringBuilder();
    // Empty input yields an empty builder, not an empty div.
    if (StringUtil.notEmpty(content))
    {
      Matcher matcher = ULTRA_EMBEDDED_TEXT_CONTENT_PATTERN.matcher(content);
      if (matcher.matches())
      {
        convertedText.append(content);
      }
      else
      {
        convertedText.append(String.format(ULTRA_EMBEDDED_CONTENT_TEXT_WRAP_CONTAINER, content));
      }
    }
    
    return convertedText;
  }
  
  public String unwrapContent(String content)
  {
    // The content must not be null, because toString() is called on it.
    return String.format(ULTRA_EMBEDDED_CONTENT_TEXT_UNWRAP_CONTAINER,content.toString());
  }
  
  /**
   * Cleans the content to pure BbML. 
   * As well as empty html tags will get removed. 
   * For example, {@code <div></div> }.
   */
  //ToDo : RegEx based removal of non-BbMl tag may be revisited for to look for better option if any. But, creating DOM is heavy.
  public StringBuilder adhereToBbML(String content)
  {
    // Markup is reduced to BbML first, so empty containers left over from dropped tags are removed
    // afterwards.
    String validatedContent = BbMLUtil.handleTextAsPureBlackboardMarkup(content, false, false);
    return removeEmptyContainers(validatedContent);
  }
  
  /**
   * It uses Markup Validation to sanitize the content and removes empty containers.
   * @param content
   * @return Sanitized content
   */
  public StringBuilder sanitizeContent(String content)
  {
    StringBuilder sanitizedContent = new StringBuilder();
    MarkupValidation mv = new MarkupValidation(content, false);
    sanitizedContent.append(mv.getFixedString());
    
    return removeEmptyContainers(sanitizedContent.toString());
  }
  
  private StringBuilder removeEmptyContainers(String content)
  {
    StringBuilder sanitizedHtml = new StringBuilder(content);
    //remove empty p, span tags
    Matcher classicMatcher = CLASSIC_EMPTY_EMBEDDED_CONTENT_PATTERN.matcher(sanitizedHtml.toString());
    // The matcher scans a snapshot taken before this loop, while removals go into the builder. The
    // p and span pass runs before the div pass so that "<div><p></p></div>" becomes "<div></div>"
    // and is then removed in the div pass.
    while (classicMatcher.find())
    {
      StringUtil.replace(sanitizedHtml, classicMatcher.group(0), "");
    }
    
    //remove empty div tags
    Matcher ultraMatcher = ULTRA_EMPTY_EMBEDDED_TEXT_CONTENT_PATTERN.matcher(sanitizedHtml.toString());
    while (ultraMatcher.find())
    {
      StringUtil.replace(sanitizedHtml, ultraMatcher.group(0), "");
    }
    
    return sanitizedHtml;
  }
}
