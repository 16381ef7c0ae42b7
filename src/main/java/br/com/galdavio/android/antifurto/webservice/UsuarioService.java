/*
 * Calls the enviarEmail SOAP operation by posting a hand-built envelope over HTTP, then pulls the
 * first return or fault text out of the reply with a regular expression. Every outcome comes back
 * as a string: the operation's answer, a SOAP fault message, "HTTP" plus the status code when
 * neither is found, or the exception's text.
 */
package br.com.galdavio.android.antifurto.webservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cliente SOAP do servico web UsuarioService. A propriedade de sistema antifurto.webservice.url
 * aponta para outro endereco.
 */
public class UsuarioService {
	/**
	 * The optional prefix accepts namespaced tags, and the capture stops at the next '<'. A reply
	 * containing <ns:enviarEmailReturn>OK</ns:enviarEmailReturn> yields OK.
	 */
	private static final Pattern RETORNO = Pattern
			.compile("<(?:\\w+:)?(?:enviarEmailReturn|faultstring)>([^<]*)<");
	private String url;

	public UsuarioService(String url) {
		// A set system property wins over the given address, and it is read only at construction.
		this.url = System.getProperty("antifurto.webservice.url", url);
	}

	/**
	 * A resposta da operacao enviarEmail, ou o texto do erro quando a chamada falha.
	 */
	public String enviarEmail(String para, String assunto, String copia, String texto) {
		try {
			String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soapenv:Body><enviarEmail>" + elemento("para", para)
					+ elemento("assunto", assunto) + elemento("copia", copia)
					+ elemento("texto", texto)
					+ "</enviarEmail></soapenv:Body></soapenv:Envelope>";
			HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
			conexao.setRequestMethod("POST");
			conexao.setDoOutput(true);
			conexao.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			conexao.setRequestProperty("SOAPAction", "enviarEmail");
			OutputStream saida = conexao.getOutputStream();
			saida.write(envelope.getBytes("UTF-8"));
			saida.close();
			int codigo = conexao.getResponseCode();
			// Statuses of 400 and up deliver their body, such as a SOAP fault, on the error
			// stream. That stream may be null, and the loop then reads nothing.
			InputStream entrada = codigo < 400 ? conexao.getInputStream()
					: conexao.getErrorStream();
			ByteArrayOutputStream resposta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int lidos; entrada != null && (lidos = entrada.read(buffer)) != -1;) {
				resposta.write(buffer, 0, lidos);
			}
			conexao.disconnect();
			Matcher retorno = RETORNO.matcher(resposta.toString("UTF-8"));
			if (!retorno.find()) {
				return "HTTP " + codigo;
			}
			// &amp; is decoded last, so a literal &amp;lt; becomes &lt; and not <.
			return retorno.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		} catch (Exception e) {
			return e.toString();
		}
	}

	private static String elemento(String nome, String valor) {
		// Ampersands are escaped first so the & of each added entity is not escaped again: a<b&c
		// becomes a&lt;b&amp;c. A null value gives an empty element.
		String texto = valor == null ? "" : valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + nome + ">" + texto + "</" + nome + ">";
	}
}
