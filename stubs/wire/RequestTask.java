// Stand-in for the ad SDK's signal request: no network; it answers at once with an unfilled result.
package wire;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestTask {
    public final BlockingQueue<ParseResult> results = new LinkedBlockingQueue<>();
    public final String tag;

    public RequestTask(Context context, int type, int adFormatId, String adFormatStr,
            String formatType, RequestListener listener) {
        tag = adFormatStr;
        results.add(new ParseResult());
    }

    public void log(int code, String tag, Throwable error) {
        Log.d("RequestTask", code + " " + tag, error);
    }

    public static ParseResult errorResult() {
        return new ParseResult();
    }
}
