/*
 * Wraps ksoap2 calls to a SOAP 1.1 web service. Each call builds one request from a method name
 * and named parameters and posts it to the shared static endpoint. The reply becomes a
 * reflectively filled response object, a single string, or a list of string arrays split on a
 * delimiter. Every method reads the static URL, NAMESPACE and SoapAction, so setSoapServer must
 * run before any call that needs another server, and its change affects all later calls from any
 * instance. Most failures are caught: the trace is printed and the method returns null, an empty
 * string or a default, sometimes after posting a toast through the given activity.
 */
package com.exam.internet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.Toast;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AndroidSoap {
	/**
	 * Endpoint used by every call; replaced only through setSoapServer.
	 */
	private static String URL = "http://203.0.113.16:82/AndroidService.asmx";
	private static String NAMESPACE = "http://service.example/webservice";
	/**
	 * Prefix for the SOAPAction header; each call appends the method name to it, so it has to end
	 * with "/".
	 */
	private static String SoapAction = "http://service.example/webservice/";

	/**
	 * Replaces the endpoint and namespace for every later call in the process, and derives the
	 * action prefix by appending "/": a space of "urn:a" gives the prefix "urn:a/", so method
	 * GetUser is called with action "urn:a/GetUser".
	 */
	public static void setSoapServer(String url, String space) {
		URL = url;
		NAMESPACE = space;
		SoapAction = space + "/";
	}

	/**
	 * Sends one complex parameter under parmName with type requestClass and maps the reply into a
	 * new responseClass instance. addMapping ties requestClassName in NAMESPACE to requestClass so
	 * the envelope can serialize parmValue. responseClass needs a public no-arg constructor and a
	 * public setProperty(int, Object). Returns null when the reply has no properties or anything
	 * fails. responseClassName is not used.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object RpcSoapObject(String methodName, String parmName,
			String requestClassName, Class requestClass, Object parmValue,
			String responseClassName, Class responseClass, Activity activity) {
		Object resultValue = null;
		Integer parmCount = 0;

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;
		// 创建SoapObject对象
		SoapObject soapRequest = new SoapObject(NAMESPACE, methodName);

		PropertyInfo pi = new PropertyInfo();
		pi.setName(parmName);
		pi.setType(requestClass);
		pi.setValue(parmValue);
		soapRequest.addProperty(pi);

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope soapResponse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// Only this method turns on ksoap2's .NET compatibility mode; every other method sets it
		// off.
		soapResponse.dotNet = true; // 使用 .NET 编码方式
		soapResponse.bodyOut = transport;
		// 将请求对象放入信封
		soapResponse.setOutputSoapObject(soapRequest);
		// 给传输对象指定序列化转换器
		soapResponse.addMapping(NAMESPACE, requestClassName, requestClass);
		try {
			// 调用WebService方法
			transport.call(SoapAction + methodName, soapResponse);
			// 通过getResponse()方法获得到解析后的对象
			SoapObject responseParm = (SoapObject) soapResponse.getResponse();
			// 将封装在soapObject中的数据封装如自定义的类中
			parmCount = responseParm.getPropertyCount();
			// With zero properties no instance is created, so an empty reply returns null, the
			// same as a failure.
			if (parmCount > 0) {
				Object responseValue = responseClass.newInstance();
				Class[] setPropertyParams = { int.class, Object.class };
				Method setPropertyMethod = responseClass.getMethod("setProperty",
						setPropertyParams);

				// Reply order sets the field index: property 0 goes to setProperty(0, ...), so
				// responseClass's index mapping has to match the server's element order.
				for (int i = 0; i < parmCount; i++) {
					setPropertyMethod.invoke(responseValue, i,
							responseParm.getProperty(i));
				}
				resultValue = responseValue;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "服务器连接超时,请稍后再试!", Toast.LENGTH_LONG).show();
				}
			});
		}

		return resultValue;
	}

	/**
	 * Parallel-array variant: parameter i is sent with name parmKey[i], type parmClass[i] and
	 * value parmValue[i]. parmClass and parmValue need at least parmKey.length entries, or
	 * ArrayIndexOutOfBoundsException is thrown before the try. The reply is mapped through
	 * responseClass.setProperty as in the single-parameter version, but with .NET mode off and no
	 * type mapping. responseClassName is unused.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object RpcSoapObject(String methodName, String[] parmKey,
			Object[] parmClass, String[] parmValue, String responseClassName,
			Class responseClass, Activity activity) {
		Object resultValue = null;
		Integer parmCount = 0;

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;
		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < parmKey.length; i++) {
			pi.setName(parmKey[i]);
			pi.setType(parmClass[i]);
			pi.setValue(parmValue[i]);
			soapObject.addProperty(pi);
			// A fresh PropertyInfo is made per parameter because addProperty keeps the reference.
			// Reusing one object would make every added entry show the last name and value.
			pi = new PropertyInfo();
		}

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope soapResponse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		soapResponse.dotNet = false; // 不使用 .NET 编码方式
		soapResponse.bodyOut = transport;
		// 将请求对象放入信封
		soapResponse.setOutputSoapObject(soapObject);

		try {
			// 调用WebService方法
			transport.call(SoapAction + methodName, soapResponse);
			// 通过getResponse()方法获得到解析后的对象
			SoapObject responseParm = (SoapObject) soapResponse.getResponse();
			// 将封装在soapObject中的数据封装如自定义的类中
			parmCount = responseParm.getPropertyCount();
			if (parmCount > 0) {
				Object responseValue = responseClass.newInstance();
				Class[] setPropertyParams = { int.class, Object.class };
				Method setPropertyMethod = responseClass.getMethod("setProperty",
						setPropertyParams);

				for (int i = 0; i < parmCount; i++) {
					setPropertyMethod.invoke(responseValue, i,
							responseParm.getProperty(i));
				}
				resultValue = responseValue;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "服务器连接超时,请稍后再试!", Toast.LENGTH_LONG)
							.show();
				}
			});
		}
		return resultValue;
	}

	/**
	 * Uses a 15000 ms timeout and reads bodyIn directly instead of getResponse. Returns the text
	 * of the body's first property, or "" when there are none. A timeout or refused connection
	 * returns a network error message as the result instead of throwing. activity is not used.
	 */
	public String RpcSoapString(String methodName, String[] parmKey,
			Object[] parmClass, String[] parmValue, Activity activity) {
		String resultValue = "";

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(URL, 15000);
		transport.debug = true;
		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < parmKey.length; i++) {
			pi.setName(parmKey[i]);
			pi.setType(parmClass[i]);
			pi.setValue(parmValue[i]);
			soapObject.addProperty(pi);
			pi = new PropertyInfo();
		}

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope soapResponse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		soapResponse.dotNet = false; // 不使用 .NET 编码方式
		soapResponse.bodyOut = transport;
		// 将请求对象放入信封
		soapResponse.setOutputSoapObject(soapObject);

		try {
			// 调用WebService方法
			transport.call(SoapAction + methodName, soapResponse);
			// 取得响应体
			SoapObject responseParm = (SoapObject) soapResponse.bodyIn;

			// 取第一个属性作为返回字符串
			if (responseParm.getPropertyCount() > 0) {
				// Uses toString, so a nested object comes back as ksoap2's text form of it rather
				// than a single value.
				resultValue = responseParm.getProperty(0).toString();
			}
		} catch (Exception e) {
			// 读取服务器请求数据出错，直接提示用户
			e.printStackTrace();
			// A timeout and a refused connection get distinct messages. An unknown host, a parse
			// error or a failed cast leaves the result "".
			if (e instanceof SocketTimeoutException) {
				resultValue = ("网络链接异常,请稍后再试!");
			} else if (e instanceof ConnectException) {
				resultValue = ("网络链接异常!");
			}
		}
		return resultValue;
	}

	/**
	 * Uses a 15000 ms timeout and splits the text of each reply property on "|" into one row:
	 * "12|Ann|90" becomes {"12","Ann","90"}. Returns an empty list for a reply with no properties
	 * and null if the call or parse fails. Every exception is caught here even though the method
	 * declares throws Exception.
	 */
	@SuppressLint("ShowToast")
	public ArrayList<String[]> RpcSoapList(String methodName, String[] parmKey,
			Object[] parmClass, String[] parmValue, Activity activity)
			throws Exception {
		ArrayList<String[]> resultValue = null;
		Integer parmCount = 0;

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(URL, 15000);
		transport.debug = true;
		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < parmKey.length; i++) {
			pi.setName(parmKey[i]);
			pi.setType(parmClass[i]);
			pi.setValue(parmValue[i]);
			soapObject.addProperty(pi);
			pi = new PropertyInfo();
		}

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope soapResponse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		soapResponse.dotNet = false; // 不使用 .NET 编码方式
		soapResponse.bodyOut = transport;
		// 将请求对象放入信封
		soapResponse.setOutputSoapObject(soapObject);

		try {
			// 调用WebService方法
			transport.call(SoapAction + methodName, soapResponse);
			// 通过getResponse()方法获得到解析后的对象
			SoapObject responseParm = (SoapObject) soapResponse.getResponse();

			// 每个属性按"|"拆分成字符串数组
			parmCount = responseParm.getPropertyCount();
			// The list is created only after getResponse succeeds, so null signals failure and an
			// empty list signals no data.
			resultValue = new ArrayList<String[]>(parmCount);
			if (parmCount > 0) {
				for (int i = 0; i < parmCount; i++) {
					// String.split drops trailing empty fields, so "a|b||" gives {"a","b"} and
					// rows can differ in length.
					String[] row = responseParm.getProperty(i)
							.toString().split("\\|");
					resultValue.add(row);
				}
			}
		} catch (Exception e) {
			// 读取服务器请求数据出错，直接提示用户
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				Toast.makeText(activity, "连接服务器超时,请检查网络", Toast.LENGTH_LONG);
			} else if (e instanceof UnknownHostException) {
				Toast.makeText(activity, "未知服务器,请检查配置", Toast.LENGTH_LONG);
			}
		}
		return resultValue;
	}

	/**
	 * Like RpcSoapList, but with no timeout argument, reading bodyIn, and splitting each property
	 * on the literal ">=": "a>=b>=c" gives {"a","b","c"}. Returns null on failure, and failures
	 * other than I/O and parse errors also post a toast.
	 */
	public ArrayList<String[]> RpcSoapStringList(String methodName,
			String[] parmKey, Object[] parmClass, String[] parmValue,
			Activity activity) {
		ArrayList<String[]> resultValue = null;
		Integer parmCount = 0;

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;
		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < parmKey.length; i++) {
			pi.setName(parmKey[i]);
			pi.setType(parmClass[i]);
			pi.setValue(parmValue[i]);
			soapObject.addProperty(pi);
			pi = new PropertyInfo();
		}

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope soapResponse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		soapResponse.dotNet = false; // 不使用 .NET 编码方式
		soapResponse.bodyOut = transport;
		// 将请求对象放入信封
		soapResponse.setOutputSoapObject(soapObject);

		try {
			// 调用WebService方法
			transport.call(SoapAction + methodName, soapResponse);
			// 取得响应体
			SoapObject responseParm = (SoapObject) soapResponse.bodyIn;
			// 每个属性按">="拆分成字符串数组
			parmCount = responseParm.getPropertyCount();
			resultValue = new ArrayList<String[]>();
			if (parmCount > 0) {
				for (int i = 0; i < parmCount; i++) {
					String[] row = responseParm.getProperty(i)
							.toString().split("\\>=");
					resultValue.add(row);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast.makeText(activity, "服务器连接超时,请稍后再试!", Toast.LENGTH_LONG)
							.show();

				}
			});
		}
		return resultValue;
	}

	/**
	 * Sends the same request and splits rows the same way as RpcSoapStringList, then flattens them
	 * with Arrays.deepToString: rows {"a","b"} and {"c"} become "[[a, b], [c]]". Returns "" if the
	 * list was never built.
	 */
	public String RpcSoapStringList1(String methodName, String[] parmKey,
			Object[] parmClass, String[] parmValue, Activity activity) {
		ArrayList<String[]> resultValue = null;
		Integer parmCount = 0;

		// 创建HttpTransportSE对象，传递WebService服务器地址
		HttpTransportSE transport = new HttpTransportSE(URL);
		transport.debug = true;
		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

		PropertyInfo pi = new PropertyInfo();
		for (int i = 0; i < parmKey.length; i++) {
			pi.setName(parmKey[i]);
			pi.setType(parmClass[i]);
			pi.setValue(parmValue[i]);
			soapObject.addProperty(pi);
			pi = new PropertyInfo();
		}

		// 创建SoapSerializationEnvelope对象，同时指定soap版本号
		SoapSerializationEnvelope soapResponse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		soapResponse.dotNet = false; // 不使用 .NET 编码方式
		soapResponse.bodyOut = transport;
		// 将请求对象放入信封
		soapResponse.setOutputSoapObject(soapObject);

		try {
			// 调用WebService方法
			transport.call(SoapAction + methodName, soapResponse);
			// 取得响应体
			SoapObject responseParm = (SoapObject) soapResponse.bodyIn;
			// 每个属性按">="拆分成字符串数组
			parmCount = responseParm.getPropertyCount();
			resultValue = new ArrayList<String[]>();
			if (parmCount > 0) {
				for (int i = 0; i < parmCount; i++) {
					String[] row = responseParm.getProperty(i)
							.toString().split("\\>=");
					resultValue.add(row);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					Toast.makeText(activity, "服务器连接超时,请稍后再试!", Toast.LENGTH_LONG)
							.show();

				}
			});
		}
		return resultValue == null ? "" : Arrays.deepToString(resultValue.toArray());
	}

	/**
	 * Static version of RpcSoapList: it splits on "|" with a 15000 ms timeout but never uses
	 * activity, so no instance is needed. Every exception is printed and gives null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList<String[]> RpcSoapList1(String methodName,
            String[] parmKey, Object[] parmClass, String[] parmValue,
            Activity activity) throws Exception {
        ArrayList<String[]> resultValue = null;
        Integer parmCount = 0;

        // 创建HttpTransportSE对象，传递WebService服务器地址
        HttpTransportSE transport = new HttpTransportSE(URL, 15000);
        transport.debug = true;
        // 创建SoapObject对象
        SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

        PropertyInfo pi = new PropertyInfo();
        for (int i = 0; i < parmKey.length; i++) {
            pi.setName(parmKey[i]);
            pi.setType(parmClass[i]);
            pi.setValue(parmValue[i]);
            soapObject.addProperty(pi);
            pi = new PropertyInfo();
        }
        // 创建SoapSerializationEnvelope对象，同时指定soap版本号
        SoapSerializationEnvelope soapResponse = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        soapResponse.dotNet = false; // 不使用 .NET 编码方式
        soapResponse.bodyOut = transport;
        // 将请求对象放入信封
        soapResponse.setOutputSoapObject(soapObject);
        try {
            // 调用WebService方法
            transport.call(SoapAction + methodName, soapResponse);
            // 通过getResponse()方法获得到解析后的对象
            SoapObject responseParm = (SoapObject) soapResponse.getResponse();
            // 每个属性按"|"拆分成字符串数组
            parmCount = responseParm.getPropertyCount();
            resultValue = new ArrayList<String[]>(parmCount);
            if (parmCount > 0) {
                for (int i = 0; i < parmCount; i++) {
                    String[] row = responseParm.getProperty(i)
                            .toString().split("\\|");
                    resultValue.add(row);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resultValue;
    }
}
