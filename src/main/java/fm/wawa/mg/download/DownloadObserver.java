/*
 * Lets screens watch a DownloadManager, and each call passes the manager so its new state can be
 * read.
 */
package fm.wawa.mg.download;

/**
 * Told, mostly on the download thread, whenever a job is queued, moves on, ends or is deleted.
 */
public interface DownloadObserver {

	void onDownloadChanged(DownloadManager downloadManager);
}
