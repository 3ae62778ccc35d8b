// Stand-in for tgtools' TaskRunner: a thread a task, waits for all.
package tgtools.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TaskRunner<T extends Task> {
	private final List<T> m_Tasks = new ArrayList<>();

	public void add(T p_Task) {
		m_Tasks.add(p_Task);
	}

	public void runThreanTillEnd(TaskContext p_Param) {
		List<Thread> threads = m_Tasks.stream().map(t -> new Thread(() -> t.run(p_Param))).collect(Collectors.toList());
		threads.forEach(Thread::start);
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
