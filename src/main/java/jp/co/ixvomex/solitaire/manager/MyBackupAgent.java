/*
 * Registers the app's two database files and three preference files with the Android backup
 * service, and runs each backup and restore while holding one shared static lock. requestBackup
 * lets other code report changed data through the activity currently shown.
 */
package jp.co.ixvomex.solitaire.manager;

import android.app.Activity;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import jp.co.ixvomex.util.MyHelpers;

public class MyBackupAgent extends BackupAgentHelper {
    private static final String TAG = MyBackupAgent.class.getSimpleName();
    public static boolean restoring;
    /**
     * Package-visible, so other code in this package can synchronize on it to keep its own file
     * writes from overlapping a backup or restore.
     */
    static final Object lock = new Object();
    public static String prefsFileName = "Cocos2dxPrefsFile";

    // Allocate the helpers and add them to the backup agent
    @Override
    public void onCreate() {
    	super.onCreate();
        BackupHelper helper = new FileBackupHelper(this, "solitaire2.db", "solitaire2_2.db");
        addHelper("appFile", helper);
        String prefsKey = getPackageName() + "_preferences";
        helper = new SharedPreferencesBackupHelper(this, "pref", prefsKey, prefsFileName);
        addHelper("appPref", helper);
    }
    
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
    		ParcelFileDescriptor newState) throws IOException {
    	synchronized (lock) {
    		super.onBackup(oldState, data, newState);
    	}
    }
    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
    	// Set before the lock is taken; nothing in this class clears it.
    	restoring = true;
    	synchronized (lock) {
    		super.onRestore(data, appVersionCode, newState);
    	}
    }
    
    public static void requestBackup() {
    	Activity activity = MyHelpers.currentActivity;
    	// With no current activity, the change notice is dropped.
    	if (activity != null) {
    		BackupManager.dataChanged(activity.getPackageName());
    	}
    }
}
