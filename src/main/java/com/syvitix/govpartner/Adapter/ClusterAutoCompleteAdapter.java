/*
 * Fetches matching clusters from the server as the user types and feeds them to an autocomplete
 * dropdown. getFilter's Filter calls findClusters on a worker thread with the typed text and the
 * block id held since construction. publishResults replaces resultList wholesale on the UI thread
 * and notifies the view, and getCount, getItem and getView then read that list to show each
 * cluster's name. Because the list is swapped rather than edited, an item position only holds
 * until the next published result.
 */
package com.syvitix.govpartner.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syvitix.govpartner.Classes.PreferencesClass;
import com.syvitix.govpartner.Database.DOClusters;
import com.syvitix.govpartner.R;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Autocomplete source for clusters. Each filter pass asks the server for the clusters that match
 * the typed text within the block given by id.
 */
public class ClusterAutoCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * Block id posted as b with every query. It never changes after the constructor, so another
     * block needs another adapter.
     */
    String id = null;
    private Context mContext;
    /**
     * Rows on display. The list is empty until the first filter result is published.
     */
    private List<DOClusters> resultList = new ArrayList<>();

    public ClusterAutoCompleteAdapter(Context context, String id) {
        mContext = context;
        this.id = id;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public DOClusters getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids shift each time a new list is published.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates simple_item_block only when no view is offered for reuse; otherwise the
        // recycled row just gets new text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.simple_item_block, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.text3)).setText(getItem(position).ClusterName);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Left untouched, this result has count 0, which makes publishResults clear the
                // list when the constraint is null.
                FilterResults filterResults = new FilterResults();
                // Runs on the filter's worker thread, so the network call may block here.
                if (constraint != null) {
                    List<DOClusters> clusters = findClusters(constraint.toString(), id);
                    filterResults.values = clusters;
                    filterResults.count = clusters.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty reply and a caught error both reach here with count 0 and are handled
                // the same: the list is emptied and the view invalidated.
                if (results != null && results.count > 0) {
                    // Unchecked cast; values is set only to the List of DOClusters built in
                    // performFiltering.
                    resultList = (List<DOClusters>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Posts action=get-clusters, b=block id and q=typed text, and reads the first line of the
     * reply: {"clusters":[{"cluster_id","cluster_name","block_id"}]}. Any network, HTTP or JSON
     * error is caught, and the rows parsed so far are returned, which may be none.
     */
    private List<DOClusters> findClusters(String query, String id) {
        List<DOClusters> lisData = new ArrayList<>();
        try {
            // Each query builds its own client. The connect and read limits of 15 seconds each
            // bound how long one lookup can block the filter thread.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            FormBody requestBody = new FormBody.Builder()
                    .add("action", "get-clusters")
                    .add("b", id)
                    .add("q", query)
                    .build();
            Request request = new Request.Builder()
                    .url(PreferencesClass.SERVER_URL_DISTRICTS)
                    .post(requestBody)
                    .build();
            Response response = client.newCall(request).execute();
            try {
                // An unsuccessful status is not thrown; it simply returns an empty list.
                if (response.isSuccessful()) {
                    // only the first line of the response is read
                    String line = new BufferedReader(response.body().charStream()).readLine();
                    JSONArray list = new JSONObject(line).getJSONArray("clusters");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject clus = list.getJSONObject(i);
                        // getString throws when an entry lacks a key, ending the loop there. For
                        // example, with 4 entries where the second has no block_id, only the first
                        // is returned.
                        lisData.add(new DOClusters(clus.getString("cluster_id"), clus.getString("cluster_name"), clus.getString("block_id")));
                    }
                }
            } finally {
                // The response is closed in finally, so the connection is freed even when JSON
                // parsing throws.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lisData;
    }
}
