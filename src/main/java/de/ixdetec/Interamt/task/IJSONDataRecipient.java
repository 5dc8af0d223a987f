/*
 * Callback contract for the outcome of an asynchronous JSON request.
 */
package de.ixdetec.Interamt.task;

import org.json.JSONObject;

public interface IJSONDataRecipient
{
	public void preProcessAnswer();
    public void processAnswer(JSONObject answer);
    public void processError(JSONObject answer);
}
