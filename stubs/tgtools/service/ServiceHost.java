// Plain stand-in for the platform that hosts the services: ServiceHost <service class> <service PATH>.
package tgtools.service;

import java.util.Date;

import tgtools.db.DataBaseFactory;
import tgtools.tasks.TaskContext;
import tgtools.util.StringUtil;
import tgtools.web.services.ServicesEntity;

public class ServiceHost {
	public static void main(String[] p_Args) throws Exception {
		String url = System.getProperty("db.url");
		if (!StringUtil.isNullOrEmpty(url)) {
			DataBaseFactory.add("DBCP", new Object[] { url, System.getProperty("db.user", ""), System.getProperty("db.password", "") });
		}
		BaseService service = (BaseService) Class.forName(p_Args[0]).getDeclaredConstructor().newInstance();
		TaskContext context = new TaskContext();
		context.put("info", new ServicesEntity(p_Args[1]));
		while (new Date().before(service.getEndTime())) {
			service.run(context);
			Thread.sleep(service.getInterval());
		}
	}
}
