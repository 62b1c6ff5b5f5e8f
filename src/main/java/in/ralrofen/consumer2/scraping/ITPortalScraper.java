package in.ralrofen.consumer2.scraping;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the portal scrapers: one HTTP session per scraper, so the cookies the portal sets hold
 * across the steps of a flow.
 */
public class ITPortalScraper {
    protected String requestId;
    /**
     * The page the next request comes from, sent as its Referer.
     */
    protected String lastRequestUrl;
    /**
     * Extra cookies sent with every request, ahead of the session's own.
     */
    protected String cookie = "";

    /** Shared by all scrapers for its connection pool and threads; each scraper adds its own cookie jar. */
    private static final OkHttpClient baseClient = new OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .build();

    /**
     * Cookies the portal set, from every host. Only the newest value is kept per name and domain.
     */
    private final List<Cookie> sessionCookies = new ArrayList<>();
    // The jar only keeps the session's cookies: sendRequest writes the Cookie header itself, because
    // OkHttp replaces a request's own Cookie header with the jar's, which would drop `cookie`.
    private final OkHttpClient client = baseClient.newBuilder()
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    for (Cookie newCookie : cookies) {
                        // Path is not compared, so two cookies that differ only in path keep just
                        // the later one.
                        sessionCookies.removeIf(old -> old.name().equals(newCookie.name()) && old.domain().equals(newCookie.domain()));
                        sessionCookies.add(newCookie);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    // Returns nothing, so OkHttp adds no Cookie header of its own. Returning the
                    // session here would replace the header that sendRequest builds.
                    return new ArrayList<>();
                }
            }).build();

    public Boolean setDepartmentConstants() {
        return DepartmentConstant.setDepartmentConstants();
    }

    protected Response sendRequest(String url, String method, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(url).method(method, body);
        // Subclasses set lastRequestUrl; the first request goes out without a Referer.
        if (lastRequestUrl != null && !lastRequestUrl.isEmpty()) {
            request.header("Referer", lastRequestUrl);
        }
        // `cookie` goes first exactly as written, so a non-empty value must end in ';'. Example:
        // "a=1;" plus session cookie b=2 gives "a=1;b=2;".
        StringBuilder cookies = new StringBuilder(cookie == null ? "" : cookie);
        HttpUrl httpUrl = HttpUrl.get(url);
        for (Cookie sessionCookie : sessionCookies) {
            // Cookie.matches checks domain, path and the secure flag, so a cookie from one portal
            // host is not sent to another.
            if (sessionCookie.matches(httpUrl)) {
                cookies.append(sessionCookie.name()).append('=').append(sessionCookie.value()).append(';');
            }
        }
        if (cookies.length() > 0) {
            request.header("Cookie", cookies.toString());
        }
        // A blocking call, so it must not run on the main thread. The caller gets the Response and
        // has to close it.
        return client.newCall(request.build()).execute();
    }
}
