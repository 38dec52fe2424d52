package blackboard.text.content;

import blackboard.base.BbEnum;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to hold various utility methods to handle Contents
 */
public class ContentUtil
{
  /**
   * The extension tables hold lowercase entries only, so every lookup has to lowercase the
   * extension before comparing.
   */
  private static String [] extsAuth = {"doc", "ppt", "pps"};
  private static String [] extsVideo = {"avi", "mpg", "mpeg", "wmv", "asf", "wma", "mpe"};
  private static String [] extsVideoQT = {"qt", "mov", "moov", "movie"};
  private static String [] extsAudio = {"aif", "aiff", "au", "mp3", "ra", "ram", "rm", "wav"};
  private static String [] extsImage = {"png", "gif", "jpg", "jpeg"};
  private static String [] extsFlash = {"swa", "swf"};  
  private static String [] extsPackage = {"zip"};
  private static String [] extsEBVideo = {"ev", "ev2"};
  private static String [] extsEBAud = {"ea", "ea2"};
  private static String [] extsHTML = {"html", "htm"};
  
  /**
   * These are public, mutable copies, so any caller that adds or removes an entry changes
   * classification for the whole JVM.
   */
  public static List<String> alExtsAuth = new ArrayList<String>(Arrays.asList(extsAuth));
  public static List<String> alExtsVideo = new ArrayList<String>(Arrays.asList(extsVideo));
  public static List<String> alExtsVideoQT = new ArrayList<String>(Arrays.asList(extsVideoQT));
  public static List<String> alExtsAudio = new ArrayList<String>(Arrays.asList(extsAudio));
  public static List<String> alExtsImage = new ArrayList<String>(Arrays.asList(extsImage));
  public static List<String> alExtsFlash = new ArrayList<String>(Arrays.asList(extsFlash));
  public static List<String> alExtsPackage = new ArrayList<String>(Arrays.asList(extsPackage));
  public static List<String> alExtsEBVideo = new ArrayList<String>(Arrays.asList(extsEBVideo));
  public static List<String> alExtsEBAudio = new ArrayList<String>(Arrays.asList(extsEBAud));
  public static List<String> alExtsHTML = new ArrayList<String>(Arrays.asList(extsHTML));
  
  public static String EMBED_URL_TO_RESOLVE = "@X@EmbeddedFile.location@X@";
  public static String EMBED_DIR = "embedded";
  
  /**
   * Matches a dot followed by word characters. Used with find(), it returns the first such run,
   * not necessarily the last.
   */
  private static String strFileExt = "\\.(\\w+)";
  public static Pattern patternFileExt = Pattern.compile(strFileExt);
  
