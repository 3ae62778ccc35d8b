// Stand-in for tgtools' IFtpDownloadListeners.
package tgtools.tasklibrary.listeners;

import tgtools.tasklibrary.listeners.entity.FtpDownloadEvent;

public interface IFtpDownloadListeners {
	void beforeDownload(FtpDownloadEvent ftpDownloadEvent);

	void deleteFile(FtpDownloadEvent ftpDownloadEvent);
}
