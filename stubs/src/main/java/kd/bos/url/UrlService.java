/* Stand-in for the ERP platform's URL service. */
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return "http://localhost:8080/ierp";
    }
}
