/*
 * handleTag runs for both the opening and the closing of each forwarded tag and returns at once
 * both times, so output is never changed; the constructor only stores its context.
 */
package com.exam.text.mxgsataghandler;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Tag handler for the class site's article HTML. Html.fromHtml handles the common tags itself
 * (img included) and passes only the tags it does not know here; those are left out and their
 * text is kept as it is.
 */
public class MxgsaTagHandler implements Html.TagHandler {
	private Context context;

	public MxgsaTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		// 其它标签不做处理
	}
}
