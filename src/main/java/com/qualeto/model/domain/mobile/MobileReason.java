package com.qualeto.model.domain.mobile;

import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Why an item is recommended. The JSON carries the subtype in "type", so a list row can tell the
 * kinds apart.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = MobileHotItemReason.class, name = "hot"),
        @JsonSubTypes.Type(value = MobileSimilarUserReason.class, name = "similarUser") })
public abstract class MobileReason {
}
