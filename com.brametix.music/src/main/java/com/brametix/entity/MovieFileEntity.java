package com.brametix.entity;

/**
 * A movie file.
 */
public class MovieFileEntity extends MediaFileEntity {
}
