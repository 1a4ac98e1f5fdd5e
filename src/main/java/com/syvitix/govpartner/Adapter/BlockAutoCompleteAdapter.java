/*
 * Supplies block suggestions for an autocomplete field by sending the typed text and a district id
 * to a server and listing the blocks it returns. The Filter runs findBlocks in performFiltering,
 * which android.widget.Filter calls on a worker thread, and publishResults swaps resultList on the
 * UI thread. getView then shows each entry's BlockName. findBlocks form-encodes a JSON object with
 * getPostDataString, posts it over HttpURLConnection and turns the "blocks" array into DOBlocks.
 * The getDistricts task sends a separate district request through OkHttp.
 */
package com.syvitix.govpartner.Adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DBHelper;
import com.syvitix.govpartner.Database.DOBlocks;
import com.syvitix.govpartner.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private static final int MAX_RESULTS = 10;
    /**
     * Sent to the server as the "d" field on every lookup.
     */
    String id = null;
    private Context mContext;
    /**
     * Replaced as a whole in publishResults rather than changed in place, so getView always reads
     * a complete result set.
     */
    private List<DOBlocks> resultList = new ArrayList<>();

    public BlockAutoCompleteAdapter(Context context, String id) {
        mContext = context;
        this.id = id;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public DOBlocks getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_item_block, parent, false);
        }
        Log.d("block", getItem(position).BlockName);
        ((TextView) convertView.findViewById(R.id.text3)).setText(getItem(position).BlockName);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, which publishResults treats as no results
                // and clears the list.
                if (constraint != null) {
                    List<DOBlocks> blocks = findBlocks(mContext, constraint.toString(), id);
                    Log.d("lisData", blocks.toString());
                    filterResults.values = blocks;
                    filterResults.count = blocks.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any count of one or more replaces the list; a failed request also yields count 0
                // because findBlocks returns an empty list.
                if (results != null && results.count > 0) {
                    resultList = (List<DOBlocks>) results.values;
                    notifyDataSetChanged();
                } else {
                    // With no results, resultList is emptied and the observers are invalidated.
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }};
        return filter;
    }

    private List<DOBlocks> findBlocks(Context context, String query, String id) {
        HttpURLConnection urlConnection = null;
        List<DOBlocks> lisData = new ArrayList<>();
        // The same endpoint serves blocks and districts, told apart by the "action" field.
        String DISTRICTS_URL = PreferencesClass.SERVER_URL_DISTRICTS;
        try {

            URL urldefined = new URL(DISTRICTS_URL);
            JSONObject objSend = new JSONObject();
            objSend.put("action", "get-blocks");
            objSend.put("d", id);
            objSend.put("q", query);
            Log.e("params", objSend.toString());

            urlConnection = (HttpURLConnection) urldefined.openConnection();
            // Both timeouts are given in milliseconds: 15 * 1000 = 15000, i.e. 15 seconds each for
            // connecting and reading.
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // The form body must be fully written and closed before getResponseCode, which
            // completes the request and waits for the reply.
            OutputStream os = urlConnection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(objSend));
            writer.flush();
            writer.close();
            os.close();
            // Any status other than 200 skips parsing and returns the empty list.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == urlConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // only the first line of the response is read
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                    break;
                }
                in.close();

                if (sb.toString().contains("failure") && sb.toString().equalsIgnoreCase("")) {
                    return lisData;
                }

                // getJSONArray throws when "blocks" is absent; the catch below then returns
                // whatever lisData holds, which is empty at that point.
                JSONObject jObject = new JSONObject(sb.toString());
                JSONArray jObjectBlockList = jObject.getJSONArray("blocks");
                if (jObjectBlockList != null && jObjectBlockList.length() > 0) {
                    // Pre-sized to the array length; an exception inside the loop returns only the
                    // blocks added before it.
                    lisData = new ArrayList<DOBlocks>(jObjectBlockList.length());

                    for (int i = 0; i < jObjectBlockList.length(); i++) {
                        JSONObject block = jObjectBlockList.getJSONObject(i);
                        // Each entry needs "block_id", "block_name" and "district_id" as fields; a
                        // missing one throws JSONException and stops the loop.
                        lisData.add(new DOBlocks(block.getString("block_id"), block.getString("block_name"), block.getString("district_id")));

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the connection is released on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return lisData;
    }

    /**
     * Joins key=value pairs with "&", URL-encoding both in UTF-8 in the order given by
     * params.keys(); e.g. action "get-blocks", d "7", q "new town" gives
     * action=get-blocks&d=7&q=new+town.
     */
    public String getPostDataString(JSONObject params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        Iterator<String> itr = params.keys();
        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Posts a "get-districts" request with OkHttp in the background, then parses the reply as JSON
     * on the UI thread.
     */
    private class getDistricts extends AsyncTask<String, String, String> {
        Context context;
        OkHttpClient okHttpClient = new OkHttpClient();
        String SERVER = PreferencesClass.SERVER_URL_DISTRICTS;

        DBHelper dbHelper;

        public getDistricts(Context applicationContext) {
            context = applicationContext;
            dbHelper = new DBHelper(context);
        }

        @Override
        protected String doInBackground(String... Parameter) {
            String response = "";
            FormBody requestBody = new FormBody.Builder()
                    .add("action", "get-districts")
                    .add("p", "1")
                    .build();

            Request request = new Request.Builder()
                    .url(SERVER)
                    .post(requestBody)
                    .build();

            try {
                Response responseOne = okHttpClient.newCall(request).execute();
                // body().string() reads the whole reply and closes it; a failed status closes the
                // response and returns "".
                if (responseOne.isSuccessful()) {
                    response = responseOne.body().string();
                } else {
                    responseOne.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                JSONObject jObject = null;
                // An empty or non-JSON reply throws JSONException here, which is caught and
                // printed.
                jObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
