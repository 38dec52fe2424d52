package blackboard.platform.servlet.processing;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Captures text an included resource writes through getWriter into a string; bytes written through
 * getOutputStream are dropped.
 */
public class BbServletResponseWrapper extends HttpServletResponseWrapper 
{	
  private StringBuffer _sb = null;
  private String _contents = "";
  
  public BbServletResponseWrapper(HttpServletResponse res)
  {
    super(res);
  }

  public ServletOutputStream getOutputStream()    
  {        
      ServletOutputStream retStream = new BogusServletOutputStream();
      
      return retStream;
  }

  public PrintWriter getWriter()
  {
    // Each call returns a new writer, and each one resets the shared buffer; every write moves
    // its text to the contents at once, so nothing is left pending in an earlier writer.
    return new CustomWriter(getOutputStream());
  } 
  
  public String getContents()
  {
    return _contents;           
  }

  class BogusServletOutputStream extends ServletOutputStream    
  {        
    public BogusServletOutputStream(){}         
    
    public void write(int b){ 
      
    }

  }
  
  class CustomWriter extends PrintWriter
  {        
    CustomWriter(OutputStream os)
    {
      super(os);
      
      _sb = new StringBuffer();          
    }
    
    public void write(String str) 
    {            
      _sb.append(str);
      
      // Every write, including a single-int write, moves its text to getContents at once.
      _contents = _contents + _sb.toString();            
      
      _sb = new StringBuffer();      
    }
    
    public void write(String str, int off, int len) 
    {
      _sb.append(str, off, len);

      _contents = _contents + _sb.toString();            
      
      _sb = new StringBuffer();      
    }
    
    public void write(int i)
    {
      // The int is a character code, so it is appended as a char: 'A' (65) appends "A".
      _sb.append((char) i);

      _contents = _contents + _sb.toString();            
      
      _sb = new StringBuffer();      
    }

    public void write(char cbuf[], int off, int len) 
    {
      _sb.append(cbuf, off, len);      

      _contents = _contents + _sb.toString();            
      
      _sb = new StringBuffer();      
    }
    
    public void write(char cbuf[]) 
    {
      _sb.append(cbuf);      

      _contents = _contents + _sb.toString();            
      
      _sb = new StringBuffer();      
    }
    
  }  

}
