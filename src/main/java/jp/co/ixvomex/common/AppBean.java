/*
 * Multidex application class that loads the native "MyGame" library when the class loads. On start
 * it installs an AdprofitAnalyzer as the shared AAnalyze.analyzer.
 */
package jp.co.ixvomex.common;

import android.support.multidex.MultiDexApplication;

import jp.co.ixvomex.analyze.AAnalyze;
import jp.co.ixvomex.analyze.AdprofitAnalyzer;
import jp.co.ixvomex.util.OSServiceHelpers;

/**
 * アプリBeanクラス
 */
public class AppBean extends MultiDexApplication {

	static
	{
		System.loadLibrary("MyGame");	
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AAnalyze.analyzer = new AdprofitAnalyzer(this, OSServiceHelpers.getAppliIdNative());
	}
    public native static void playSE();
}
