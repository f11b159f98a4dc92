package com.qualeto.model.domain.mobile;

/**
 * One-time hints; the server remembers which ones a user has seen.
 */
public enum MobilePrompt {
    FIRST_ITEM_LIKE
}
