/*
 * Sends an error report as a form-encoded body to the "error" path under the given domain, on a
 * worker thread that the caller then joins, so the call blocks until the request finishes or
 * fails.
 */
package mellelix.ir.smartwebview;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Novin {

    public static void SendError(Context context, String report, String apptype, int generationid, String domain) {
        Thread sender = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(domain + "error").openConnection();
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                // Only the report is URL-encoded; apptype and generationid are appended as plain
                // text, so a null apptype is sent as the text "null".
                connection.getOutputStream().write(("report=" + URLEncoder.encode(report, "UTF-8") + "&apptype=" + apptype + "&generationid=" + generationid).getBytes("UTF-8"));
                connection.getResponseCode();
            } catch (Exception e) {
            }
        });
        sender.start();
        try {
            // An interrupt ends the wait early and is swallowed; any network failure inside the
            // worker is also swallowed.
            sender.join();
        } catch (InterruptedException e) {
        }
    }
}
