/*
 * HttpClient.execute fills these through the setters; the body may be null.
 */
package com.pridalio.android.http;

public interface HttpResponse {
    int getCode();

    String getMessage();

    String getBody();

    boolean isSuccessful();

    void setCode(int code);

    void setMessage(String message);

    void setBody(String body);
}
