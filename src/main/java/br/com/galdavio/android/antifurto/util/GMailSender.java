/*
 * Sends mail over authenticated SMTP. The constructor fixes the server settings and builds a
 * session that uses this object as its authenticator. sendMail builds and sends one UTF-8 message
 * per call and lets any failure reach the caller.
 */
package br.com.galdavio.android.antifurto.util;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Envia e-mail por SMTP autenticado, no servidor do Gmail; as propriedades de sistema
 * antifurto.smtp.host, antifurto.smtp.port e antifurto.smtp.ssl apontam para outro servidor.
 */
public class GMailSender extends Authenticator {
	private String user;
	private String password;
	private Session session;

	public GMailSender(String user, String password) {
		this.user = user;
		this.password = password;
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		// These system properties are read only here, so they must be set before the sender is
		// built. The defaults are port 465 with SSL on.
		props.setProperty("mail.smtp.host", System.getProperty("antifurto.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("antifurto.smtp.port", "465"));
		props.setProperty("mail.smtp.ssl.enable", System.getProperty("antifurto.smtp.ssl", "true"));
		props.setProperty("mail.smtp.auth", "true");
		// Because mail.smtp.auth is true, the session asks this authenticator for the stored
		// credentials when it connects.
		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	/**
	 * Synchronized, so concurrent sends on one instance go out one at a time. Recipients may be a
	 * comma-separated list, and an unparsable address throws before anything is sent.
	 */
	public synchronized void sendMail(String subject, String body, String sender, String recipients)
			throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject, "UTF-8");
		message.setText(body, "UTF-8");
		Transport.send(message);
	}
}
