package jp.co.ixvomex.common;

import android.support.multidex.MultiDexApplication;

/**
 * アプリBeanクラス
 */
public class AppBean extends MultiDexApplication {

	/**
	 * The native library loads once with this class, before any native method such as playSE can
	 * be called.
	 */
	static
	{
		System.loadLibrary("MyGame");	
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
    public native static void playSE();
}
