package blackboard.platform.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.test.TestPlatform;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BbMailUtil main parses a message file into a BbMail and sends it through the SMTP server
 * given as its argument (here a GreenMail server on a free port, as host:port); failures go to
 * mail.log beside the file. main shuts the services down, so it runs in its own JVM.
 */
class BbMailUtilTest
{
  @TempDir
  File _dir;

  GreenMail _smtp;

  @BeforeEach
  void startSmtp()
  {
    _smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    _smtp.start();
  }

  @AfterEach
  void stopSmtp()
  {
    _smtp.stop();
  }

  /** Runs main on the message; returns what it wrote to mail.log, or null if it wrote none. */
  private String send(String message) throws Exception
  {
    File msg = new File(_dir, "message.txt");
    Files.write(msg.toPath(), message.getBytes(StandardCharsets.UTF_8));
    File log = new File(_dir, "mail.log");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "-Dbbservices_config=" + TestPlatform.SERVICES,
        BbMailUtil.class.getName(), msg.getPath(), "localhost:" + _smtp.getSmtp().getPort())
        .redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor(), out);
    return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : null;
  }

  @Test
  void aParsedMessageArrivesWithItsRecipientsBodyAndAttachment() throws Exception
  {
    File attachment = new File(_dir, "report.txt");
    Files.write(attachment.toPath(), "data".getBytes(StandardCharsets.UTF_8));
    assertNull(send("To: a@example.com, b@example.com\nCc: c@example.com\nFrom: sender@example.com\nAttach: "
                    + attachment.getPath() + "|Report.txt\nSubject: Test\nLine 1\n\nLine 3\n"));

    // one delivery each to a, b, c and the sender's own Bcc copy
    MimeMessage[] received = _smtp.getReceivedMessages();
    assertEquals(4, received.length);
    MimeMessage m = received[0];
    assertArrayEquals(InternetAddress.parse("a@example.com, b@example.com"), m.getRecipients(Message.RecipientType.TO));
    assertArrayEquals(InternetAddress.parse("c@example.com"), m.getRecipients(Message.RecipientType.CC));
    assertArrayEquals(InternetAddress.parse("sender@example.com"), m.getFrom());
    assertEquals("Test", m.getSubject());
    MimeMultipart mixed = (MimeMultipart) m.getContent();
    MimeMultipart text = (MimeMultipart) mixed.getBodyPart(0).getContent();
    assertEquals("Line 1\n\nLine 3", text.getBodyPart(0).getContent().toString().replace("\r\n", "\n"));
    assertEquals("Report.txt", mixed.getBodyPart(1).getFileName());
    assertEquals("data", mixed.getBodyPart(1).getContent());
  }

  @Test
  void aMessageWithoutSenderFailsBeforeTheTransport() throws Exception
  {
    String log = send("To: a@example.com\nSubject: Test\nBody\n");
    assertTrue(log.startsWith("The sender e-mail address is missing or not valid."), log);
    assertEquals(0, _smtp.getReceivedMessages().length);
  }
}
