// Stand-in for the host game framework's HTTP answer as its Retrofit hands it on (in a LiveData):
// the parsed body of a 2xx answer, the status code (-1 when no answer came) and the error text.
package com.bytedance.ttgame.tob.common.host.framework.network;

public class ApiResponse<T> {
    private final T body;
    private final int httpStatusCode;
    private final String errorMessage;

    public ApiResponse(T body, int httpStatusCode, String errorMessage) {
        this.body = body;
        this.httpStatusCode = httpStatusCode;
        this.errorMessage = errorMessage;
    }

    public T getBody() {
        return body;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccessful() {
        return httpStatusCode >= 200 && httpStatusCode < 300;
    }

    @Override
    public String toString() {
        return "ApiResponse{code=" + httpStatusCode + ", body=" + body + ", error=" + errorMessage + "}";
    }
}
