package ru.pelraro.mrgservice.showcase.internal.requests;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the MRGService showcase's "roller shown" request to its server. */
public class AdevertisingShowRollerRequest {
    public static Map<String, String> createRequest(String rollerId) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("action", "showRoller");
        request.put("rollerId", rollerId);
        return request;
    }
}
