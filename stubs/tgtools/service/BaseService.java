// Stand-in for the platform's BaseService.
package tgtools.service;

import java.util.Date;

import tgtools.tasks.TaskContext;

public abstract class BaseService {
	public abstract String getName();

	protected abstract int getInterval();

	protected abstract Date getEndTime();

	public abstract void run(TaskContext context);
}
