// Stand-in for tgtools' Task.
package tgtools.tasks;

public abstract class Task {
	protected boolean canCancel() {
		return false;
	}

	public abstract void run(TaskContext p_Param);
}
