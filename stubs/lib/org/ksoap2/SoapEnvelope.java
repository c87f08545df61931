// 外部库 kSOAP2(org.ksoap2) 的小型替代, 为本应用编写: SOAP 1.1 信封, 只含应用用到的成员。
package org.ksoap2;

import java.io.IOException;
import java.io.Writer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kSOAP2's write takes an XmlSerializer, while this stub's takes a Writer.
 */
public abstract class SoapEnvelope {
	/** SOAP 1.1 */
	public static final int VER11 = 110;
	/** SOAP 1.1 信封的命名空间 */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** 应答 Body 中的第一个元素 */
	public Object bodyIn;
	/** 要发送的 Body 内容 */
	public Object bodyOut;

	public final int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** 写出整个请求信封 */
	public abstract void write(Writer writer) throws IOException;

	/** 从停在文档开头的解析器读入应答信封, 设置 bodyIn; 应答为 SOAP Fault 时抛 IOException */
	public abstract void parse(XmlPullParser parser) throws IOException, XmlPullParserException;
}
