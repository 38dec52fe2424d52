package blackboard.platform.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.test.TestPlatform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: BbMailUtil main parses a message file into a BbMail and sends it through the given SMTP
 * host; failures go to mail.log beside the file. No SMTP peer is available here, so the send is
 * followed up to the transport: a host that refuses the connection. main shuts the services
 * down, so it runs in its own JVM.
 */
class BbMailUtilTest
{
  @TempDir
  File _dir;

  private String send(String message, String host) throws Exception
  {
    File msg = new File(_dir, "message.txt");
    Files.write(msg.toPath(), message.getBytes(StandardCharsets.UTF_8));
    File log = new File(_dir, "mail.log");
    log.delete();
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path"), "-Dbbservices_config=" + TestPlatform.SERVICES,
        BbMailUtil.class.getName(), msg.getPath(), host).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor(), out);
    assertTrue(log.exists(), out);
    return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void aParsedMessageIsHandedToTheSmtpTransportOfTheGivenHost() throws Exception
  {
    File attachment = new File(_dir, "report.txt");
    Files.write(attachment.toPath(), "data".getBytes(StandardCharsets.UTF_8));
    String log = send("To: a@example.com, b@example.com\nCc: c@example.com\nFrom: sender@example.com\nAttach: "
                      + attachment.getPath() + "|Report.txt\nSubject: Test\nLine 1\n\nLine 3\n", "127.0.0.1");
    assertTrue(log.contains("MailConnectException: Couldn't connect to host, port: 127.0.0.1, 25"), log);
  }

  @Test
  void aMessageWithoutSenderFailsBeforeTheTransport() throws Exception
  {
    String log = send("To: a@example.com\nSubject: Test\nBody\n", "127.0.0.1");
    assertTrue(log.startsWith("The sender e-mail address is missing or not valid."), log);
  }
}
