/*
 * Holds one lazily created shared instance that keeps a single DownloadTabletEdition reference, so
 * a running download task can be stored in one place and fetched again from elsewhere.
 */
package com.quamevan.base.journal.utils;

import com.quamevan.base.journal.tasks.DownloadTabletEdition;

public class DataManager {
	private static DataManager instance;
	private DownloadTabletEdition downloadTask;
	
	public static DataManager getInstance(){
		if(instance!=null)
			return instance;
		else{
			instance = new DataManager();
			return instance;
		}
	}

	public DownloadTabletEdition getDownloadTask() {
		return downloadTask;
	}

	public void setDownloadTask(DownloadTabletEdition downloadTask) {
		this.downloadTask = downloadTask;
	}
	
}
