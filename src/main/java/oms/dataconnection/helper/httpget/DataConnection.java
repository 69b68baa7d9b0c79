package oms.dataconnection.helper.httpget;

import java.io.IOException;

/**
 * A data connection that fetches a response and keeps it.
 */
public interface DataConnection {

	void connect() throws IOException;

	int getResult();

	void setResult(int result);

	String getResponseString();
}
