// Replacement for httpclientandroidlib (not served): default connection settings.
package ch.boye.httpclientandroidlib.params;

public class BasicHttpParams extends HttpParams {
}
