// Replacement for httpclientandroidlib (not served): the client interface.
package ch.boye.httpclientandroidlib.client;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;

import java.io.IOException;

public interface HttpClient {
	HttpResponse execute(HttpPost request) throws IOException;
}
