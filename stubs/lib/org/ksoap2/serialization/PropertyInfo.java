// 外部库 kSOAP2(org.ksoap2) 的小型替代, 为本应用编写: 一个请求参数(名称、类型、值)。
package org.ksoap2.serialization;

public class PropertyInfo {
	String name;
	Object type;
	Object value;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Object type) {
		this.type = type;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
