/*
 * Mutable holder for an HTTP response's status code, message and body, filled in through setters
 * and read through getters. Until setCode is called the code is 0, so isSuccessful is false. Only
 * exactly 200 counts as success, so 201 or 204 also give false.
 */
package com.pridalio.android.http;

public class DefaultHttpResponse implements HttpResponse {

    private String message;
    private String body;
    private int code;

    @Override
    public String getBody() {
       return this.body;
    }

    @Override
    public int getCode() {
       return this.code;
    }

    @Override
    public String getMessage() {
       return this.message;
    }

    @Override
    public boolean isSuccessful() {
        boolean successful;
        if(this.code == 200) {
            successful = true;
        } else {
            successful = false;
        }

        return successful;
    }

    @Override
    public void setBody(String body) {
       this.body = body;
    }

    @Override
    public void setCode(int code) {
       this.code = code;
    }

    @Override
    public void setMessage(String message) {
       this.message = message;
    }

}
