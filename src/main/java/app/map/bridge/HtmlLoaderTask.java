/*
 * Builds the map page HTML off the main thread and loads it into the map view. doInBackground
 * reads the svgwrapper.html asset and wraps the store's script, or a supplied debug script, in a
 * script tag at the placeholder. It also substitutes MAX_SCALE. onPostExecute loads the result
 * with a fixed base URL. Context and view are held weakly so a pending task does not keep them
 * alive, and if either is gone nothing loads.
 */
package app.map.bridge;

import android.content.Context;
import android.os.AsyncTask;

import com.melvovio.svg.library.MelvovioMapView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import app.util.Log2;
import util.StringUtils;

public class HtmlLoaderTask extends AsyncTask {

  public static final String TAG = HtmlLoaderTask.class.getSimpleName();
  public WeakReference<MelvovioMapView> mapViewRef;
  public WeakReference<Context> contextRef;
  public String debugScript;

  /**
   * Inserted verbatim in place of MAX_SCALE. Set it before execute, since doInBackground reads it
   * then.
   */
  public String maxScale = "10.0";

  public HtmlLoaderTask(MelvovioMapView mapWebView, final Context context) {
    contextRef = new WeakReference<>(context);
    mapViewRef = new WeakReference<>(mapWebView);
  }

  @Override
  public Object doInBackground(Object[] objects) {
    String s = null;
    try {

      if (contextRef.get() != null) {
        InputStream inputStream = contextRef.get().getAssets().open("svgwrapper.html");
        String html = MapFileStore.readStream(inputStream);
        inputStream.close();
        String js = MapFileStore.getInstance().buildScript(contextRef.get());

        // a supplied debug script replaces the bundled one
        if (debugScript != null) {
          Log2.e(TAG, "DEBUG COMMON JS SET");
          js = debugScript;
        }

        Log2.i(TAG, "js = " + js);
        Log2.i(TAG, "js length = " + js.length());

        String jsTemplate = String.format("<script>%1$s</script>", js);
        // The placeholder swap happens first, so a MAX_SCALE inside the script text is replaced
        // too.
        s = html.replace("<!--ScriptPlaceholder-->", jsTemplate).replace("MAX_SCALE", maxScale);

        Log2.i(TAG, "html wrapper max scale set to " + maxScale);
        Log2.i(TAG, "html wrapper = " + s);
        Log2.i(TAG, "html wrapper length = " + s.length());
      }

    } catch (Exception e) {

      Log2.e(TAG, StringUtils.startBuilder("Error loading map e = ").append(e.getMessage()).toString());
      e.printStackTrace();
    }

    return s;
  }

  @Override
  public void onPostExecute(Object o) {
    super.onPostExecute(o);
    // A null result means the context was gone or loading threw in doInBackground.
    if (o != null && mapViewRef.get() != null) {
      mapViewRef.get().loadDataWithBaseURL("https://transit-maps.example", (String) o, "text/html", "UTF-8", "");

    } else {
      Log2.e(TAG, "html or webview null");
    }
  }

  /**
   * Same as the two-argument constructor, plus a script that doInBackground uses instead of the
   * built one.
   */
  public HtmlLoaderTask(MelvovioMapView mapWebView, final Context context, final String debugScript) {
    contextRef = new WeakReference<>(context);
    mapViewRef = new WeakReference<>(mapWebView);
    this.debugScript = debugScript;
  }
}
