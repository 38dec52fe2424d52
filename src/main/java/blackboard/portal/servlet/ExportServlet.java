/*
 * Streams the file named by the file_name request parameter back as application/octet-stream, but
 * only when that file lies inside the platform's recycle directory. Any failure, including a
 * missing parameter (new File(null) throws NullPointerException) or a path outside that directory,
 * is rethrown as a ServletException after the content type has been set.
 */
package blackboard.portal.servlet;

import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportServlet extends HttpServlet
{
  public void service(HttpServletRequest req, HttpServletResponse res)
    throws ServletException
  {
    res.setContentType("application/octet-stream");
    try {
      String fileName = req.getParameter("file_name");
      File absFile = new File(fileName);
      // The export (Export.toTempFile) is a temporary file: only files below the recycle folder,
      // which holds the platform's temporary folders, are sent.
      File tempDir = FileSystemServiceFactory.getInstance().getRecycleDirectory();
      if (!FileUtil.isFileInsideDirectory(tempDir, absFile)) {
        throw new FileSystemException("Requested file is outside the temporary folders");
      }

      ServletOutputStream out = res.getOutputStream();
      FileUtil.writeFileToStream(absFile, out);
      out.flush();
      return;
    } catch (Exception e) {
      throw new ServletException(e);
    }
  }
}
