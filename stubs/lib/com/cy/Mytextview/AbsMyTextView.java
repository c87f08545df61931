// 外部文字控件库(com.cy.Mytextview)的小型替代, 为本应用编写: 显示文章正文的 TextView。
package com.cy.Mytextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AbsMyTextView extends TextView {

	public AbsMyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示整段文字 */
	public void SetText(String text) {
		setText(text);
	}
}
