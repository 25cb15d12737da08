// Replacement for httpclientandroidlib (not served): connection settings.
package ch.boye.httpclientandroidlib.params;

public class HttpParams {
	int connectionTimeout;
	int soTimeout;
}
