/*
 * A getter-only bean; status and message have no setters, so deserialisation fills them.
 */
package fm.wawa.mg.beam;

/**
 * The answer of a statistics or count call.
 */
public class Result {

	private int status;

	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