  /**
   * Captures the value of a quoted src attribute in any tag. The "|" inside the class is a
   * literal, so a pipe would also count as a quote.
   */
  private static String strSRCPattern = "<[^>]*?src=[\"|']{1}([^\"']+)[^<]*?>";
  public static Pattern patternSRC = Pattern.compile(strSRCPattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
  
  static String strParamPattern = "<PARAM NAME=[\"|']?(FileName|Movie|EVFileName|SOUNDFILENAME)[\"|']?.*?VALUE=[\"|']?(.*?)[\"|'|>]";
  public static Pattern patternParam = Pattern.compile(strParamPattern, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
  
  static String strFindFiles = "@X@file_id\\((.+?)\\)@X@"; 
  public static Pattern patternFindFiles = Pattern.compile(strFindFiles);
  
  
  
  
  
  /**
   * File Type critieria
   */
  public final static class FileType extends BbEnum
  {
    private FileType(String enumFieldName)
    {
      super(enumFieldName);
    }
    
    public static FileType[] getValues()
    {
      return (FileType[]) BbEnum.getValues(FileType.class);
    }
    
    public static FileType fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (FileType)BbEnum.fromExternalString(externalString, FileType.class);
    }  
    
    public static final FileType VIDEO = new FileType("VIDEO");
    public static final FileType VIDEO_QT = new FileType("VIDEO_QT");
    public static final FileType AUDIO = new FileType("AUDIO");
    public static final FileType IMAGE = new FileType("IMAGE");
    public static final FileType FLASH = new FileType("FLASH");
    public static final FileType PACKAGE = new FileType("PACKAGE");
    public static final FileType HTML = new FileType("HTML");
    public static final FileType AUTH = new FileType("AUTH");
    public static final FileType UNKNOWN = new FileType("UNKNOWN");
    
  }
  
  /**
   * Safely move a file to a new location.
   * If the destination filename already exists, we generate a new name.
   * @param fileSrc
   * @param fileDest
   * @return
   * @throws IOException
   */
  public static File doSafeFileMove(File fileSrc, File fileDest) throws IOException
  {
    // see if there is an encoded name for the source file
    String fileName = fileDest.getName();
    // A destination with no parent path gives null here, and new File(null) throws
    // NullPointerException.
    File fileDestParent = new File(fileDest.getParent());
    String strEncodedDestFilename = FileUtil.findEncodedFileName(fileDestParent, fileName);

    // A null result means no encoded form of this name exists yet, so the plain encoded name can
    // be used as is.
    if(strEncodedDestFilename == null)
    {
      strEncodedDestFilename = FileUtil.encodeFileName(fileName);
      fileDest = new File(fileDestParent, strEncodedDestFilename);
    }
    else
    {
      // Filename exists already because there is a file with an encoded
      // version of this encoded name.
      String newFileName = fileName;
      int dotPos = fileName.lastIndexOf('.');
      // A name with no dot gets its suffix at its end, as stub_N with no extension.
      if (dotPos < 0)
      {
        dotPos = fileName.length();
      }
      if (dotPos > -1 )
      {
        String fileStub = fileName.substring(0, dotPos);
        String fileExt = fileName.substring(dotPos);

        int i = 1;
        // Tries suffixes in turn until one is free. For example, "a.doc" becomes "a_1.doc", then
        // "a_2.doc", and so on.
        while (strEncodedDestFilename != null) 
        {
          newFileName = fileStub + "_" + String.valueOf(i) + fileExt;
          strEncodedDestFilename = FileUtil.findEncodedFileName(fileDestParent, newFileName);
          fileName = newFileName;
          i++;
        }

        strEncodedDestFilename = FileUtil.encodeFileName(newFileName);
        fileDest = new File(fileDestParent, strEncodedDestFilename);
      }
    }

    FileUtil.moveFile(fileSrc, fileDest);
    return fileDest;
  }
  
  /**
   * Checks whether the file extension is valid.  For example,
   * has the correct extension and format.
   * @param strFileName the filename to check.  
   * @return true if the file name is valid, otherwise false.
   */
  public static boolean isValidContentForEmbed(String strFileName)
  {
    // The extension after the last dot is lowercased, so "clip.MP3" and "a.b.mp3" are judged by "mp3".
    Matcher mFileExt = patternFileExt.matcher(strFileName);
    int dotPos = strFileName.lastIndexOf('.');
    if(dotPos != -1 && mFileExt.find(dotPos))
    {
      String strExtension = mFileExt.group(1).toLowerCase();
      // Only media types count here. Package, HTML, authoring and unknown extensions cannot be
      // embedded.
      if(!alExtsVideo.contains(strExtension) && !alExtsVideoQT.contains(strExtension) && !alExtsAudio.contains(strExtension) && !alExtsImage.contains(strExtension) && !alExtsFlash.contains(strExtension) )
      {
        return false;  
      }
      return true;
    }
    else
    {
      return false;  
    }
  }
  
  
  /**
   * Checks whether the file extension is valid.  For example,
   * has the correct extension and format.
   * @param _fileType the content file type.
   * @return true if the file type is valid, otherwise false.
   */
  public static boolean isValidContentForEmbed(FileType _fileType)
  {
    // Video, QuickTime video, audio, flash and image files can be embedded.
    if(_fileType != FileType.VIDEO && 
       _fileType != FileType.VIDEO_QT && 
       _fileType != FileType.AUDIO && 
       _fileType != FileType.FLASH &&    
       _fileType != FileType.IMAGE)
    {
      // Invalid file type.
      return false;
    }
    
    
    return true;
  }
  
  /**
   * Retrieves the file type for a file, for example, AUDIO, VIDEO_QT.
   * @param strFileName the filename to check, may be null.
   * @return the corresponding file type.
   */
  public static FileType getFileType(String strFileName)
  {
    
    FileType ft = _getFileType(strFileName);
    if(ft != FileType.UNKNOWN)
    {
      return ft;
    }
    
    
    // Falls back to the content system only when the name alone gives no known type. It assumes
    // strFileName is a document id whose document exists.
    if(ContentSystemServiceFactory.getInstance().isContentSystemEnabled())
    {
      return _getFileType(ContentSystemServiceFactory.getInstance().getDocumentManager().getDocument(strFileName).getFileName());
    }
    
    return ft;
  }
  
  
  /**
   * Retrieves the file type for a file, for example, AUDIO, VIDEO_QT.
   * @param strFileName the filename to check, may be null.
   * @return the corresponding file type.
   */
  private static FileType _getFileType(String strFileName)
  {
    if(StringUtil.isEmpty(strFileName))
    {
     return FileType.UNKNOWN; 
    }
    
    Matcher mFileExt = patternFileExt.matcher(strFileName);
    
    // Starting the search at the last dot makes "archive.tar.gz" resolve to "gz" rather than
    // "tar".
    int dotPos = strFileName.lastIndexOf('.');
    if ( dotPos != -1 && mFileExt.find(dotPos))
    {
      // Lowercasing here keeps "Photo.JPG" and "photo.jpg" classified the same way.
      String strExtension = mFileExt.group(1).toLowerCase();
      // Checks run in a fixed order, so the first list that holds the extension decides the type.
      if (alExtsVideo.contains(strExtension)) 
      {
        return FileType.VIDEO;
      }
      
      if (alExtsVideoQT.contains(strExtension))
      {
        return FileType.VIDEO_QT;
      }
      
      if( alExtsAudio.contains(strExtension))
      {
        return FileType.AUDIO;
      }
      
      if(alExtsImage.contains(strExtension))
      {
        return FileType.IMAGE;
      }
      
      if(alExtsFlash.contains(strExtension))
      {
        return FileType.FLASH;
      }
      
      if(alExtsPackage.contains(strExtension))
      {
        return FileType.PACKAGE;
      }
      
      if(alExtsHTML.contains(strExtension))
      {
        return FileType.HTML;
      }
      
      if(alExtsAuth.contains(strExtension))
      {
        return FileType.AUTH;
      }
      
      return FileType.UNKNOWN;
    }
    return FileType.UNKNOWN;
  }
  
  
  /**
   * Workhorse method that identifies which matches are to be changed and which
   * are not.
   * 
   * @param strInput
   * @return
   */
  public static boolean isContentToBeChanged(String strInput)
  {
    if (strInput.startsWith("@") ||
        strInput.startsWith("/") ||
        strInput.matches(".*?://.*?")) 
    {
      return false;
    } 
    return true;
  }
  
  /**
   * Returns a boolean indicating if the there are any internal
   * files missing from a File.
   * @param fileInput the HTML content file to check for missing images.
   * @return returns true if there is an internal image link where the image is missing.
   * @throws IOException thrown if there is a problem reading the content file.
   */
  public static boolean isMissingImagesInFile(File fileInput) throws IOException
  {
    boolean isMissingImages = false;
    StringBuffer sbFileData = new StringBuffer(FileUtil.readStringFromFile(fileInput));
    
    
    Matcher mSRC = patternSRC.matcher(sbFileData.toString());
    while (mSRC.find()) 
    {
      if (isContentToBeChanged(mSRC.group(1)))
      {
        // Relative references are resolved against the HTML file's own directory.
        File fileMissingImage = new File(fileInput.getParent(), mSRC.group(1));
        if(!fileMissingImage.exists())
        {
          isMissingImages = true;
        }
      } 
    }  
   
    return isMissingImages;
  }
  
  
  /**
   * Reports true for any relative reference at all, without checking that the file exists.
   */
  public static boolean isMissingImagesInContentBlock(String source)
  {
    Matcher mSRC = patternSRC.matcher(source);
    while (mSRC.find()) 
    {
      if (isContentToBeChanged(mSRC.group(1))) 
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether the HTML references local resources that are missing
   * from the content's embedded directory.
   * 
   * @param _course
   * @param _content
   * @param strInput
   * @return
   * @throws FileSystemException 
   */
  public static boolean isMissingImagesInHTML( Course _course,
                                               Content _content,
                                               String strInput) throws FileSystemException
  {
    boolean isMissingImages = false;  
    // Builds the complete list just to test whether it is empty.
    if(getMissingImageListFromHTML(_course, _content, strInput).isEmpty() == false)
    {
      isMissingImages = true;
    }
    
    return isMissingImages;
  }

  /**
   * Collects the local resources referenced by the HTML that are missing
   * from the content's embedded directory.
   * 
   * @param _course
   * @param _content
   * @param strInput
   * @return
   * @throws FileSystemException 
   */
  public static List<String> getMissingImageListFromHTML(Course _course,
                                                         Content _content,
                                                         String strInput) throws FileSystemException
  {

    CourseContentFileManager cMgr;
    File contentDir;
    File embededContentDir;
    
    cMgr = (CourseContentFileManager) FileSystemServiceFactory.getInstance()
        .getFileManager(Content.DATA_TYPE);

    contentDir = cMgr.getRootDirectory(_course, _content.getId());
    embededContentDir = new File(contentDir, ContentUtil.EMBED_DIR);
    List<String> alBrokenImages = new ArrayList<String>();

    Matcher mSRC = patternSRC.matcher(strInput);
    while (mSRC.find()) 
    {
      if (isContentToBeChanged(mSRC.group(1))) 
      {
        // When local storage is unavailable, every relative reference counts as broken, and
        // duplicates are not filtered on this path.
        if(!ContentSystemServiceFactory.getInstance().isLocalFileStorageAvailable())
        {
          alBrokenImages.add(mSRC.group(1));  
          continue;
        }
        
        // Relative references are resolved inside the content's "embedded" subdirectory.
        File fileMissingImage = new File(embededContentDir, mSRC.group(1));
        if(!fileMissingImage.exists())
        {
          // Each broken reference is listed only once, in the order it first appears.
          if(!alBrokenImages.contains(mSRC.group(1)))
          {
            alBrokenImages.add(mSRC.group(1));  
          }
        }
      } 
    }
    return alBrokenImages;
  }
}
