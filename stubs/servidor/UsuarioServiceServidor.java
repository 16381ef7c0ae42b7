/*
 * Stand-in for the maker's web service (AppServer/services/UsuarioService), which can't be had:
 * a small SOAP server on this machine that takes enviarEmail, refuses a request without a valid
 * recipient, hands the mail on to the SMTP server it is given, and answers SUCESSO only when that
 * worked.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class UsuarioServiceServidor implements HttpHandler {
	public static final String CAMINHO = "/AppServer/services/UsuarioService";
	private final HttpServer servidor;
	private final Session sessao;
	private final AtomicInteger pedidos = new AtomicInteger();

	public UsuarioServiceServidor(int porta, String smtpHost, int smtpPorta) throws Exception {
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", smtpHost);
		props.setProperty("mail.smtp.port", String.valueOf(smtpPorta));
		sessao = Session.getInstance(props);
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext(CAMINHO, this);
		servidor.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + servidor.getAddress().getPort() + CAMINHO;
	}

	/** Number of enviarEmail requests taken so far. */
	public int getPedidos() {
		return pedidos.get();
	}

	public void parar() {
		servidor.stop(0);
	}

	@Override
	public void handle(HttpExchange troca) {
		String resposta;
		try {
			pedidos.incrementAndGet();
			Document pedido = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(troca.getRequestBody());
			String para = valor(pedido, "para");
			resposta = enviar(para, valor(pedido, "assunto"), valor(pedido, "texto"));
		} catch (Exception e) {
			resposta = "ERRO: " + e.getMessage();
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><enviarEmailResponse><enviarEmailReturn>"
				+ resposta.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</enviarEmailReturn></enviarEmailResponse></soapenv:Body></soapenv:Envelope>";
		try {
			byte[] corpo = envelope.getBytes("UTF-8");
			troca.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			troca.sendResponseHeaders(200, corpo.length);
			OutputStream saida = troca.getResponseBody();
			saida.write(corpo);
			saida.close();
		} catch (Exception e) {
			troca.close();
		}
	}

	private String enviar(String para, String assunto, String texto) {
		InternetAddress destinatario;
		try {
			destinatario = new InternetAddress(para, true);
		} catch (Exception e) {
			return "ERRO: destinatario invalido: " + para;
		}
		try {
			MimeMessage mensagem = new MimeMessage(sessao);
			mensagem.setFrom(new InternetAddress("suporte@app.example"));
			mensagem.setRecipient(Message.RecipientType.TO, destinatario);
			mensagem.setSubject(assunto, "UTF-8");
			mensagem.setText(texto, "UTF-8");
			Transport.send(mensagem);
			return "SUCESSO";
		} catch (Exception e) {
			return "ERRO: " + e.getMessage();
		}
	}

	private static String valor(Document pedido, String nome) {
		return pedido.getElementsByTagName(nome).getLength() == 0 ? ""
				: pedido.getElementsByTagName(nome).item(0).getTextContent();
	}
}
