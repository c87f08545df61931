// 外部库 kSOAP2(org.ksoap2) 的小型替代, 为本应用编写: 一个带命名属性的 SOAP 元素。
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * 请求时是方法元素及其参数; 应答时是一个元素, 其子元素依次为属性:
 * 只含文本的子元素为 String, 含子元素的为嵌套的 SoapObject, 空元素为没有属性的 SoapObject
 */
public class SoapObject {
	final String namespace;
	final String name;
	final ArrayList<String> names = new ArrayList<String>();
	final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		return addProperty(propertyInfo.name, propertyInfo.value);
	}

	SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	/** 空元素为空串, 否则为 name{属性=值; ...} */
	@Override
	public String toString() {
		// kSOAP2 prints name{} for a SoapObject without properties, while this stub gives an empty
		// string.
		if (values.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
