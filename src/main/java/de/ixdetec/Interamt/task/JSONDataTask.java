/*
 * Fetches a JSON document over HTTPS on a background thread and routes the parsed result to an
 * IJSONDataRecipient. doInBackground builds the URL from URLConfig, reads the body, and wraps the
 * outcome in an envelope with "success", "message" and, on success, the raw "answer" text.
 * onPostExecute then parses that text and calls processAnswer, or calls processError on failure.
 * The recipient's preProcessAnswer runs first, on the worker thread, before any network access.
 */
package de.ixdetec.Interamt.task;

import android.os.AsyncTask;
import android.util.Log;

import de.ixdetec.Interamt.URLConfig;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataTask extends AsyncTask<String, Void, JSONObject>
{
    private IJSONDataRecipient dataRecipient;

    public JSONDataTask(IJSONDataRecipient dataRecipient)
    {
        this.dataRecipient = dataRecipient;
    }

    @Override
    protected JSONObject doInBackground(String... params)
    {
        String baseUrl = URLConfig.getApiUrl();
        // Only the first argument is read, as the path and query appended to the API base URL.
        String queryUrl = params[0];
        
        JSONObject jsonResponse = new JSONObject();
        // Called from doInBackground, so this runs on the AsyncTask worker thread, not the UI
        // thread.
        dataRecipient.preProcessAnswer();
        
        try
        {
            String url = baseUrl + queryUrl + URLConfig.getPlatformParam();
            // The logged URL omits the platform parameter that was appended to url.
            Log.v("JSONDataTask", "url: " + baseUrl + queryUrl);
            
            /* Collects the response body */
            StringBuilder builder = new StringBuilder();
            
            /*
             * Setup the Connection
             */
            URL obj = new URL(url);
            // A URL whose connection is not HTTPS fails this cast, and the resulting exception
            // lands in the generic catch.
            HttpsURLConnection con = (HttpsURLConnection)obj.openConnection();

            // Both values are in milliseconds: 15 s to connect, and 5 s without data while
            // reading.
            con.setConnectTimeout(15000);
            con.setReadTimeout(5000);

            /*
             * Read in the result
             */
            BufferedReader responseBuffer = new BufferedReader(new InputStreamReader(con.getInputStream(), "ISO-8859-1"));
            String line;

            // readLine strips line endings, so each line is re-terminated with "\n"; a three-line
            // body is stored as three newline-terminated lines.
            while ((line = responseBuffer.readLine()) != null)
            {
                builder.append(line);
                builder.append("\n");
            }

            responseBuffer.close();
            Log.v("JSONDataTask", "jsonResponse: " + builder.toString());
            
            jsonResponse.put("success", true);
            jsonResponse.put("message", "");
            jsonResponse.put("answer", builder.toString());
        }
        catch(FileNotFoundException e)
        {
            // HttpURLConnection throws FileNotFoundException from getInputStream for a not-found
            // response, which is reported as "filenotfound".
            try
            {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "filenotfound");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        catch(SSLHandshakeException e)
        {
            // A failed TLS handshake, such as a certificate that cannot be validated, is reported
            // as "sslcertificateinvalid".
            try
            {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "sslcertificateinvalid");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        catch(Exception e)
        {
            // Any other failure, including malformed URLs, I/O errors and timeouts, becomes
            // "generic"; the narrower catches must come before this one, since Java rejects a
            // subclass catch placed after its superclass.
            try
            {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "generic");
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
        }
        
        // If a put above failed, the envelope may lack "success"; getBoolean in onPostExecute then
        // throws, and its catch passes the envelope to processError.
        return jsonResponse;
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        /* call the super method */
        super.onPostExecute(result);
        
        try
        {
            // On failure result holds only "success" and "message" ("filenotfound",
            // "sslcertificateinvalid" or "generic"), which is what processError receives; a body
            // that is not JSON reaches it with the empty message.
            boolean success = result.getBoolean("success");
            if (success)
            {
                // A body that is not a JSON object throws here, and the catch hands the result to
                // processError.
                JSONObject jsonResponse = new JSONObject(result.getString("answer"));
                // Runs on the UI thread, as onPostExecute does.
                dataRecipient.processAnswer(jsonResponse);
            }
            else
            {
                dataRecipient.processError(result);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            dataRecipient.processError(result);
        }
    }
}
