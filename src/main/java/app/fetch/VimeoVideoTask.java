/*
 * Finds an MP4 address for a video page by scraping in two steps. doInBackground reads the page
 * line by line and records the og:title value. On the first og:video:url line it loads that
 * address and picks a URL from the video/mp4 entries of the reply, preferring one marked 360p.
 * Every other outcome returns a text message instead of a URL, so onPostExecute uses
 * URLUtil.isValidUrl to choose between onVideoDetailsFetched and onDetailsFetchingFailed.
 * VideoTitle is written on the background thread and read on the main thread.
 */
package app.fetch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import com.teldevo.hd.free.all.videodownloader.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class VimeoVideoTask extends AsyncTask<String,String,String> {

    private  String TAG="VimeioLogger:";
    private String VideoTitle;
    private VimeoVideoCallback callBack;

    private Context context;

    public VimeoVideoTask(Context context, VimeoVideoCallback callback) {
        this.context=context;
        this.callBack=callback;

    }

    // Index of the n-th (zero-based) occurrence of substr in str, or -1.
    private static int ordinalIndexOf(String str, String substr, int n) {
        int pos = -1;
        do {
            pos = str.indexOf(substr, pos + 1);
        } while (n-- > 0 && pos != -1);
        return pos;
    }

    // Counts the quote-delimited tokens that equal substring.
    private static int countGivenOccurences(String string, String substring)
    {
        // Splitting on quotes makes each JSON string value its own token, so only exact
        // "video/mp4" strings are counted, not longer text that contains it.
        String[] words = string.split("\"");
        int counter = 0;
        for (int i = 0; i < words.length; i++) {
            if (substring.equals(words[i])) {
                counter++;
            }
        }
        return counter;
    }

    @Override
    public String doInBackground(String... strings) {
        // This stays "No URL" only when the page has no lines; each line without an og:video:url
        // tag resets it to "Wrong Video URL" at the end of the loop body.
        String returnValue="No URL";
        Log.d(TAG, "doInBackground: "+ strings[0]);
        URL myUrl;

        try {
            myUrl = new URL(strings[0]);
            HttpURLConnection connection = (HttpURLConnection)myUrl.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            BufferedReader stringBuffer = new BufferedReader(new InputStreamReader(inputStream));
            String inputLine = " ";
            String temp1;
            while ((inputLine = stringBuffer.readLine()) != null) {

                /*Taking out title*/
                if(inputLine.contains("og:title")){
                    temp1 = inputLine.substring(inputLine.indexOf("og:title"));
                    int a = ordinalIndexOf(temp1, "\"", 1);
                    int b = ordinalIndexOf(temp1, "\"", 2);
                     // Takes the value between the second and third quote after og:title, e.g.
                     // og:title" content="My clip" gives My clip; a later og:title line overwrites
                     // it.
                     VideoTitle = temp1.substring(a+1 , b);
                }

                if (inputLine.contains("og:video:url")) {
                    temp1 = inputLine.substring(inputLine.indexOf("og:video:url"));
                    int a = ordinalIndexOf(temp1, "\"", 1);
                    int b = ordinalIndexOf(temp1, "\"", 2);
                    returnValue = temp1.substring(a+1 , b);
                    if (!returnValue.contains("https")) {
                        returnValue = returnValue.replace("http", "https");
                    }

                    if(URLUtil.isValidUrl(returnValue)){

                        URL myUrl1 = new URL(returnValue);
                        try {
                            HttpURLConnection connection1 = (HttpURLConnection)myUrl1.openConnection();
                            connection1.connect();
                            InputStream inputStream1 = connection1.getInputStream();
                            BufferedReader stringBuffer1 = new BufferedReader(new InputStreamReader(inputStream1));
                            String inputLine1 ;
                            StringBuilder stringBuilder=new StringBuilder();
                            while ((inputLine1 = stringBuffer1.readLine()) != null){
                                stringBuilder.append(inputLine1);
                            }
                            String newString=stringBuilder.toString();
                            String videoUrl = returnValue;

                            int occurences=countGivenOccurences(newString,"video/mp4");

                            if(occurences>0){
                                for (int i=0;i<occurences;i++){
                                    // i is zero-based, as ordinalIndexOf expects, so pass i starts
                                    // at the i-th video/mp4 entry.
                                    String temp2 = newString.substring(ordinalIndexOf(newString, "video/mp4", i));
                                    int c = temp2.indexOf("url");
                                    String temp3 = temp2.substring(c + 1);
                                    String temp4=temp3.substring(temp3.indexOf("\"") + 1, temp3.indexOf("}"));

                                    if (temp4.contains("360p")) {
                                        videoUrl = temp4.substring(temp4.indexOf("\"") + 1, ordinalIndexOf(temp4, "\"", 1));
                                        break;
                                    }else {
                                        videoUrl = temp4.substring(temp4.indexOf("\"") + 1, ordinalIndexOf(temp4, "\"", 1));
                                    }

                                }
                                returnValue=videoUrl;
                            }
                        } catch (Exception e) {
                            // Any failure of the second request replaces the page-level address
                            // with this message, which onPostExecute rejects.
                            return "Wrong Video URL";
                        }
                    }

                    // The first og:video:url line ends the page scan.
                    return returnValue;
                }

                returnValue="Wrong Video URL";
            }
        } catch(Exception e){
          // onPostExecute rejects this text and reports the failure on the main thread.
          return "Invalid Video URL or Check Internet Connection";
        }
        return returnValue;
    }

    @Override
    public void onPostExecute(String url) {

        // Message strings from doInBackground fail this check, so they take the failure branch
        // with the localized valid_url text.
        if (URLUtil.isValidUrl(url)) {
            Log.d(TAG, "onPostExecute: Url: "+ url);

            // A missing or empty title falls back to a name built from the current date; in both
            // cases .mp4 is appended.
            if (VideoTitle != null && !VideoTitle.equals("")) {
                VideoTitle = VideoTitle.concat(".mp4");
            } else {
                VideoTitle = "VimeoVideo" + new Date().toString() + ".mp4";
            }

            callBack.onVideoDetailsFetched(url);

        } else {
            Log.d(TAG, "onPostExecute: Invalid Url: "+ url);
            callBack.onDetailsFetchingFailed(context.getString(R.string.valid_url));
        }
    }

    public interface VimeoVideoCallback {
        void onVideoDetailsFetched(String url);

        void onDetailsFetchingFailed(String message);
    }
}
