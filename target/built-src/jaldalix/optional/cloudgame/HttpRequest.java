package jaldalix.optional.cloudgame;

public class HttpRequest {

    public final static int METHOD_GET = 1;
    public final static int METHOD_POST = 2;
    private String url;
    /**
     * Any value other than METHOD_GET, including the unset 0, is sent as POST.
     */
    private int method;

    public int maxRetries = 0;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

}
