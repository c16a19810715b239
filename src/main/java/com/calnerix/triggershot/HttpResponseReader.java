/*
 * Reads an HTTP response body into one String, line by line, and returns the text "Error" when
 * reading fails.
 */
package com.calnerix.triggershot;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class HttpResponseReader {
    public static String readResponse(HttpResponse response) {
        String result;
        try (InputStream inputStream = response.getEntity().getContent()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, ends with "\n", and readLine also strips "\r\n",
                // so "a\r\nb" becomes "a\nb\n".
                builder.append(line + "\n");
            }
            inputStream.close();
            result = builder.toString();
        } catch (Exception e) {
            // Any exception, such as a missing entity, yields "Error"; a real body with that text
            // would end in a newline.
            result = "Error";
        }
        return result;
    }//readResponse

}//HttpResponseReader
