/* Stand-in for Tongdun's SDK error. */
package cn.tongdun.android.shell.exception;

public class FMException extends Exception {
	public FMException(String message) {
		super(message);
	}
}
