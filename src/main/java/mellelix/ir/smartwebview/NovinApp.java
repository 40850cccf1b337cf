/*
 * Reads a generation id, site URL and admin domain from string resources into static fields at
 * startup, and installs a process-wide handler for uncaught exceptions. That handler builds a text
 * report of the exception and its direct cause with stack traces, passes it to Novin.SendError
 * with the stored values, and logs it. It then hands the exception to the previously installed
 * default handler.
 */
package mellelix.ir.smartwebview;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import ir.novintadbir.plan3.R;

public class NovinApp extends Application {

    private static  String admin_domain;
    /**
     * Holds the default handler captured in onCreate; the crash handler delegates to it in
     * finally.
     */
    private Thread.UncaughtExceptionHandler androidDefaultUEH;
    private static String domain;
    private static String apptype;
    private static Context context;
    private static int generationid;
    private Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                StackTraceElement[] stackTrace = ex.getStackTrace();
                String report = ex.toString() + "\n\n";
                report += "--------- Stack trace ---------\n\n";
                for (int i = 0; i < stackTrace.length; i++) {
                    report += "    " + stackTrace[i].toString() + "\n";
                }
                report += "-------------------------------\n\n";

                // Append the cause and its stack trace, if there is one
                report += "--------- Cause ---------\n\n";
                // Only one level of cause is reported; deeper causes are omitted.
                Throwable cause = ex.getCause();
                if (cause != null) {
                    report += cause.toString() + "\n\n";
                    stackTrace = cause.getStackTrace();
                    for (int i = 0; i < stackTrace.length; i++) {
                        report += "    " + stackTrace[i].toString() + "\n";
                    }
                }
                report += "-------------------------------\n\n";
                Novin.SendError(context,report,apptype,generationid,domain);
                Log.e("خطا",report);
            } catch (Exception e) {
            } finally {
                // Runs even if reporting failed, so the earlier handler still sees every crash.
                androidDefaultUEH.uncaughtException(thread,ex);
            }
        }
    };

    public static String getAdminDomain() {
        return admin_domain;
    }
    public static int getGenerationid(){
        return generationid;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        // Parsing happens before the handler is installed, so a non-integer resource crashes
        // without a report.
        generationid=Integer.parseInt(getString(R.string.generation_id));
        domain=getString(R.string.ASWV_URL);
        admin_domain=getString(R.string.admin_domain);
        // Must be captured before setting the new handler, or the handler would delegate to itself
        // and recurse.
        androidDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
}
