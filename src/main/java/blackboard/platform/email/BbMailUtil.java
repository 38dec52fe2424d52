package blackboard.platform.email;

import blackboard.platform.BbServiceManager;
import blackboard.util.ExceptionUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * A helper class that allows a Java- and SMTP-personal to send email. This is a command line
 * utility that sends a message using BbMail. It takes two or three arguments. The first is the path
 * and filename of the email message to send. The second is the smtp server to use to send the
 * email. The optional third is the encoding of the message. The email message file holds header
 * lines followed by the body; the header ends with the Subject line. For example a simple message
 * file might be as follows: To: recipient@mail.example From: sender@mail.example Subject: Test
 * This is message number 1!
 */
public class BbMailUtil
{
  private static final String FILE_ENCODING = "UTF-8";
  private static final String FROM_TEXT = "From: ";
  private static final String TO_TEXT = "To: ";
  private static final String BCC_TEXT = "Bcc: ";
  private static final String CC_TEXT = "Cc: ";
  private static final String SUBJECT_TEXT = "Subject: ";
  private static final String ATTACHMENT_TEXT = "Attach: ";

  /**
   * Usage: java BbMailUtil mailfile.dat host [encoding]
   */
  public static void main(String[] args)
  {
    // With fewer than two arguments nothing is sent. The encoding argument is optional, and when
    // it is absent BbMail keeps its own default.
    if(args.length < 2)
    {
      System.out.println("usage: java BbMailUtil <message_body_filename> <smtp_server> <encoding>*");
      return;
    }
    try
    {
      BbMail mail = new BbMail();
      mail.setSmtpHost(args[1]);
      if(args.length > 2)
        mail.setEncoding(args[2]);
      BbMailUtil.parseBody(args[0], mail);
      mail.send();
    }
    catch(Exception e)
    {
      // Every failure, including a missing message file, ends here and is written to a log file
      // beside the message file instead of being rethrown.
      BbMailUtil.logErrorToFile(args[0], e);
    }
    finally
    {
      // The service manager is shut down whether the send succeeded or failed.
      BbServiceManager.shutdown();
    }
  }

  /**
   * Parses a simple STMP message body. Format is standard SMTP format: headerline: headervalue
   * 
   * @param fileName file to parse
   * @throws IOException
   */
  private static void parseBody(String fileName, BbMail mail) throws IOException
  {
    BufferedReader buffReader = null;
    String str;

    // NOTE: attachments are handled also.
    // the header is read up to and including the Subject line; everything after it is the body.
    // header lines that match no known prefix are ignored

    // file encoding is explictly declared because we support localized email

    buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), FILE_ENCODING));
    try
    {
    boolean stillInHeader = true;
    // The header stops at the first Subject line, so any header lines after it become part of the
    // body. If there is no Subject line, the whole file is read as header and the body is never
    // set.
    while(stillInHeader && (str = buffReader.readLine()) != null)
    {
      if(str.startsWith(TO_TEXT))
        mail.setTo(commaToStringList(str.substring(TO_TEXT.length())));
      else if(str.startsWith(FROM_TEXT))
        mail.setFrom(str.substring(FROM_TEXT.length()));
      else if(str.startsWith(CC_TEXT))
        mail.setCc(commaToStringList(str.substring(CC_TEXT.length())));
      else if(str.startsWith(BCC_TEXT))
        mail.setBcc(commaToStringList(str.substring(BCC_TEXT.length())));
      else if(str.startsWith(SUBJECT_TEXT))
      {
        mail.setSubject(str.substring(SUBJECT_TEXT.length()));
        stillInHeader = false;
      }
      else if(str.startsWith(ATTACHMENT_TEXT))
      {
        String tempStr = str.substring(ATTACHMENT_TEXT.length());

        // parse the attachment entry:
        // <file_to_attach> [| name_when_emailed]
        int pipeIdx = tempStr.indexOf("|");
        // The entry is split at the first pipe only, without trimming. "a.pdf|Report.pdf" attaches
        // a.pdf under the name Report.pdf.
        if(pipeIdx != -1)
          mail.addAttachment(tempStr.substring(0, pipeIdx), tempStr.substring(pipeIdx + 1));
        else
          mail.addAttachment(tempStr);
      }
    }

    // the message body has no restrictions at this time. The body is read
    // line by line and appended together. Blank lines are not ignored.

    while((str = buffReader.readLine()) != null)
    {
      // The inner loop reads the rest of the file, so the outer loop runs at most once. Lines are
      // joined with "\n" and there is no trailing newline.
      StringBuffer messageBodyBuffer = new StringBuffer(str);
      while((str = buffReader.readLine()) != null)
        messageBodyBuffer.append("\n" + str);
      mail.setBody(messageBodyBuffer.toString());
    }
    }
    finally
    {
      buffReader.close();
    }
  }

  /**
   * Parses a comma seperated list of strings and returns a List of the trimmed strings.
   * 
   * @param csl - comma sepeerated list of string.
   * @return the List. Each item was separated with a ',' token.
   */
  private static List commaToStringList(String csl)
  {
    // Consecutive commas give no entry, but a blank entry between commas is trimmed to an empty
    // string. "a, ,b,,c" gives "a", "", "b", "c".
    StringTokenizer cslToken = new StringTokenizer(csl, ",");
    List stringList = new ArrayList();
    while(cslToken.hasMoreTokens())
    {
      String cslTokenStr = cslToken.nextToken().trim();
      stringList.add(cslTokenStr);
    }
    return stringList;
  }

  /**
   * An internal error message logging routine. The stack trace of the exception is written to a
   * file named "mail.log" in the same directory as the body file.
   * 
   * @param fileName - the original file that an error occured on.
   * @param e - the Exception to stringify.
   */
  private static void logErrorToFile(String fileName, Exception e)
  {
    try
    {
      File mailFile = new File(fileName);
      // For a bare file name the parent is null, and the log is created in the working directory.
      // Each error overwrites the previous log.
      File logFile = new File(mailFile.getParentFile(), "mail.log");
      FileWriter mailLog = new FileWriter(logFile);
      mailLog.write(ExceptionUtil.getStackTrace(e));
      mailLog.close();
    }
    catch(Exception ex)
    {
      // If the log cannot be written, the original exception goes to standard error instead.
      e.printStackTrace();
    }
  }
}
