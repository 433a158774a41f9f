/*
 * Opens an InputStream for a reference URI after resolving it against a base URI. Local "file"
 * URIs are read from disk, "http" URIs are fetched over a URLConnection, and any other scheme
 * returns null. The proxy fields set through setHttpProxy affect only HTTP fetches. Host and port
 * go into JVM-wide system properties for the request, and user and password become a Basic
 * Proxy-Authorization header. The fragment is stripped before either fetch.
 */
package org.beltavex.xdsec.extension.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.beltavex.xdsec.core.exception.ResourceResolverException;
import org.beltavex.xdsec.util.JavaUtils;
import org.apache.xml.utils.URI;

/**
 * <p/>
 * 用于处理DOM URI 资源引用的<code>URIProcessor</code>实现 <br>
 */
public class URIProcessorImpl implements URIProcessor {

	private String proxyHost;

	private String proxyPort;

	private String proxyUser;

	private String proxyPass;

	public InputStream process(String uri, String baseURI)
			throws ResourceResolverException {
		// The file check runs first; a URI that is neither file nor http yields null rather than
		// an error.
		if (this.isLocalFile(uri, baseURI)) {
			return this.processLocalFile(uri, baseURI);
		} else if (this.isHTTP(uri, baseURI)) {
			return this.processHTTP(uri, baseURI);
		}

		return null;
	}

	public void setHttpProxy(String host, String port) {
		this.setHttpProxy(host, port, null, null);
	}

	public void setHttpProxy(String host, String port, String username,
			String pwd) {
		this.proxyHost = host;
		this.proxyPort = port;
		this.proxyUser = username;
		this.proxyPass = pwd;
	}

	/**
	 * 判断给定URI是否为指向HTTP协议的
	 * 
	 * @param uri
	 * @param baseURI
	 * @return
	 */
	private boolean isHTTP(String uri, String baseURI) {
		try {
			URI uriNew = null;

			// With no base, the URI must be absolute by itself; otherwise a relative reference
			// such as "a.xml" is resolved against the base.
			if ((baseURI == null) || "".equals(baseURI)) {
				uriNew = new URI(uri);
			} else {
				uriNew = new URI(new URI(baseURI), uri);
			}

			if (!uriNew.getScheme().equals("http")) {
				return false;
			}
		} catch (URI.MalformedURIException ex) {
			return false;
		}

		return true;
	}

	/**
	 * 通过HTTP获取URI所指向的资源
	 * 
	 * @param uri
	 * @param BaseURI
	 * @return
	 * @throws ResourceResolverException
	 */
	protected InputStream processHTTP(String uri, String BaseURI)
			throws ResourceResolverException {
		try {
			boolean useProxy = false;

			// A proxy is set only when both host and port are present. User and password without
			// them still add the header but change no proxy properties.
			if ((this.proxyHost != null) && (this.proxyPort != null)) {
				useProxy = true;
			}

			String oldProxySet = (String) java.lang.System.getProperties()
					.get("http.proxySet");
			String oldProxyHost = (String) java.lang.System.getProperties()
					.get("http.proxyHost");
			String oldProxyPort = (String) java.lang.System.getProperties()
					.get("http.proxyPort");
			// The earlier values are put back after the request only when all three properties
			// existed before this call.
			boolean switchBackProxy = (oldProxySet != null)
					&& (oldProxyHost != null) && (oldProxyPort != null);

			if (useProxy) {
				java.lang.System.getProperties().put("http.proxySet", "true");
				java.lang.System.getProperties().put("http.proxyHost",
						this.proxyHost);
				java.lang.System.getProperties().put("http.proxyPort",
						this.proxyPort);
			}

			URI uriNew;

			if ((BaseURI == null) || "".equals(BaseURI)) {
				uriNew = new URI(uri);
			} else {
				uriNew = new URI(new URI(BaseURI), uri);
			}

			// Copying the URI and clearing its fragment keeps "#..." out of the URL sent to the
			// server.
			URI uriNewNoFrag = new URI(uriNew);

			uriNewNoFrag.setFragment(null);

			java.net.URL url = new URL(uriNewNoFrag.toString());

			URLConnection urlConnection = url.openConnection();

			if ((this.proxyUser != null) && (this.proxyPass != null)) {
				// Credentials are joined as "user:pass" and Base64-encoded for the Basic scheme.
				String password = this.proxyUser + ":" + this.proxyPass;
				String encodedPassword = JavaUtils
						.Base64Encode(password.getBytes());

				urlConnection.setRequestProperty("Proxy-Authorization",
						"Basic " + encodedPassword);
			}

			// Reading these headers makes the connection fetch the response before the stream is
			// taken; their values are not kept.
			urlConnection.getHeaderField("Content-Type");
			urlConnection.getHeaderField("Content-Length");
			InputStream result = urlConnection.getInputStream();

			// switch back the proxy
			if (switchBackProxy) {
				java.lang.System.getProperties().put("http.proxySet",
						oldProxySet);
				java.lang.System.getProperties().put("http.proxyHost",
						oldProxyHost);
				java.lang.System.getProperties().put("http.proxyPort",
						oldProxyPort);
			}

			return result;
		} catch (java.net.MalformedURLException ex) {
			throw new ResourceResolverException("generic.EmptyMessage");
		} catch (java.io.IOException ex) {
			throw new ResourceResolverException("generic.EmptyMessage");
		}
	}

	/**
	 * Returns true if the URI is file resource.
	 * 
	 * @param uri
	 * @param baseURI
	 * @return
	 */
	private boolean isLocalFile(String uri, String baseURI) {
		try {
			// Any exception while resolving or reading the scheme, for example from an unparsable
			// URI, makes this false.
			URI uriNew = new URI(new URI(baseURI), uri);

			if (!uriNew.getScheme().equals("file")) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 通过URI获取本地文件资源
	 * 
	 * @param uri
	 * @param BaseURI
	 * @return
	 * @throws ResourceResolverException
	 */
	protected InputStream processLocalFile(String uri, String BaseURI)
			throws ResourceResolverException {
		try {
			URI uriNew = new URI(new URI(BaseURI), uri);
			URI uriNewNoFrag = new URI(uriNew);

			uriNewNoFrag.setFragment(null);
			
			// The fragment-free URI text is mapped to a filesystem path. Any failure, including a
			// missing file, becomes a ResourceResolverException with an empty message.
			String fileName = translateUriToFilename(uriNewNoFrag.toString());
			FileInputStream result = new FileInputStream(fileName);

			return result;
		} catch (Exception e) {
			throw new ResourceResolverException("");
		}
	}

	/**
	 * 将URI所指向的资源路径的分隔符替换为系统识别的字符
	 * 
	 * @param uri
	 * @return
	 */
	private static String translateUriToFilename(String uri) {
		String subStr = uri.substring("file:".length());
		while (subStr.startsWith("//")) {
			subStr = subStr.substring(1);
		}
		if ((subStr.length() > 2) && (subStr.charAt(0) == '/')
				&& (subStr.charAt(2) == ':')) {
			subStr = subStr.substring(1);
		}
		try {
			// '+' is escaped first because URLDecoder turns a bare '+' into a space, and a literal
			// plus in a path must survive decoding.
			subStr = java.net.URLDecoder.decode(subStr.replace("+", "%2B"),
					"UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// UTF-8 is always available
		}
		subStr = subStr.replace('/', File.separatorChar);
		return subStr;
	}
}
