// 外部库 kSOAP2(org.ksoap2) 的小型替代, 为本应用编写: 经 HttpURLConnection 收发 SOAP 1.1 信封。
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpTransportSE {
	private final String url;
	/** 连接与读取超时(毫秒) */
	private final int timeout;
	/** 调试开关, 此处不保留报文 */
	public boolean debug;

	public HttpTransportSE(String url) {
		this(url, 20000);
	}

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	/**
	 * POST envelope.bodyOut, 把应答读入 envelope.bodyIn。
	 * 超时抛 SocketTimeoutException, 拒绝连接抛 ConnectException, SOAP Fault 或 HTTP 错误抛 IOException,
	 * 应答不是 SOAP 信封时抛 XmlPullParserException
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		Writer writer = new OutputStreamWriter(request, "UTF-8");
		envelope.write(writer);
		writer.flush();
		byte[] body = request.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// kSOAP2 sends soapAction unchanged, while this stub wraps it in double quotes.
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();

			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				InputStream err = conn.getErrorStream();
				if (err != null) {
					try {
						envelope.parse(newParser(err)); // 带 Fault 的应答在此抛出 faultstring
					} catch (XmlPullParserException e) {
						// 不是 SOAP 信封, 按 HTTP 错误报告
					} finally {
						err.close();
					}
				}
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				envelope.parse(newParser(in));
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static XmlPullParser newParser(InputStream in) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		return parser;
	}
}
