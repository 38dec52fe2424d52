/*
 * Sends a notification as one email built from a NotificationMessenger, recording failures in the
 * messenger's exception list instead of throwing. send fills a BbMail, stores it on the messenger
 * if none was set, and sends it; if a receipt is requested, it then mails the sender a copy
 * listing who received it. Both recipient report methods read the sent and failed lists from that
 * stored mailer, so they depend on send having run.
 */
package blackboard.ls.ews.service;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.ls.ews.NotificationMessenger;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.email.BbMail;
import blackboard.platform.email.BbMailManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.List;

import javax.mail.internet.AddressException;

public class EmailMessageService extends NotificationMessageService { 
	
	public static NotificationMessageService getInstance() {
		return NotificationMessageService.getInstance(EmailMessageService.class);
	}
	
	@Override
	public void send(NotificationMessenger nm) {
	    			
		String courseId = nm.getCourseId();
		User sender = nm.getSender();
		List<User> recipients = nm.getRecipients();
		List<String> externals = nm.getExternals();
		List<File> attachments = nm.getAttachments();
		boolean sendReceipt = nm.isSendReceipt();
		String subject = nm.getSubject();
		String messageText = nm.getMessageText();
		
		BbMail mailer;
		
		// Reuses a mailer already on the messenger; otherwise creates one and stores it there so
		// the recipient report methods can read its results later.
		if(null != nm.getMailer()) {
			mailer = nm.getMailer();
		} else {		
			mailer = BbMailManagerFactory.getInstance().createMessage();
			nm.setMailer(mailer);
		}
		
    	mailer.setFrom(sender);
		
		// With a receipt, the sender is left out of the BCC list because a separate receipt email
		// goes to them after the send; external addresses are BCC'd in both branches.
		if(sendReceipt) {
			mailer.doNotBccSender();
			mailer.addBccUsersExcludingSender(sender, recipients);
			for(String bcc : externals) {
				mailer.addBcc(bcc);
			}
		} else {
			mailer.addBccUsers(recipients);
			for(String bcc : externals) {
				mailer.addBcc(bcc);
			}
		}
		
		mailer.setRecipientAlias(courseId);
		mailer.setSubject(subject);
		mailer.setBody(messageText);
			
		try {
			addAttachmentsToEmailObj(attachments, mailer);
			mailer.send();

			// The receipt goes out only if the main send returned without throwing, and an error
			// from it never reaches the exception list.
			if(sendReceipt) {
				try {
					sendReceiptMessage(nm);
				}
				catch(Exception re) {
						// do nothing
				}
			}
		} catch (ValidationException e) {
			nm.getExceptionList().add(e);
		} catch (AddressException e) {
			nm.getExceptionList().add(e);
		} catch (Exception e) {
			nm.getExceptionList().add(e);
		}

	}

	/**
	 * Adds each file by its absolute path. The list must not be null, and an empty list adds
	 * nothing.
	 */
	private void addAttachmentsToEmailObj(List<File> filesUploaded, BbMail mail) {

		if(!filesUploaded.isEmpty()) {
			for(File f : filesUploaded) {
				mail.addAttachment(f.getAbsolutePath());
			}
      	}
	}
	
	/**
	 * Builds a fresh mail to the sender with the same subject and attachments. Its body starts
	 * with the successful recipients of the first mailer, so it must run after that mailer has
	 * sent.
	 */
	private void sendReceiptMessage(NotificationMessenger nm) {
	      
		try {
			
			User sender = nm.getSender();
			
			// create a new email for the sender and set up the email parameters
		    BbMail receiptEmail = BbMailManagerFactory.getInstance().createMessage();
	      	receiptEmail.setFrom(sender);
	      	receiptEmail.setTo(sender.getEmailAddress());

	      	receiptEmail.setRecipientAlias(nm.getCourseId());
	      	receiptEmail.setSubject(nm.getSubject());
	      	
	      	// prepend who the message was successfully sent to
	      	receiptEmail.setBody(getSuccessfulRecipients(nm) + "\n" + "\n" + nm.getMessageText());
	      		      	
			addAttachmentsToEmailObj(nm.getAttachments(), receiptEmail);
	      	// send the receipt back to sender
	      	receiptEmail.send();
			
		} catch (Exception e) {
			// log and move on
			LogServiceFactory.getInstance().logDebug("Error sending receipt email.", e);
		}


	}

	@Override
	public String getSuccessfulRecipients(NotificationMessenger nm) {
		BbMail mailer = nm.getMailer();
		
		String localizedNamesOfUsers = getUserStr(LocaleManagerFactory.getInstance().getLocale(), mailer.getSentUsers(), ", ");
		StringBuilder allRecipients = new StringBuilder(localizedNamesOfUsers);
		
		String externalAddresses = getEmailStr(mailer.getSentEmailsAddresses(), ", ");
		if(StringUtil.notEmpty(externalAddresses)) {
			if(allRecipients.length() > 0) {
				allRecipients.append(", ");
			}
			allRecipients.append(externalAddresses);
		}
		return allRecipients.toString();
	}
	
	@Override
	public String getFailedRecipients(NotificationMessenger nm) {
		BbMail mailer = nm.getMailer();
		
		String localizedNamesOfUsers = getUserStr(LocaleManagerFactory.getInstance().getLocale(), mailer.getFailedUsers(), ", ");
		StringBuilder allRecipients = new StringBuilder(localizedNamesOfUsers);
		
		String externalAddresses = getEmailStr(mailer.getFailedEmailAddressess(), ", ");
		if(StringUtil.notEmpty(externalAddresses)) {
			if(allRecipients.length() > 0) {
				allRecipients.append(", ");
			}
			allRecipients.append(externalAddresses);
		}
		return allRecipients.toString();
	}

	/**
	 * Appends the separator after every element except the last; a null or empty list gives an
	 * empty string.
	 */
	private static String getUserStr(BbLocale locale , List<User> users, String separator)
    {
		StringBuffer names = new StringBuffer();
		
		if(null != users && !users.isEmpty()) {
			int lastElementIndex = users.size() -1;
			for(int i = 0; i<users.size(); i++)
			{
				User user = users.get(i);
		        names.append(locale.formatName(user, BbLocale.Name.SHORT));
	            if(i !=  lastElementIndex ){
	            	names.append(separator);
	            }      	
			}
		}
		return names.toString();
    }
	
	private static String getEmailStr(List<String> addresses, String separator) {

		StringBuffer names = new StringBuffer();
		
		if(null != addresses && !addresses.isEmpty()) {
			int lastElementIndex = addresses.size() -1;
			for(int i = 0; i<addresses.size(); i++)
			{
		        names.append(addresses.get(i));
	            if(i !=  lastElementIndex ){
	            	names.append(separator);
	            }      	
			}
		}
		return names.toString();

    }
}
