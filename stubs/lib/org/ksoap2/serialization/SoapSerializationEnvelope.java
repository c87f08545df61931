// 外部库 kSOAP2(org.ksoap2) 的小型替代, 为本应用编写: 写出请求信封、把应答信封读成 SoapObject。
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.Writer;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET 编码方式; 参数总以方法命名空间下的无前缀子元素写出, 两种方式写法相同 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** 应答一律读成 SoapObject / String, 不需要类型映射 */
	@SuppressWarnings("rawtypes")
	public void addMapping(String namespace, String name, Class clazz) {
	}

	/** bodyIn 的第一个属性(如 MethodResult), 没有时为 null */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	@Override
	public void write(Writer w) throws IOException {
		SoapObject method = (SoapObject) bodyOut;
		w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		w.write("<soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
		w.write("<" + method.name + " xmlns=\"" + escape(method.namespace) + "\">");
		for (int i = 0; i < method.names.size(); i++) {
			String name = method.names.get(i);
			Object value = method.values.get(i);
			if (value == null) {
				w.write("<" + name + "/>");
			} else {
				w.write("<" + name + ">" + escape(value.toString()) + "</" + name + ">");
			}
		}
		w.write("</" + method.name + "></soap:Body></soap:Envelope>");
	}

	@Override
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName())) {
			readElement(p, new StringBuilder());
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (p.nextTag() != XmlPullParser.START_TAG) {
			return; // 空的 Body
		}
		SoapObject body = readElement(p, new StringBuilder());
		// kSOAP2 keeps a Fault in bodyIn as a SoapFault, which getResponse then throws. This stub
		// throws a plain IOException here and leaves bodyIn null.
		if (ENV.equals(body.namespace) && "Fault".equals(body.name)) {
			throw new IOException("SOAP Fault: " + faultString(body));
		}
		bodyIn = body;
	}

	/** 只含文本的元素读成 String, 否则读成 SoapObject(空元素为没有属性的 SoapObject) */
	private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		StringBuilder text = new StringBuilder();
		SoapObject obj = readElement(p, text);
		// kSOAP2 returns text-only values as SoapPrimitive, while this stub returns a plain
		// String.
		return obj.getPropertyCount() > 0 || text.length() == 0 ? obj : text.toString();
	}

	/** 读当前 START_TAG 起的元素, 子元素成为属性, 文本追加到 text; 停在它的 END_TAG 上 */
	private static SoapObject readElement(XmlPullParser p, StringBuilder text)
			throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
		for (int type = p.next(); type != XmlPullParser.END_TAG; type = p.next()) {
			if (type == XmlPullParser.START_TAG) {
				String name = p.getName();
				obj.addProperty(name, readValue(p));
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", p, null);
			}
		}
		return obj;
	}

	private static String faultString(SoapObject fault) {
		for (int i = 0; i < fault.names.size(); i++) {
			if ("faultstring".equals(fault.names.get(i))) {
				return fault.values.get(i).toString();
			}
		}
		return fault.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
