// Stand-in for tgtools' AbstractFTPDownLoadTask.
package tgtools.tasklibrary.tasks;

import binfo.config.config.ConfigInfo;
import binfo.config.config.config;

import java.io.File;

import tgtools.tasklibrary.listeners.IFtpDownloadListeners;
import tgtools.tasklibrary.listeners.entity.FtpDownloadEvent;
import tgtools.tasklibrary.util.FileUtil;
import tgtools.tasks.Task;
import tgtools.tasks.TaskContext;
import tgtools.util.StringUtil;

public abstract class AbstractFTPDownLoadTask extends Task {
	protected String m_FtpIP;
	protected int m_Port;
	protected String m_FtpPath;
	protected String m_LocalPath;
	protected String m_Username;
	protected String m_Password;
	protected IFtpDownloadListeners m_DownloadListeners;

	public void setDownloadListeners(IFtpDownloadListeners p_Listeners) {
		m_DownloadListeners = p_Listeners;
	}

	@Override
	public void run(TaskContext p_Param) {
		Object obj = p_Param.get("config");
		if (StringUtil.isNullOrEmpty(m_FtpIP) && obj instanceof ConfigInfo) {
			ConfigInfo info = (ConfigInfo) obj;
			m_FtpIP = info.getFtp_ip();
			m_Port = info.getFtp_port();
			m_Username = info.getFtp_username();
			m_Password = info.getFtp_password();
			m_FtpPath = info.getFtp_path();
		}
		m_LocalPath = StringUtil.isNullOrEmpty(m_LocalPath) ? config.ftp_backpath : m_LocalPath;
		new File(m_LocalPath).mkdirs();
		if (p_Param.containsKey("Ftp_Listeners")) {
			m_DownloadListeners = (IFtpDownloadListeners) p_Param.get("Ftp_Listeners");
		}
	}

	protected boolean isCancel(String p_FileName, boolean p_Delete) {
		if (null == m_DownloadListeners) {
			return false;
		}
		FtpDownloadEvent e = new FtpDownloadEvent();
		e.setFileName(p_FileName);
		e.setFileExt(FileUtil.getFileExt(p_FileName));
		if (p_Delete) {
			m_DownloadListeners.deleteFile(e);
		} else {
			m_DownloadListeners.beforeDownload(e);
		}
		return e.getCancel();
	}
}
