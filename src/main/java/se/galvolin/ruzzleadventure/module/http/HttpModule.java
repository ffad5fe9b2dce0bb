/*
 * Sends an HTTP request through one shared Apache client and fills an HttpResult with either the
 * whole response body as bytes or an error flag, code and message, then logs those error fields.
 */
package se.galvolin.ruzzleadventure.module.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

import se.galvolin.ruzzleadventure.Module;

public class HttpModule extends Module {

    /**
     * Created in init; if execute runs before it, the null client throws a NullPointerException
     * that the catch turns into error code -998.
     */
    private HttpClient client;

    @Override
    public void init() {
        client = new DefaultHttpClient();
    }


    private void execute(HttpUriRequest req, HttpResult result) {
        InputStream in = null;
        try {
            // The Apache client sets Content-Length from the entity itself and rejects a request
            // that already carries one.
            req.removeHeaders("Content-Length");
            HttpResponse response = client.execute(req);

            // Only 200 through 300 count as success: 300 passes, while 301 or 404 become the error
            // code.
            if (response.getStatusLine().getStatusCode() > 300 || response.getStatusLine().getStatusCode() < 200) {
                result.setError(true);
                result.setErrorCode(response.getStatusLine().getStatusCode());
                result.setErrorMessage("Server returned " + response.getStatusLine().getStatusCode() + ".");
            } else if (response.getEntity() == null) {
                // A success without a body, such as 204 No Content, has an empty payload.
                result.setResultPayload(new byte[0]);
            } else {
                in = response.getEntity().getContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];

                int count = -1;
                // Reads 16384-byte chunks until read returns -1, so a 40000-byte body takes three
                // data reads.
                while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, count);
                }
                out.flush();
                result.setResultPayload(out.toByteArray());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result.setError(true);
            result.setErrorCode(-998);
            result.setErrorMessage("ErrorUnknown");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }
        Log.d("Bridge", "error:" + result.isError() + ",errorCode:" + result.getErrorCode() + ",errorMessage:" + result.getErrorMessage());
    }


}
