/*
 * Like `EFileToDBService`, this service sets the shared static `config` paths from the server path
 * plus the entity's PATH and then runs one `AnalysisAllFileTask` pass. Before setting those paths
 * it also loads `MyConfig` from the same base directory. `MyFtpDownloadTask` later reads the
 * "filesize" property from that `MyConfig`, so this load must come before any FTP download in the
 * pass.
 */
package dqit.runner;

import binfo.config.config.config;

import dqit.tasks.AnalysisAllFileTask;
import dqit.util.MyConfig;

import java.util.Date;

import tgtools.service.BaseService;
import tgtools.tasklibrary.util.LogHelper;
import tgtools.tasks.TaskContext;
import tgtools.util.DateUtil;
import tgtools.web.platform.Platform;
import tgtools.web.services.ServicesEntity;

public class EFileToDBService_TS extends BaseService {
	private ServicesEntity m_Info;

	@Override
	public String getName() {

		return "EFileToDBService";
	}

	@Override
	protected int getInterval() {
		return 20000;
	}

	@Override
	protected Date getEndTime() {
		return DateUtil.getMaxDate();
	}

	@Override
	public void run(TaskContext context) {
		LogHelper.init(getName());
		try {
			Object obj = context.get("info");
			if (null != obj && obj instanceof ServicesEntity) {
				m_Info = (ServicesEntity) obj;

				// This load runs inside the same try as the path setup and before it. If the load
				// throws, the paths are not set and `config` keeps its earlier values.
				MyConfig.load(Platform.getServerPath() + m_Info.getPATH());

				config.base_path = Platform.getServerPath() + m_Info.getPATH();
				config.ftp_backpath = config.base_path + "/file/";
				config.config_path = config.base_path + "/config/";
				
				LogHelper.info(config.base_path + ";" + config.ftp_backpath + ";" + config.config_path);

				LogHelper.info("服务路径：" + config.base_path);
				LogHelper.info("ftp路径：" + config.ftp_backpath);
				LogHelper.info("config路径：" + config.config_path);
			}
		} catch (Exception ex) {
			LogHelper.error("获取配置信息出错", ex);
		}
		LogHelper.info("获取配置信息出");

		

		// Parsing is kept out of the setup try, so it still runs after a setup failure, and its
		// own errors are only logged.
		try {
			new AnalysisAllFileTask().run(new TaskContext());
		} catch (Exception e) {
			LogHelper.error("解析文件出错", e);
		}
		LogHelper.info("解析结束");
	}
}
