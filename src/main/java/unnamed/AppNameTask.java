package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URLEncoder;

/**
 * Reports the app's name to the app-list server once; failures are ignored.
 */
public class AppNameTask extends AsyncTask<String, Void, Void> {
    Context context;

    public AppNameTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            new HttpClient().fetch(AppConfig.jsonDataUrl + "?app_name=" + URLEncoder.encode(params[0], "UTF-8"), 1);
        } catch (Exception e) {
        }
        return null;
    }
}
