/*
 * Aggregates people-profile records (PeopleData) for one metric and writes them out as an
 * "entries" JSON array. addEntry folds in other metrics: it merges property maps into the newest
 * record, or restarts the list from a record that has no property map. addRecordParameter pushes
 * record parameters to every held record. toJSON encodes keys and string values with DTDEncoder
 * before output.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.security.DTDEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleMetric extends AggregatedMetric<PeopleMetric> {
	public static final String DATA_KEY = "data";
	/**
	 * Property values equal to this marker are written as JSON null instead of as the string.
	 */
	public static final String NULL_VALUE = "[eltenix_null]";

	/**
	 * Loops over a copy-on-write list iterate a snapshot, so clearing or appending during addEntry
	 * does not throw, even when a metric is merged into itself.
	 */
	private CopyOnWriteArrayList<PeopleData> peopleDatas = new CopyOnWriteArrayList<PeopleData>();

	/**
	 * Starts with exactly one record, so the list is non-empty when addEntry reads its last
	 * element.
	 */
	public PeopleMetric(HashMap<String, Object> map) {
		super("People", "pl");
		peopleDatas.add(new PeopleData(map));
	}
	
	@Override
	public int size() {
		return peopleDatas.size();
	}

	@Override
	public boolean addEntry(PeopleMetric entry) {
		if (entry == null) {
			return false;
		}
		
		for(PeopleData pd : entry.peopleDatas) {

			// Re-read on every pass because earlier passes may have cleared the list or appended
			// to it.
			PeopleData last = peopleDatas.get(peopleDatas.size() - 1);

			// A record without a property map resets the list. Only the saved data of the final
			// existing record survives, because the loop overwrites savedData on each pass. E.g.
			// [A, B] followed by null record N gives [N, B's saved data], or just [N] when that is
			// null.
			if (pd.getPeopleData() == null) {
				PeopleData savedData = null;
				for(PeopleData p : peopleDatas) {
					savedData = p.getSavedData();
				}
				peopleDatas.clear();
				peopleDatas.add(pd);
				if (savedData != null) {
					peopleDatas.add(savedData);
				}
			} else {
				// Property records never merge into a null-map record; they start a new record
				// after it instead.
				if (last.getPeopleData() == null) {
					peopleDatas.add(pd);
				} else {
					last.mergePeopleData(pd.getPeopleData());
				}
			}
		}
		return true;
	}

	@Override
	public void addRecordParameter(String param, Object value) {
		for(PeopleData pd : peopleDatas) {
			pd.addRecordParameter(param, value);
		}
	}

	@Override
	public JSONObject toJSON() {
		JSONObject metricStorageObject = new JSONObject();

		try {
			JSONArray array = new JSONArray();
			for(PeopleData peopleData : peopleDatas) {
				JSONObject jObj = new JSONObject();
				
				// Null-map records still emit an entry, with data set to JSON null.
				if (peopleData.getPeopleData() == null) {
					jObj.put(DATA_KEY, JSONObject.NULL);
				} else {
					HashMap<String, Object> properties = peopleData.getPeopleData();
					Map<String, Object> encodedPeopleDatas = new HashMap<String, Object>();
					for (Map.Entry<String, Object> ent : properties.entrySet()) {
						String key = DTDEncoder.encode(ent.getKey(), "UTF-8");
						if (ent.getValue().equals(NULL_VALUE)) {
							encodedPeopleDatas.put(key, JSONObject.NULL);
						} else {
							Object value = ent.getValue();
							if (value instanceof String) {
								encodedPeopleDatas.put(key, DTDEncoder.encode((String) value, "UTF-8"));
							} else if (value instanceof Collection<?>) {
								List<Object> collectionValues = new ArrayList<Object>();
								@SuppressWarnings("unchecked")
								Collection<Object> collectionValue = (Collection<Object>) value;
								for (Object obj : collectionValue) {
									if (obj instanceof String) { 
										collectionValues.add(DTDEncoder.encode((String)obj, "UTF-8"));
									} else {
										collectionValues.add(obj);
									}
								}
								encodedPeopleDatas.put(key, collectionValues);
							} else {
								encodedPeopleDatas.put(key, value);
							}
						}
					}
					
					jObj.put(DATA_KEY, new JSONObject(encodedPeopleDatas));
				}
				
				jObj.put("timestamp", peopleData.getTimestamp());
				
				putDataProperties(jObj, peopleData.getRecordParameters());
				array.put(jObj);
			}
			
			metricStorageObject.put("entries", array);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return metricStorageObject;
	}
}
