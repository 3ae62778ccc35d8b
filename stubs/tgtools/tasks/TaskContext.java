// Stand-in for tgtools' TaskContext.
package tgtools.tasks;

import java.util.HashMap;

public class TaskContext extends HashMap<String, Object> {
}
