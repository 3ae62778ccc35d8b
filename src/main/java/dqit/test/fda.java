/*
 * Runs a job that loads an XML config, stores it in the task context under "config" and loads
 * table data from the config folder. If an FTP host, user and password are all set, it picks an
 * SFTP or FTP download task from the port. It runs that task with a listener that skips files
 * matching no table. It then counts and logs the files in the backup folder. The static config
 * paths must be set before run, as main does.
 */
package dqit.test;

import binfo.config.config.ConfigInfo;
import binfo.config.config.config;
import binfo.config.tables.TableFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import tgtools.tasklibrary.listeners.IFtpDownloadListeners;
import tgtools.tasklibrary.listeners.entity.FtpDownloadEvent;
import tgtools.tasklibrary.tasks.AbstractFTPDownLoadTask;
import tgtools.tasklibrary.tasks.FtpDownloadTask;
import tgtools.tasklibrary.tasks.SFtpDownloadTask;
import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.Task;
import tgtools.tasks.TaskContext;
import tgtools.util.FileUtil;
import tgtools.util.StringUtil;
import tgtools.util.XmlSerialize;

public class fda extends Task {
	private Queue<Task> m_Tasks;
	private ConfigInfo m_Config;
	
	@Override
	protected boolean canCancel() {
		// This task cannot be cancelled.
		return false;
	}

	@Override
	public void run(TaskContext p_Param) {
		try {

			 dowork(p_Param);

		} catch (Exception e) {
			// Exceptions from dowork are logged here and not rethrown, so run always returns
			// normally.
			LogHelper.error("服务运行出错", e);
		}
	}

	/**
	 * 工作线程 从ftp中获取要分析的文件
	 */
	private void dowork(TaskContext p_Param) {
		this.m_Tasks = new ConcurrentLinkedQueue<Task>();
		// A null context is replaced so that the later put of the config works.
		if (null == p_Param) {
			p_Param = new TaskContext();
		}
		
		/// step 1 加载配置文件
		this.m_Config = this.getConfigInfo();
		LogHelper.info("加载配置文件结束");
		// A missing or unparsable config stops the run before any table loading or download.
		if (null == this.m_Config) {
			LogHelper.error("解析配置文件出错",
					new Exception("找不到配置文件，请检查目录：" + config.base_path));
			return;
		}

		p_Param.put("config", this.m_Config);
		// Tables are loaded before the download because the listener's beforeDownload checks file
		// names against them.
		TableFactory.loadData(config.config_path);
		
		// step 2 简单判断配置中的ftp信息是否完全，并尝试连接服务下载文件到指定目录
		if (!StringUtil.isNullOrEmpty(this.m_Config.getFtp_ip())
				&& !StringUtil.isNullOrEmpty(this.m_Config.getFtp_username())
				&& !StringUtil.isNullOrEmpty(this.m_Config.getFtp_password())) {
			AbstractFTPDownLoadTask downloadtask = createFTPTask(this.m_Config
					.getFtp_port());
			if (null != downloadtask) {
				FtpListener listener = new FtpListener();
				downloadtask.setDownloadListeners(listener);
				downloadtask.run(p_Param);
			}

		}
		
		
		/// step3 检查ftp备份中的文件
		
		String[] files =FileUtil.listFiles(config.ftp_backpath, null);
		LogHelper.info("发现文件："+files.length);
		

	}

	/**
	 * 获取配置对象
	 */
	private ConfigInfo getConfigInfo() {
		String path = config.base_path + "/config/config.xml";
		String xmlstr = FileUtil.readFile(path);

		try {
			Object obj = XmlSerialize.deserialize(xmlstr, "Config",
					ConfigInfo.class);
			// A null result or an object of another type both count as no config.
			if (null == obj) {
				return null;
			}
			if (!(obj instanceof ConfigInfo)) {
				return null;
			}
			return (ConfigInfo) obj;
		} catch (Exception e) {
			LogHelper.error("解析配置文件出错:" + xmlstr, e);
		}

		return null;
	}

	/**
	 * 创建任务
	 */
	private static AbstractFTPDownLoadTask createFTPTask(int p_Port) {
		// Only ports 22 (SFTP) and 21 (FTP) are handled; any other port, such as 2121, gives null
		// and dowork skips the download.
		if (22 == p_Port) {
			return new SFtpDownloadTask();
		}
		if (21 == p_Port) {
			return new FtpDownloadTask();
		}
		return null;
	}

	private class FtpListener implements IFtpDownloadListeners {

		@Override
		public void beforeDownload(FtpDownloadEvent ftpDownloadEvent) {
			boolean res = TableFactory.hasTablesByStartName(
					ftpDownloadEvent.getFileName(),
					ftpDownloadEvent.getFileExt());
			// A file is downloaded only when some table starts with its name and extension;
			// otherwise the event is cancelled.
			ftpDownloadEvent.setCancel(!res);
		}

		@Override
		public void deleteFile(FtpDownloadEvent ftpDownloadEvent) {
			;
		}
	}

	public static void main(String[] args) {
		// The base.path system property overrides the built-in default folder.
		config.base_path=System.getProperty("base.path", "C:\\Works\\DQ\\jsecjgwork\\EmptyProject\\WebContent\\WEB-INF\\Services\\efileservice");
		config.config_path=config.base_path+"/config/";
		config.ftp_backpath=config.base_path+"/file/";
		new fda().run(new TaskContext());
		
		LogHelper.info("测试结束");
	}
}
