/*
 * When the agent is created, it registers the "scores" file with Android backup through a
 * FileBackupHelper under the key "myfiles".
 */
package ru.fenbevex.limem_free;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;

public class LiMemBackupAgent extends BackupAgentHelper {

	static final String HIGH_SCORES_FILENAME = "scores";
	static final String FILES_BACKUP_KEY = "myfiles";

	@Override
	public void onCreate() {
		FileBackupHelper file = new FileBackupHelper(this, HIGH_SCORES_FILENAME);
		addHelper(FILES_BACKUP_KEY, file);
	}
	
}
