/*
 * Mutable holder for a message with from, to and body fields, plus the fields fts and tts. A
 * process-wide copy is reached through getInstance, yet the public constructor can still make
 * separate instances.
 */
package vn.com.mimenix.clipvn.object;

public class MessageObject {

	private static MessageObject instance;
	private String from;
	private String fts;
	private String to;
	private String tts;
	private String msg;

	public MessageObject() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MessageObject getInstance() {
		if (instance == null) {
			instance = new MessageObject();
		}
		return instance;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFts() {
		return fts;
	}

	public void setFts(String fts) {
		this.fts = fts;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getTts() {
		return tts;
	}

	public void setTts(String tts) {
		this.tts = tts;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
