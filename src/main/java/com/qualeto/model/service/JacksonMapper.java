package com.qualeto.model.service;

import com.google.inject.Singleton;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

import java.io.IOException;

/**
 * JSON conversion for the app and its server answers. Unknown members are skipped, so the server
 * may send more than the app reads.
 */
@Singleton
public class JacksonMapper {

    public static class JacksonException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public JacksonException(Throwable cause) {
            super(cause);
        }
    }

    private final ObjectMapper mapper;

    public JacksonMapper() {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Fields count as properties too, so state behind non-public getters (the stored login's
        // cookie) is kept.
        mapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
    }

    public String toJson(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (IOException e) {
            throw new JacksonException(e);
        }
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            throw new JacksonException(e);
        }
    }

    public <T> T fromJson(String json, TypeReference<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            throw new JacksonException(e);
        }
    }
}
