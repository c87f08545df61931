/*
 * Declares two callbacks, each handing a Bundle to its implementer.
 */
package com.exam.fragment.mydoc;

import android.os.Bundle;

public interface FragmentCallBack {
	
	public void callbackFun1(Bundle b);
	
	public void callbackFun2(Bundle bundle);
	
}
