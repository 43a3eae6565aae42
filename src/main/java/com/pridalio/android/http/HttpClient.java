/*
 * Performs one blocking HTTP exchange. It creates the caller's response type by reflection and
 * opens the request's URL. It then applies the method, timeouts and headers and writes any body as
 * UTF-8. Finally it copies the status code, message and body into the response. The connection is
 * disconnected on every exit, including when an exception is thrown.
 */
package com.pridalio.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs a request over HttpURLConnection. Any status is a response; only I/O failures throw.
 */
public class HttpClient {

    public static <T extends HttpResponse> T execute(HttpRequest request, Class<T> responseClass) throws IOException {
        T response;
        try {
            // Needs a usable no-argument constructor. Without one, this fails before any network
            // work with IllegalArgumentException instead of IOException.
            response = responseClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + responseClass.getName(), e);
        }

        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String body = request.getBody();
            if (body != null) {
                // Output is enabled only for a non-null body; a null body sends no request
                // content.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            int code = connection.getResponseCode();
            response.setCode(code);
            response.setMessage(connection.getResponseMessage());
            // Codes of 400 and above are read from the error stream, which can be null. For
            // example, a 404 with no content gives a null body rather than an exception.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.setBody(in == null ? null : read(in));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Bytes are decoded as UTF-8 regardless of the charset the server declared.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
