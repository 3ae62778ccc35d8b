// Stand-in for tgtools' APPErrorException.
package tgtools.exceptions;

public class APPErrorException extends Exception {
	public APPErrorException(String p_Message) {
		super(p_Message);
	}

	public APPErrorException(String p_Message, Throwable p_Cause) {
		super(p_Message, p_Cause);
	}
}
