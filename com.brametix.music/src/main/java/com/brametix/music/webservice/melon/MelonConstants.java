package com.brametix.music.webservice.melon;

/**
 * Holds no members; Melon endpoint URLs are kept in each search class.
 */
public class MelonConstants {
}
