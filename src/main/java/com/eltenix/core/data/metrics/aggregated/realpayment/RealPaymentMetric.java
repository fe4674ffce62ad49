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

/**
 * Aggregates real-payment records grouped by the name given at construction, so several payments
 * merged via addEntry serialize as one "entries" array per name.
 */
public final class RealPaymentMetric extends AggregatedMetric<RealPaymentMetric> {
    private static final long serialVersionUID = 1L;
    private HashMap<String, CopyOnWriteArrayList<RealPaymentData>> entriesByName;

    public RealPaymentMetric(String str, String str2, float f, String str3) {
        super("Real payment", "rp");
        RealPaymentData realPaymentData = new RealPaymentData(str2, f, str3);
        // The session id is read when the metric is built, so each record keeps the session it was
        // made in, not the one active when it is sent.
        realPaymentData.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getDataStorage().getSessionId());
        this.entriesByName = new HashMap<>();
        this.entriesByName.put(str, new CopyOnWriteArrayList<>());
        this.entriesByName.get(str).add(realPaymentData);
    }

    @Override
    public void addRecordParameter(String str, Object obj) {
        // Applies the parameter to every record under every name, including records merged in
        // earlier.
        for (Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> value : this.entriesByName.entrySet()) {
            for (RealPaymentData addRecordParameter : value.getValue()) {
                addRecordParameter.addRecordParameter(str, obj);
            }
        }
    }

    @Override
    public int size() {
        int count = 0;
        // Counts individual payment records, not names: two names with three records in total give
        // 3.
        for (CopyOnWriteArrayList<RealPaymentData> size : this.entriesByName.values()) {
            count += size.size();
        }
        return count;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jSONObject = new JSONObject();
        try {
            JSONArray jSONArray = new JSONArray();
            for (Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry : this.entriesByName.entrySet()) {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("name", a_2.a(entry.getKey(), "UTF-8"));
                JSONArray jSONArray2 = new JSONArray();
                Iterator<RealPaymentData> it = entry.getValue().iterator();
                while (it.hasNext()) {
                    RealPaymentData realPaymentData = it.next();
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("orderId", realPaymentData.getPaymentId());
                    // Widening float to double keeps the float's binary value, so 0.99f is written
                    // as 0.9900000095367432.
                    jSONObject3.put("price", (double) realPaymentData.getInAppPrice());
                    jSONObject3.put("currencyCode", realPaymentData.getInAppCurrencyISOCode());
                    jSONObject3.put("timestamp", realPaymentData.getTimestamp());
                    putDataProperties(jSONObject3, realPaymentData.getRecordParameters());
                    jSONArray2.put(jSONObject3);
                }
                jSONObject2.put("entries", jSONArray2);
                jSONArray.put(jSONObject2);
            }
            jSONObject.put("entries", jSONArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jSONObject;
    }

    @Override
    public boolean addEntry(RealPaymentMetric realPaymentMetric) {
        // A null argument is ignored; records from the other metric are shared by reference, not
        // copied.
        if (realPaymentMetric != null) {
            for (Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry : realPaymentMetric.entriesByName.entrySet()) {
                String str = entry.getKey();
                if (this.entriesByName.get(str) == null) {
                    this.entriesByName.put(str, new CopyOnWriteArrayList<>());
                }
                this.entriesByName.get(str).addAll(entry.getValue());
            }
        }
        // Returns false whether or not anything was merged.
        return false;
    }
}
