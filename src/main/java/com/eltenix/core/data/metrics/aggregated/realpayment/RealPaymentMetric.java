/*
 * Groups real-payment records by name and turns them into JSON for reporting. The constructor
 * builds one record that carries the current session id. addEntry folds another metric's records
 * into this one under the same names, and addRecordParameter stamps a key on every record held.
 * toJSON writes each name with its records nested inside. The constructor needs
 * SDKClient.getInstance() to return a client whose data storage can be reached.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.k.a_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealPaymentMetric extends AggregatedMetric<RealPaymentMetric> {
    private static final long serialVersionUID = 1L;
    /**
     * Each name maps to its list of records; copy-on-write lists let toJSON iterate a list even
     * while records are being appended to it.
     */
    private HashMap<String, CopyOnWriteArrayList<RealPaymentData>> entriesByName;

    public RealPaymentMetric(String name, String paymentId, float price, String currencyCode) {
        super("Real payment", "rp");
        RealPaymentData realPaymentData = new RealPaymentData(paymentId, price, currencyCode);
        // The session id is stored as a record parameter, so toJSON emits it next to the payment
        // fields.
        realPaymentData.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getDataStorage().getSessionId());
        this.entriesByName = new HashMap<>();
        this.entriesByName.put(name, new CopyOnWriteArrayList<>());
        this.entriesByName.get(name).add(realPaymentData);
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        // Only records held at this moment get the parameter; records merged in later by addEntry
        // keep whatever parameters they already carried.
        for (Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry : this.entriesByName.entrySet()) {
            for (RealPaymentData record : entry.getValue()) {
                record.addRecordParameter(key, value);
            }
        }
    }

    @Override
    public int size() {
        int count = 0;
        // Counts records, not names: two names holding 2 and 1 records give 3.
        for (CopyOnWriteArrayList<RealPaymentData> records : this.entriesByName.values()) {
            count += records.size();
        }
        return count;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            JSONArray names = new JSONArray();
            for (Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry : this.entriesByName.entrySet()) {
                JSONObject nameJson = new JSONObject();
                // The name is passed through a_2.a with "UTF-8" before it is written.
                nameJson.put("name", a_2.a(entry.getKey(), "UTF-8"));
                JSONArray records = new JSONArray();
                Iterator<RealPaymentData> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    RealPaymentData realPaymentData = it.next();
                    JSONObject entryJson = new JSONObject();
                    entryJson.put("orderId", realPaymentData.getPaymentId());
                    // The float is widened to double, so a price such as 0.99f is written as the
                    // float's nearest binary value rather than exactly 0.99.
                    entryJson.put("price", (double) realPaymentData.getInAppPrice());
                    entryJson.put("currencyCode", realPaymentData.getInAppCurrencyISOCode());
                    entryJson.put("timestamp", realPaymentData.getTimestamp());
                    putDataProperties(entryJson, realPaymentData.getRecordParameters());
                    records.put(entryJson);
                }
                nameJson.put("entries", records);
                names.put(nameJson);
            }
            json.put("entries", names);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean addEntry(RealPaymentMetric realPaymentMetric) {
        // A null argument leaves this metric unchanged.
        if (realPaymentMetric != null) {
            for (Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry : realPaymentMetric.entriesByName.entrySet()) {
                String name = entry.getKey();
                // A name not yet present gets a fresh list; otherwise the incoming records go
                // after the existing ones, and duplicates are kept.
                if (this.entriesByName.get(name) == null) {
                    this.entriesByName.put(name, new CopyOnWriteArrayList<>());
                }
                this.entriesByName.get(name).addAll(entry.getValue());
            }
        }
        // The result is false in every case, including after a merge, so callers cannot use it to
        // tell whether anything was added.
        return false;
    }
}
