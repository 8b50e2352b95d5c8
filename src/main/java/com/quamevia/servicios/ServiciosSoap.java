/*
 * Sends a SOAP request body over HTTP or HTTPS and returns the response body as a string, through
 * six static variants that differ only in transport setup: proxy, connect timeout, SOAPAction
 * value, HTTP Basic credentials, or a client certificate from a keystore. Each variant keeps the
 * same order: open the connection, set every header, write the UTF-8 body, then read the reply.
 * When the server answers with an error status and supplies a body, that body is returned like a
 * success body, so a SOAP fault reaches the caller as text. The two private helpers turn a
 * keystore file into key managers for the certificate variants.
 */
package com.quamevia.servicios;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Base64;

/**
 * 
 * Clase para consumo de servicios SOAP
 *
 */
public class ServiciosSoap {

	/**
	 * With useProxy the request goes through an HTTP proxy at ipProxy on port 8080; otherwise it
	 * connects directly. timeout is the connect timeout in milliseconds, where 0 waits
	 * indefinitely. A tipoWS of 1 adds an empty SOAPAction header; any other value sends none.
	 */
	public static String invocarServicio(String EndPoint,String Peticion, int tipoWS,boolean useProxy, String ipProxy, int timeout) throws Exception{
		URL url = null;
		HttpURLConnection uc = null;
		OutputStreamWriter out = null;
		StringBuffer responseBuf = null;
		Reader in = null;
		InputStream is = null;
		Proxy proxy = null;
		char[] buf = null;
		int len = 0;
		url  = new URL(EndPoint);
		
		if(useProxy) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ipProxy, 8080));
			uc = (HttpURLConnection) url.openConnection(proxy);		
		}else{
			uc = (HttpURLConnection) url.openConnection();
		}
		uc.setConnectTimeout(timeout);
		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setUseCaches(false);
		uc.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		switch(tipoWS) {
        	case 1:
	    		uc.setRequestProperty("SOAPAction", "");
	        break;
	    }
		// All headers must be set before getOutputStream, because opening the stream connects, and
		// a later setRequestProperty would throw IllegalStateException.
		out = new OutputStreamWriter(uc.getOutputStream(),"UTF-8");
		out.write(Peticion);
		out.flush();
		out.close();
		// getInputStream throws for HTTP error statuses. The error stream then carries the
		// server's body, and the original IOException is rethrown only when no such body exists.
		try {
		     is = uc.getInputStream();
		} catch (IOException e) {
			// No 200	
			is = uc.getErrorStream();
			if (is == null) throw e;
		}
		in = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		// The reply is decoded as UTF-8 whatever charset the response declares, and is read in
		// 1024-char chunks until end of stream, so the whole body is held in memory.
		len = 0;
		responseBuf = new StringBuffer();
		buf = new char[1024];
		while ((len = in.read(buf)) != -1) responseBuf.append(buf, 0, len);
		in.close();
		return responseBuf.toString();
	}
	
	/**
	 * protocolo goes to SSLContext.getInstance, so a name the JVM does not support raises
	 * NoSuchAlgorithmException before any connection. Null key and trust managers mean no client
	 * certificate is offered and the JVM's default trust store judges the server certificate. With
	 * tipoWS 1 the caller's SOAPAction is sent.
	 */
	public static String invocarServicioHttps(String endPoint,String peticion, int tipoWS, boolean useProxy ,String ipProxy, final String userProxy, final String passProxy, int portProxy, String SOAPAction,String protocolo,int timeout) throws KeyManagementException, NoSuchAlgorithmException, IOException { 
        SSLContext ctx = SSLContext.getInstance(protocolo);
        ctx.init(null, null, new SecureRandom());
        int len = 0;
        HttpsURLConnection conn;
		URL url = new URL(endPoint);

		if(useProxy){
			// userProxy and passProxy are read only when a credential challenge arrives, so a null
			// passProxy throws at that moment rather than here.
			Authenticator authenticator = new Authenticator() {

    			@Override
    			public PasswordAuthentication getPasswordAuthentication() {
    				return (new PasswordAuthentication(userProxy,passProxy.toCharArray()));
    			}
    		};
    		// setDefault replaces the JVM-wide authenticator, so these credentials are offered to
    		// any other connection in the process that requests authentication until another call
    		// replaces them.
    		Authenticator.setDefault(authenticator);

    		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ipProxy, portProxy));
    		// An endpoint that is not https makes this cast throw ClassCastException.
    		conn = (HttpsURLConnection) url.openConnection(proxy);
    		conn.setConnectTimeout(timeout);
    		conn.setSSLSocketFactory(ctx.getSocketFactory());
		}else{
			conn = (HttpsURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
    		conn.setSSLSocketFactory(ctx.getSocketFactory());
		}
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		switch(tipoWS) {
		case 1:
			conn.setRequestProperty("SOAPAction", SOAPAction);
			break;
		}
		OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
		out.write(peticion);
		out.flush();
		out.close();
		InputStream is;
		try {
			is = conn.getInputStream();
		} catch (IOException e) {
			is = conn.getErrorStream();
			if (is == null) throw e;
		}
		Reader in = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		len = 0;
		StringBuffer responseBuf = new StringBuffer();
		char[] buf = new char[1024];
		while ((len = in.read(buf)) != -1) responseBuf.append(buf, 0, len);
		in.close();

		return responseBuf.toString();
	}
	
	/**
	 * Same flow as invocarServicio, but tipoWS 1 sends the caller's SOAPAction, and no connect
	 * timeout is set, so the connection keeps its default.
	 */
	public static String invocarServicioSoapAction(String EndPoint,String Peticion, int tipoWS, boolean useProxy, String ipProxy, String SOAPAction) throws Exception{
		URL url = null;
		HttpURLConnection uc = null;
		OutputStreamWriter out = null;
		StringBuffer responseBuf = null;
		Reader in = null;
		InputStream is = null;
		Proxy proxy = null;
		char[] buf = null;
		int len = 0;
		url  = new URL(EndPoint);

		if(useProxy) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ipProxy, 8080));
			uc = (HttpURLConnection) url.openConnection(proxy);
		}else{
			uc = (HttpURLConnection) url.openConnection();
		}
		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setUseCaches(false);
		uc.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		switch(tipoWS) {
		case 1:
			uc.setRequestProperty("SOAPAction", SOAPAction);
			break;
		}
		out = new OutputStreamWriter(uc.getOutputStream(),"UTF-8");
		out.write(Peticion);
		out.flush();
		out.close();
		try {
			is = uc.getInputStream();
		} catch (IOException e) {
			// No 200
			is = uc.getErrorStream();
			if (is == null) throw e;
		}
		in = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		len = 0;
		responseBuf = new StringBuffer();
		buf = new char[1024];
		while ((len = in.read(buf)) != -1) responseBuf.append(buf, 0, len);
		in.close();
		return responseBuf.toString();
	}

	/**
	 * usuario and password are trimmed, joined with a colon and Base64-encoded from their bytes in
	 * the platform default charset. For example, "u" and "p" give "Basic " plus the encoding of
	 * "u:p". A null value for either throws before any connection opens.
	 */
	public static String invocarServicioConCredenciales(String EndPoint, String Peticion, int tipoWS, boolean useProxy, String ipProxy, String usuario, String password) throws Exception {
		URL url = null;
		HttpURLConnection uc = null;
		OutputStreamWriter out = null;
		StringBuffer responseBuf = null;
		Reader in = null;
		InputStream is = null;
		Proxy proxy = null;
		char[] buf = null;
		int len = 0;
		byte[] authEncBytes = Base64.encodeBase64((usuario.trim()+":"+password.trim()).getBytes());
	    String authStringEnc = new String(authEncBytes);
		url  = new URL(EndPoint);
		if(useProxy) {
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ipProxy, 8080));
			uc = (HttpURLConnection) url.openConnection(proxy);
		}else{
			uc = (HttpURLConnection) url.openConnection();
		}
		// Set before the body stream is opened, because headers cannot change once the connection
		// is open.
		uc.setRequestProperty("Authorization", "Basic "+authStringEnc);
		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setUseCaches(false);
		uc.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		switch(tipoWS) {
		case 1:
			uc.setRequestProperty("SOAPAction", "");
			break;
		}
		out = new OutputStreamWriter(uc.getOutputStream(),"UTF-8");
		out.write(Peticion);
		out.flush();
		out.close();
		try {
			is = uc.getInputStream();
		} catch (IOException e) {
			// No 200
			is = uc.getErrorStream();
			if (is == null) throw e;
		}
		in = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		len = 0;
		responseBuf = new StringBuffer();
		buf = new char[1024];
		while ((len = in.read(buf)) != -1) responseBuf.append(buf, 0, len);
		in.close();
		return responseBuf.toString();
	}
	
	/**
	 * Key managers come from a keystore under the oracle.j2ee.home config directory. The "SSL"
	 * context presents that certificate and trusts servers through the default trust managers.
	 * typeCer is the KeyStore type, such as JKS or PKCS12. The endpoint must be https, or the cast
	 * below fails.
	 */
	public static String invocarServicioConCertificado(String EndPoint,String Peticion, int tipoWS, boolean useProxy, String ipProxy,String keyStoreFileName, String keyStorePassword, String typeCer) throws Exception{
		URL url = null;
		SSLContext sc = null;
		OutputStreamWriter out = null;
		StringBuffer responseBuf = null;
		Reader in = null;
		InputStream is = null;
		char[] buf = null;
		int len = 0;
		KeyManager[] keyManagers = null;

		keyManagers = generarLLavesAdministrador(keyStoreFileName, keyStorePassword,typeCer);
		sc = SSLContext.getInstance("SSL");
		sc.init(keyManagers, null, new SecureRandom());
		url  = new URL(EndPoint);
		HttpsURLConnection uc = (HttpsURLConnection) (useProxy ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ipProxy, 8080))) : url.openConnection());
		uc.setSSLSocketFactory(sc.getSocketFactory());

		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setUseCaches(false);
		uc.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		switch(tipoWS) {
		case 1:
			uc.setRequestProperty("SOAPAction", "");
			break;
		}
		out = new OutputStreamWriter(uc.getOutputStream(),"UTF-8");
		out.write(Peticion);
		out.flush();
		out.close();
		try {
			is = uc.getInputStream();
		} catch (IOException e) {
			// No 200
			is = uc.getErrorStream();
			if (is == null) throw e;
		}

		in = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		len = 0;
		responseBuf = new StringBuffer();
		buf = new char[1024];
		while ((len = in.read(buf)) != -1) responseBuf.append(buf, 0, len);
		in.close();
		return responseBuf.toString();
	}
	
	/**
	 * Works like invocarServicioConCertificado, except that the keystore is read from the
	 * jboss.server.base.dir config directory and an empty SOAPAction header is sent on every call.
	 */
	public static String invocarServicioConLlaves(String EndPoint, String Peticion, int tipoWS, boolean useProxy, String ipProxy, String keyStoreFileName, String keyStorePassword,String typeKs) throws Exception{
		SSLContext sc = null;
		HttpsURLConnection uc = null;
		URL url = null;
		InputStream is = null;
		Reader in = null;
		StringBuffer responseBuf = null;
		char[] buf = null;
		OutputStreamWriter out = null;
		KeyManager[] keyManagers = null;
		
		keyManagers = generarLLavesAdministradorJboss(keyStoreFileName, keyStorePassword,typeKs);
		sc = SSLContext.getInstance("SSL");
		sc.init(keyManagers, null, new SecureRandom());
		url = new URL(EndPoint);
		
		uc = (HttpsURLConnection) (useProxy ? url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ipProxy, 8080))) : url.openConnection());
		uc.setSSLSocketFactory(sc.getSocketFactory());
		uc.setDoOutput(true);
		uc.setDoInput(true);
		uc.setUseCaches(false);
		uc.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
		uc.setRequestProperty("SOAPAction", "");

		out = new OutputStreamWriter(uc.getOutputStream(),"UTF-8");
		out.write(Peticion);
		out.flush();
		out.close();
		try {
		     is = uc.getInputStream();
		} catch (IOException e) {
			// No 200
			is = uc.getErrorStream();
			if (is == null) throw e;
		}
		in = new BufferedReader(new InputStreamReader(is,Charset.forName("UTF-8")));
		int len = 0;
		responseBuf = new StringBuffer();
		buf = new char[1024];
		while ((len = in.read(buf)) != -1) responseBuf.append(buf, 0, len);
		in.close();
		return responseBuf.toString();

	}
	
	/**
	 * The path is the oracle.j2ee.home property, or "C:" when unset, then config, then the file
	 * name. With the property unset on Windows, cliente.jks resolves to C:\config\cliente.jks.
	 * keyStorePassword both unlocks the store and recovers the private keys, so key entries must
	 * share it. The finally closes the file even when load fails.
	 */
	private static KeyManager[] generarLLavesAdministrador(String keyStoreFileName, String keyStorePassword,String typeCer) throws Exception{
		InputStream inputStream = null;
		KeyStore keyStore = null;
		KeyManagerFactory keyManagerFactory = null;
		String ruta = System.getProperty("oracle.j2ee.home", "C:") + File.separator + "config" + File.separator + keyStoreFileName;

		inputStream = new FileInputStream(ruta);
		keyStore = KeyStore.getInstance(typeCer);
		try {
			keyStore.load(inputStream, keyStorePassword.toCharArray());
		} finally {
			inputStream.close();
		}
		keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
		return keyManagerFactory.getKeyManagers();
	}
	
	/**
	 * Identical to generarLLavesAdministrador, except that the base directory comes from
	 * jboss.server.base.dir, again falling back to "C:".
	 */
	private static KeyManager[] generarLLavesAdministradorJboss(String keyStoreFileName, String keyStorePassword,String typeCer) throws Exception{
		InputStream inputStream = null;
		KeyStore keyStore = null;
		KeyManagerFactory keyManagerFactory = null;
		String ruta = System.getProperty("jboss.server.base.dir", "C:") + File.separator + "config" + File.separator + keyStoreFileName;

		inputStream = new FileInputStream(ruta);
		keyStore = KeyStore.getInstance(typeCer);
		try {
			keyStore.load(inputStream, keyStorePassword.toCharArray());
		} finally {
			inputStream.close();
		}
		keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagerFactory.init(keyStore, keyStorePassword.toCharArray());
		return keyManagerFactory.getKeyManagers();
	}
	
}
