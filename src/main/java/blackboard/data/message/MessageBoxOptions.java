/*
 * Holds a message box's signature settings, backed by two files in the box's directory: a
 * ".useSig" marker whose presence alone turns the signature on, and a ".signature" file holding
 * its text. initMessageBoxOptions reads both, the setters change only the in-memory values, and
 * save writes them back.
 */
package blackboard.data.message;

import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;

import java.io.File;
import java.io.IOException;

/**
 * The MessageBoxOptions is the custom object associated to the MessageBox.  It
 * is used to store any additional options for the MessageBox.
 *
 */
public final class MessageBoxOptions 
{
  
  private boolean _useSig;
  private String _sig;
  
  private File _useSigFile;
  private File _sigFile;
  
  // prevent instantiation: use initMessageBoxOptions
  private MessageBoxOptions()
  {
    
  }
  
  static MessageBoxOptions initMessageBoxOptions(final MessageBox box) throws IOException
  {
    final MessageBoxOptions options = new MessageBoxOptions();
    options._useSigFile = new File(box.getDirectory(), ".useSig");
    // Only existence matters; the marker's contents are never read.
    options._useSig = options._useSigFile.exists();
    options._sigFile = new File(box.getDirectory(), ".signature");
    // Defaults to an empty string when no signature file exists, so getSignature does not return
    // null right after init.
    options._sig = "";
    if (options._sigFile.exists())
    {
      options._sig = FileUtil.readStringFromFile(options._sigFile);
    }
    
    return options;
  }
  
  public boolean getUseSignature() {
    return _useSig;
  }

  public void setUseSignature(boolean useSig) {
    this._useSig = useSig;
  }

  public String getSignature() {
    return _sig;
  }

  public void setSignature(String sig) {
    this._sig = sig;
  }
  
  public void save() throws IOException
  {
    // The marker is created or deleted only when its presence disagrees with the flag.
    if (_useSig && !_useSigFile.exists())
    {
      FileUtil.createNewFile(_useSigFile, false);
    }
    else if (!_useSig && _useSigFile.exists())
    {
      FileUtilEx.deleteFile(_useSigFile);
    }
   
    // A non-null signature, even an empty one, is written to the signature file; null leaves any
    // existing file as it is.
    if (null != _sig)
    {
      FileUtil.writeStringToFile(_sig, _sigFile);
    }
  }
  
}
